/*
 * Keeps the multi-select dialog generic over T. The callback creates and binds row holders, tests
 * each item against the search text, records check changes, reports or clears the checked items
 * and supplies the layout manager. Rows report a toggle by position through the
 * OnCheckChangedListener they receive at creation.
 */
package com.dalnobex.event.helper.multiselect

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * What MultiSelectDialogFragment asks of the item type T: its rows, filter and checked state.
 */
interface MultiSelectCallBack<T, VH : RecyclerView.ViewHolder> {

    interface OnCheckChangedListener<T, VH : RecyclerView.ViewHolder> {
        fun onCheckedChange(vh: VH, isChecked: Boolean, position: Int)
    }

    fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewType: Int, onCheckChangedListener: OnCheckChangedListener<T, VH>): VH

    fun onBindView(holder: VH, t: T, position: Int)

    fun filterData(filterText: String?, data: T?): Boolean

    fun onCheckedChange(vh: VH, t: T, isChecked: Boolean)

    fun getCheckedList(list: List<T>): List<*>

    fun resetCheckedList(list: List<T>)

    fun getLayoutManager(context: Context): RecyclerView.LayoutManager
}
