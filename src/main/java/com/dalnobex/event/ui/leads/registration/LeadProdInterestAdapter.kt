/*
 * Lists exhibitor products as checkboxes tinted with the primary color, so the user can mark
 * products of interest. When the user touches a checkbox, the view holder reports the new state to
 * the adapter through OnViewClickListener. onViewClick then stores that state on the product at
 * that position. checkItem and clearSelection read or reset those stored flags.
 */
package com.dalnobex.event.ui.leads.registration

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.support.v4.widget.CompoundButtonCompat
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton

import com.dalnobex.aeedccairo122019.R
import com.dalnobex.event.dao.model.leads.ExhibitorLeadProduct
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener

class LeadProdInterestAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener?) :
    BaseRecyclerViewAdapter<ExhibitorLeadProduct, RecyclerView.ViewHolder>(context, onRecyclerViewClickListener), OnViewClickListener {

  class LeadProdVH(
      view: View,
      private val onViewClickListener: OnViewClickListener?,
      mPrimaryColor: Int) : RecyclerView.ViewHolder(view) {

    var checkExProduct: AppCompatCheckBox = view.findViewById(com.dalnobex.event.R.id.check_ex_product)

    init {
      // Android 5.0 and later tint the checkbox directly; older versions go through the compat
      // helper.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        checkExProduct.buttonTintList = ColorStateList.valueOf(mPrimaryColor)
      } else {
        CompoundButtonCompat.setButtonTintList(checkExProduct, ColorStateList.valueOf(mPrimaryColor))
      }

      checkExProduct.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
        if (!buttonView.isPressed) return@setOnCheckedChangeListener

        val itemPosition = adapterPosition
        if (itemPosition == RecyclerView.NO_POSITION) {
          // Without an adapter position the product can't be found, so the toggle is undone.
          buttonView.isChecked = !isChecked
          return@setOnCheckedChangeListener
        }

        (buttonView as CheckBox).isChecked = isChecked
        onViewClickListener?.onViewClick(null, buttonView, itemPosition)
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = inflater.inflate(com.dalnobex.event.R.layout.lead_prod_interest_item_view, parent, false)
    return LeadProdVH(view, this, mPrimaryColor)
  }

  override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
    val item = getItem(position)
    if (viewHolder is LeadProdVH) {
      // Restores each product's stored state, since view holders are reused for other rows.
      viewHolder.checkExProduct.isChecked = item.checked
      viewHolder.checkExProduct.text = item.name
    }
  }

  override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
    val item = getItem(position)
    if (view.id == R.id.check_ex_product && view is CheckBox) {
      item.checked = view.isChecked
    }
  }

  /**
   * Computed on each read from the adapter's list, in list order.
   */
  val checkItem: List<ExhibitorLeadProduct>
    get() = list.filter { it.checked }

  fun clearSelection() {
    list.forEach {
      it.checked = false
    }
    // Rebinds all rows so that every checkbox shows the cleared state.
    notifyDataSetChanged()
  }
}
