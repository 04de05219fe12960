/*
 * Shows MasterData values as clickable text rows, with keyword filtering and match highlighting. A
 * click goes from MasterViewHolder to this adapter's onViewClick with the adapter position. That
 * method looks up the item and passes it to the optional outer listener. filter rebuilds the
 * visible list from backupList, so backupList must already hold the full data. The stored filter
 * text is then reused by onBindViewHolder to highlight matches.
 */
package com.dalnobex.event.master.dialog

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.master.model.MasterData
import com.dalnobex.event.utils.TextColorUtil

import java.util.Locale

class MasterListAdapter(context: Context, private val onRecyclerViewClickListener: OnRecyclerViewClickListener?) : BaseRecyclerViewAdapter<MasterData, RecyclerView.ViewHolder>(context), OnViewClickListener {

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = inflater.inflate(R.layout.master_list_item_1, parent, false)
        return MasterViewHolder(itemView, this)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates MasterViewHolder.
        viewHolder as MasterViewHolder

        // For a null item the method returns early, so the row keeps whatever text it showed
        // before.
        val item = getItem(position) ?: return
        val value = item.value
        if (!TextUtils.isEmpty(filter)) {
            val spanText = TextColorUtil.getInstance().getSpanText(value, filter, mPrimaryColor)
            viewHolder.text1.setText(spanText, TextView.BufferType.SPANNABLE)
        } else {
            viewHolder.text1.text = value
        }
    }

    /**
     * The keyword is lowercased in the default locale and trimmed: " Tea " becomes "tea" and keeps
     * the value "Green Tea". An empty result restores all items.
     */
    fun filter(keyword: String) {
        filter = keyword.toLowerCase(Locale.getDefault()).trim { it <= ' ' }
        list.clear()
        if (filter.isEmpty()) {
            list.addAll(backupList)
        } else {
            for (s in backupList) {
                // Null values are compared as empty strings. An empty filter never reaches this
                // branch, so null values are never kept here.
                val itemText = (s.value ?: "").toLowerCase()
                if (itemText.contains(filter)) {
                    list.add(s)
                }
            }
        }
        // A full refresh rebinds the visible rows, so their highlights follow the new filter.
        notifyDataSetChanged()
    }

    class MasterViewHolder(itemView: View, private val onViewClickListener: OnViewClickListener?) : RecyclerView.ViewHolder(itemView) {
        var text1: TextView = itemView.findViewById<TextView>(android.R.id.text1).apply {
            setOnClickListener { onItemClick(it) }
        }

        fun onItemClick(view: View) {
            val position = adapterPosition
            // A click on a row with no adapter position, such as one being removed, is ignored. A
            // null parent is sent because the holder keeps no parent reference.
            if (position == RecyclerView.NO_POSITION)
                return
            onViewClickListener?.onViewClick(null, view, position)
        }
    }

}
