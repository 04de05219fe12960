/*
 * Supplies the row behaviour for a multi-select list of MasterData: text filtering, checkbox rows,
 * binding, and collecting or clearing selections. filterData stores the latest filter text in
 * mFilter, and onBindView reads it to highlight matches, so filtering must run before rows are
 * bound for highlighting to follow the current text. Selection lives on each item's isChecked
 * flag: onCheckedChange sets it, onBindView shows it, getCheckedList reads it and resetCheckedList
 * clears it.
 */
package com.dalnobex.event.helper.multiselect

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
import android.widget.CheckBox
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.master.model.MasterData
import com.dalnobex.event.utils.TextColorUtil

class SpinnerMultiSelectCallBack : MultiSelectCallBack<MasterData, SpinnerMultiSelectCallBack.SpinnerVH> {
    /**
     * Last filter text passed to filterData; null or empty turns highlighting off.
     */
    private var mFilter: String? = null

    // Case-insensitive match of the trimmed filter text against the item value
    override fun filterData(filterText: String?, data: MasterData?): Boolean {
        mFilter = filterText
        // A null or empty filter, or a null item, lets the item through.
        return if (!TextUtils.isEmpty(filterText) && data != null) {
            // Example: filter " Abc " becomes "abc", which matches the value "xABCy".
            val text = filterText.toString().toLowerCase().trim { it <= ' ' }
            data.value!!.toLowerCase().contains(text)
        } else {
            true
        }
    }

    override fun onBindView(holder: SpinnerVH, t: MasterData, position: Int) {
        holder.checkBox.text = t.value
        // Lets long labels wrap over several lines.
        holder.checkBox.isSingleLine = false
        // Sets the box from the item each time, so a recycled row does not keep the previous
        // item's state.
        holder.checkBox.isChecked = t.isChecked
        // With an active filter, swaps in spannable text that marks the match in black.
        if (!TextUtils.isEmpty(mFilter)) {
            holder.checkBox.setText(TextColorUtil.getInstance().getSpanText(t.value, mFilter, Color.BLACK),
                    TextView.BufferType.SPANNABLE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewType: Int, onCheckChangedListener: MultiSelectCallBack.OnCheckChangedListener<MasterData, SpinnerMultiSelectCallBack.SpinnerVH>): SpinnerVH {
        val view = inflater.inflate(R.layout.simple_list_item_check_1, parent, false)
        return SpinnerVH(view, onCheckChangedListener)
    }

    class SpinnerVH(itemView: View, // 监听接口
                    private val onViewClickListener: MultiSelectCallBack.OnCheckChangedListener<MasterData, SpinnerVH>?) : RecyclerView.ViewHolder(itemView) {

        var checkBox: CheckBox

        init {
            val box = itemView.findViewById<AppCompatCheckBox>(R.id.check_box)
            // Forwards to onCheckedChangeListener, which adds the row position.
            box.setOnCheckedChangeListener { buttonView, isChecked -> onCheckedChangeListener(isChecked) }
            this.checkBox = box

            CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(Color.parseColor("#000000")))

            // In right-to-left direction the box is drawn at the start side, which is the right of
            // its text.
            ViewCompat.setLayoutDirection(checkBox, ViewCompat.LAYOUT_DIRECTION_RTL)
        }

        private fun onCheckedChangeListener(isChecked: Boolean) {
            val position = adapterPosition
            // No position while the holder is not tied to an adapter item, so the event is
            // dropped.
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            onViewClickListener?.onCheckedChange(this, isChecked, position)
        }
    }

    override fun onCheckedChange(vh: SpinnerVH, t: MasterData, isChecked: Boolean) {
        t.isChecked = isChecked
    }

    override fun getCheckedList(list: List<MasterData>): List<*> {
        // Builds a new list in input order and leaves the input unchanged.
        val checkableList = ArrayList<MasterData>()
        for (data in list) {
            if (data.isChecked) {
                checkableList.add(data)
            }
        }
        return checkableList
    }

    override fun resetCheckedList(list: List<MasterData>) {
        // Only the flags change; rows show this once they are bound again.
        for (data in list) {
            data.isChecked = false
        }
    }

    override fun getLayoutManager(context: Context): RecyclerView.LayoutManager {
        // A plain vertical list with one row per item.
        return LinearLayoutManager(context)
    }

}
