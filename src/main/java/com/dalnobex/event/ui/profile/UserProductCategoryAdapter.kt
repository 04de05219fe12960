/*
 * Shows product categories as checkable chips and can narrow them with a keyword. The checked
 * state is stored on each ProductCategoryDetail, so it survives view recycling and filtering. A
 * user tap on a chip goes from the holder's change listener to the adapter's onViewClick, which
 * stores the new state, rebinds that row and then tells the outer listener. Filtering rebuilds the
 * visible list from backupList, and getCheckedList reads backupList too.
 */
package com.dalnobex.event.ui.profile

import android.content.Context
import android.content.res.ColorStateList
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton

import com.dalnobex.aeedccairo122019.R
import com.dalnobex.event.dao.model.product.ProdCategoryResponse.ProductCategoryDetail
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener

import java.util.Locale

class UserProductCategoryAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener?) : BaseRecyclerViewAdapter<ProductCategoryDetail, RecyclerView.ViewHolder>(context, onRecyclerViewClickListener), OnViewClickListener {
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        val item = getItem(position)
        when (view.id) {
            R.id.text_title -> {
                // Copies the state from the checkbox into the item, so the next bind shows the
                // same value.
                item.isChecked = (view as CheckBox).isChecked
                // Rebinding sets isChecked in code, and onInterestCheckedChanged ignores that
                // change because the button is not pressed.
                notifyItemChanged(position)
            }
        }
        recyclerViewClickListener?.onItemViewClick(item, parent, view, position)
    }

    /**
     * This value is only read when a holder is created, so a change here only affects holders
     * built afterwards.
     */
    var isEditMode = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(com.dalnobex.event.R.layout.layout_chips, parent, false)
        return InterestViewHolder(view, isEditMode, this)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as InterestViewHolder
        val item = getItem(position)
        // Bound before the text, and the change listener ignores this update because it is not a
        // press.
        holder.textTitle.isChecked = item.isChecked
        holder.textTitle.text = item.name

    }

    inner class InterestViewHolder(view: View, isEditMode: Boolean, private val onViewClickListener: OnViewClickListener?) : RecyclerView.ViewHolder(view) {
        var textTitle: AppCompatCheckBox = view.findViewById(com.dalnobex.event.R.id.text_title)

        init {
            textTitle.setOnCheckedChangeListener { buttonView, isChecked ->
                onInterestCheckedChanged(buttonView, isChecked)
            }

            // Chip text is white when checked and grey 700 when unchecked.
            val colorStateList = ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf(-android.R.attr.state_checked)
                    ),
                    intArrayOf(
                        ContextCompat.getColor(view.context, android.R.color.white),
                        ContextCompat.getColor(view.context, com.dalnobex.event.R.color.md_grey_700)
                    )
            )
            textTitle.setTextColor(colorStateList)
            // When edit mode is off, the chip is disabled and the user cannot toggle it.
            textTitle.setEnabled(isEditMode)
        }

        private fun onInterestCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            println("####pressed = " + buttonView.isPressed)
            // Only user taps are forwarded, not programmatic check changes
            if (!buttonView.isPressed)
                return
            // The position is NO_POSITION while the holder has no place in the adapter, for
            // example after its item was removed.
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) {
                // Undoes the toggle, so the chip again matches the item, which was not changed.
                buttonView.isChecked = !isChecked
                return
            }
            onViewClickListener?.onViewClick(itemView as ViewGroup, buttonView, position)
        }
    }

    fun getCheckedList(): List<ProductCategoryDetail>{
        // Uses backupList, so checked items hidden by the current filter are still returned.
        return backupList.filter { it.isChecked}
    }

    fun filter(keyword: String) {

        // Lowercases the keyword and trims characters up to space from both ends, so "  Food "
        // becomes "food".
        val filter = keyword.toLowerCase(Locale.getDefault()).trim { it <= ' ' }
        this.filter = filter

        list.clear()
        if (filter.isEmpty())
            list.addAll(backupList)
        else {
            // Matches by substring on the lowercased name, so "food" matches "Seafood Platter".
            for (value in backupList) {
                val name = value.name?.toLowerCase()
                if (name!!.contains(filter)) {
                    list.add(value)
                }
            }
        }
        // Refreshes the whole list, because the contents were replaced rather than edited in
        // place.
        notifyDataSetChanged()
    }
}
