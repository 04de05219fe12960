/*
 * Reports a click inside a nested list, giving both the outer row position and the inner item
 * position.
 */
package com.dalnobex.event.helper.recyclerview

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Nested items recycler view listener
 */
interface OnNestedRecyclerClickListener {

    fun onNestedItemViewClick(obj: Any, viewHolder: RecyclerView.ViewHolder, view: View, parentPosition: Int, childPosition: Int)
}
