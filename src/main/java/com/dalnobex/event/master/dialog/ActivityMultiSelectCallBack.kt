/*
 * Supplies the row layout, binding, filtering and checked-state logic that a generic multi-select
 * list uses for business activities. Check state lives on each BusinessActivity item. A checkbox
 * toggle is reported from SpinnerVH, with its adapter position, to the listener given to
 * onCreateView, and onCheckedChange writes the new value onto the item. filterData records the
 * latest filter text, which onBindView uses to highlight matches, so rows bound after filtering
 * show the current highlight.
 */
package com.dalnobex.event.master.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.support.v4.view.ViewCompat
import android.support.v4.widget.CompoundButtonCompat
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.helper.multiselect.MultiSelectCallBack
import com.dalnobex.event.master.model.BusinessActivityResponse
import com.dalnobex.event.utils.TextColorUtil

class ActivityMultiSelectCallBack : MultiSelectCallBack<BusinessActivityResponse.BusinessActivity, ActivityMultiSelectCallBack.SpinnerVH> {
    /**
     * Last text passed to filterData. If it is null or empty, rows show plain names.
     */
    private var sFilter: String? = null

    /**
     * Tint for checkboxes and highlighted matches. It is copied into each SpinnerVH when the
     * holder is created, so setPrimaryColor called after holders exist changes only highlights and
     * newly created rows.
     */
    private var primaryColor = Color.GREEN

    fun setPrimaryColor(primaryColor: Int) {
        this.primaryColor = primaryColor
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            parent: ViewGroup,
            viewType: Int,
            onCheckChangedListener: MultiSelectCallBack.OnCheckChangedListener<BusinessActivityResponse.BusinessActivity, SpinnerVH>): SpinnerVH {

        val itemView = inflater.inflate(R.layout.simple_list_item_check_1, parent, false)
        return SpinnerVH(itemView, primaryColor, onCheckChangedListener)
    }

    override fun onBindView(holder: SpinnerVH, t: BusinessActivityResponse.BusinessActivity, position: Int) {
        holder.checkBox.isSingleLine = true
        // If a recycled box held a different value, this assignment fires the checkbox listener,
        // which reports the item's own stored value back through the listener.
        holder.checkBox.isChecked = t.isChecked
        if (!TextUtils.isEmpty(sFilter)) {
            holder.checkBox.setText(TextColorUtil.getInstance().getSpanText(t.name, sFilter, primaryColor), TextView.BufferType.SPANNABLE)
        } else {
            holder.checkBox.text = t.name
        }
    }

    /**
     * Called for each item with the same filterText, and it stores that text as a side effect.
     * Null or empty text keeps every item. Otherwise the trimmed, lowercased text must occur in
     * the lowercased name: the filter " Golf " becomes "golf" and keeps "Mini Golf". A null item
     * is kept.
     */
    override fun filterData(filterText: String?, data: BusinessActivityResponse.BusinessActivity?): Boolean {
        sFilter = filterText
        if (filterText.isNullOrEmpty()) {
            return true
        }
        if (data != null) {
            val filter = filterText!!.toLowerCase().trim { it <= ' ' }
            val text = data.name!!.toLowerCase()
            return text.contains(filter)
        }
        return true
    }

    override fun onCheckedChange(vh: SpinnerVH, t: BusinessActivityResponse.BusinessActivity, isChecked: Boolean) {
        t.isChecked = isChecked
    }

    /**
     * Returns a new list holding only the checked items, in their original order. It is empty if
     * none are checked.
     */
    override fun getCheckedList(list: List<BusinessActivityResponse.BusinessActivity>): List<BusinessActivityResponse.BusinessActivity> {
        return list.filter {
            it.isChecked
        }
    }

    /**
     * Clears the flag on every item in place. No view is refreshed here.
     */
    override fun resetCheckedList(list: List<BusinessActivityResponse.BusinessActivity>) {
        list.forEach {
            it.isChecked = false
        }
    }

    override fun getLayoutManager(context: Context): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    /**
     * Row holder that tints its checkbox with the color given at creation and forwards each toggle
     * to the optional listener.
     */
    class SpinnerVH(itemView: View, primaryColor: Int, private val onViewClickListener: MultiSelectCallBack.OnCheckChangedListener<BusinessActivityResponse.BusinessActivity, SpinnerVH>?)
        : RecyclerView.ViewHolder(itemView) {

        var checkBox: AppCompatCheckBox = itemView.findViewById<AppCompatCheckBox>(R.id.check_box).apply {
            setOnCheckedChangeListener { _, isChecked -> onCheckedChangeListener(isChecked) }
        }

        init {
            CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(primaryColor))
            // Forcing right-to-left layout puts the box at the right end of the row instead of the
            // left.
            ViewCompat.setLayoutDirection(checkBox, ViewCompat.LAYOUT_DIRECTION_RTL)
        }

        private fun onCheckedChangeListener(isChecked: Boolean) {
            val position = adapterPosition
            // NO_POSITION means the holder is not tied to a current adapter row, for example while
            // it is being removed, so the toggle is dropped.
            if (position == RecyclerView.NO_POSITION)
                return
            onViewClickListener?.onCheckedChange(this, isChecked, position)
        }
    }

}
