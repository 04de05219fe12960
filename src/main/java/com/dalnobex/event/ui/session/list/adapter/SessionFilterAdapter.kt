/*
 * Shows the names of SessionFilterDetail items as single-line text rows. A tap is checked in
 * SessionFilterViewHolder, passed to this adapter's onViewClick, and then reported to the
 * recyclerViewClickListener that was handed to the base class, together with the tapped item.
 */
package com.dalnobex.event.ui.session.list.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.session.SessionFilterDetail
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener

class SessionFilterAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener?) :
    BaseRecyclerViewAdapter<SessionFilterDetail, SessionFilterAdapter.SessionFilterViewHolder>(context, onRecyclerViewClickListener), OnViewClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionFilterAdapter.SessionFilterViewHolder {
        return SessionFilterViewHolder(
            inflater.inflate(R.layout.layout_session_filter_item_1, parent, false), this
        )
    }

    override fun onBindViewHolder(viewHolder: SessionFilterViewHolder, position: Int) {
        // Reads list by index, so position must be within list's bounds.
        viewHolder.textView.text = list[position].name
    }

    inner class SessionFilterViewHolder(itemView: View, internal val onViewClickListener: OnViewClickListener?) :
        RecyclerView.ViewHolder(itemView) {
        var textView: TextView

        init {
            // The inflated layout must contain a view with the id android.R.id.text1, or this
            // assignment fails.
            textView = itemView.findViewById(android.R.id.text1)
            itemView.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                        // A tap on a holder that has no adapter position is dropped.
                        val position = adapterPosition
                        if (position == RecyclerView.NO_POSITION) {
                            return
                        }
                        // The parent is sent as null, and the clicked view is assumed to be
                        // non-null.
                        onViewClickListener?.onViewClick(null, v!!, position)
                }
            })
        }

    }

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // The position is used directly because this list has no sections.
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }
}
