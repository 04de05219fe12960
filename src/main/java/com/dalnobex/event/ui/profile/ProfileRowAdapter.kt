/*
 * Supplies a list of profile rows, each showing a hint and a title, to a RecyclerView. It inflates
 * one row layout for every position, fills it from the matching ProfileRowDetail, and passes view
 * clicks on to an optional listener together with the item at that position.
 */
package com.dalnobex.event.ui.profile

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener

class ProfileRowAdapter(context: Context, private val onRecyclerViewClickListener: OnRecyclerViewClickListener?) : BaseRecyclerViewAdapter<ProfileRowDetail, RecyclerView.ViewHolder>(context), OnViewClickListener {
    /**
     * Looks up the item at the clicked position and hands it on with the parent, view and
     * position; if no listener was given, the click is dropped.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.profile_item_view, parent, false)
        return ProfileRowViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder returns a ProfileRowViewHolder for every view
        // type.
        val holder = viewHolder as ProfileRowViewHolder
        val item = getItem(position)
        holder.textHint.text = item.hint
        holder.textTitle.text = item.name
    }

    class ProfileRowViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both views are looked up once when the holder is built and reused on every later bind.
         */
        var textHint: TextView = view.findViewById<AppCompatTextView>(R.id.text_hint)
        var textTitle: TextView = view.findViewById<AppCompatTextView>(R.id.text_title)
    }
}
