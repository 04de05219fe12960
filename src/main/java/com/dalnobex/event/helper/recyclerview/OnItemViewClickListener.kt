/*
 * Reports a click on a recycler item, passing its data object, holder, clicked view and position.
 */
package com.dalnobex.event.helper.recyclerview

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Item view click listener
 */
interface OnItemViewClickListener : OnRecyclerViewClickListener {

    fun onItemClick(obj: Any, holder: RecyclerView.ViewHolder, view: View, position: Int)

}
