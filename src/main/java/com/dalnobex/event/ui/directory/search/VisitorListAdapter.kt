/*
 * Shows VisitorInfo records as RecyclerView rows built from visitor_item_view, each row showing a
 * name, a company and a job title. onCreateViewHolder builds one VisitorViewHolder per recycled
 * row and gives it the adapter's primary color and the adapter itself as its OnViewClickListener.
 * onBindViewHolder then fills that holder with the item at the requested position. Row clicks come
 * back through onViewClick as a position, which is turned into an item and passed to the external
 * OnRecyclerViewClickListener.
 */
package com.dalnobex.event.ui.directory.search

import android.content.Context
import android.content.res.ColorStateList
import android.support.v4.widget.ImageViewCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.message.VisitorInfo
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewHolder
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener

class VisitorListAdapter(
        context: Context,
        onRecyclerViewClickListener: OnRecyclerViewClickListener
) : BaseRecyclerViewAdapter<VisitorInfo, BaseRecyclerViewHolder<VisitorInfo>>(context, onRecyclerViewClickListener), OnViewClickListener {

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // The safe call drops the click when no external listener is set. getItem resolves the
        // position against the current list, so the position must still be in range when the click
        // arrives.
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<VisitorInfo> {
        // With attachToRoot false, the RecyclerView attaches the row itself. mPrimaryColor from
        // the base adapter goes to every holder so that all icons get the same tint.
        return VisitorViewHolder(inflater.inflate(R.layout.visitor_item_view, parent, false), mPrimaryColor, this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<VisitorInfo>, position: Int) = viewHolder.onBindView(getItem(position), position)

    inner class VisitorViewHolder(itemView: View, private val primaryColor: Int, onViewClickListener: OnViewClickListener) : BaseRecyclerViewHolder<VisitorInfo>(itemView, onViewClickListener) {

        // The views are looked up once per holder and reused on every rebind, which avoids a
        // findViewById call for each bind.
        private var textName: TextView = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.text_visitor_name)
        private var textCompany: TextView = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.text_company)
        private var textJobTitle: TextView = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.text_job_title)
        private var imgMessage: ImageView = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.img_message)


        init {
            itemView.setOnClickListener { onClickPerform(it) }

            // The tint is applied once at creation because the color is the same for every row and
            // binding never changes it.
            ImageViewCompat.setImageTintList(imgMessage,  ColorStateList.valueOf(primaryColor));
        }

        override fun onBindView(item: VisitorInfo, position: Int) {
            // Only the three text fields are rewritten on rebind, so a recycled row keeps its
            // click listener and icon tint.
            textName.text = item.fullName
            textCompany.text = item.entityName
            textJobTitle.text = item.userTitle
        }
    }
}
