package com.dalnobex.event.helper.recyclerview

import android.view.View
import android.view.ViewGroup

/**
 * Recycler view long click listener
 */
interface OnViewLongClickListener {

    /**
     * Same arguments as OnViewClickListener.onViewClick, for long presses.
     */
    fun onViewLongClick(parent: ViewGroup?, view: View, position: Int)
}
