/*
 * Receives clicks from BaseRecyclerViewHolder, which passes its item view as parent and drops
 * clicks while the holder has no adapter position.
 */
package com.dalnobex.event.helper.recyclerview

import android.view.View
import android.view.ViewGroup

/**
 * Recycler view click listener
 */
interface OnViewClickListener {

    fun onViewClick(parent: ViewGroup?, view: View, position: Int)
}
