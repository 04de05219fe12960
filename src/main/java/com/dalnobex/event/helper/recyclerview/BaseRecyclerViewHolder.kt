package com.dalnobex.event.helper.recyclerview

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

/**
 * Provides method for derive class implementation
 */
open abstract class BaseRecyclerViewHolder<M>(view: View, protected val onViewClickListener: OnViewClickListener?) : RecyclerView.ViewHolder(view) {

    /**
     * Bind view with values
     *
     * @param item     Item to be bind with
     * @param position Item position
     */
    open abstract fun onBindView(item: M, position: Int)

    /**
     * On Click Perform
     *
     * @param v view
     */
    fun onClickPerform(v: View) {
        val position = adapterPosition
        // NO_POSITION (item removed or layout pending): drop the click rather than report -1.
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        // Root layout must be a ViewGroup or this cast throws.
        onViewClickListener?.onViewClick(itemView as ViewGroup, v, position)
    }
}
