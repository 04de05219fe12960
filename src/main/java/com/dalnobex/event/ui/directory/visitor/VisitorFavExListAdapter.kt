/*
 * Shows VisitorsFavExhibitor records as rows built from visitor_item_view. Each row displays the
 * name, company and job title taken from the item's registration. Holders are created with the
 * shared primary color and the adapter as their click target. onViewClick maps a clicked position
 * back to its item and forwards it to the external OnRecyclerViewClickListener. Creation, binding
 * and click routing work the same way as in the plain visitor list; only the item type and how the
 * fields are reached differ.
 */
package com.dalnobex.event.ui.directory.visitor

import android.content.Context
import android.content.res.ColorStateList
import android.support.v4.widget.ImageViewCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.vd.VisitorsFavExhibitor
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewHolder
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener

class VisitorFavExListAdapter(
        context: Context,
        onRecyclerViewClickListener: OnRecyclerViewClickListener
) : BaseRecyclerViewAdapter<VisitorsFavExhibitor, BaseRecyclerViewHolder<VisitorsFavExhibitor>>(context, onRecyclerViewClickListener), OnViewClickListener {

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // The call does nothing when no external listener is set. The position must still be in
        // range for getItem.
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<VisitorsFavExhibitor> {
        // The same row layout as the other visitor lists is inflated without being attached, and
        // every holder gets the base adapter's mPrimaryColor.
        return VisitorViewHolder(inflater.inflate(R.layout.visitor_item_view, parent, false), mPrimaryColor, this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<VisitorsFavExhibitor>, position: Int) = viewHolder.onBindView(getItem(position), position)

    inner class VisitorViewHolder(itemView: View, primaryColor: Int, onViewClickListener: OnViewClickListener) : BaseRecyclerViewHolder<VisitorsFavExhibitor>(itemView, onViewClickListener) {

        var textName: TextView = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.text_visitor_name)
        private var textCompany: TextView = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.text_company)
        var textJobTitle: TextView = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.text_job_title)
        var imgMessage: ImageView = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.img_message)


        init {
            itemView.setOnClickListener { onClickPerform(it) }

            // The message icon is tinted once, when the holder is created, because binding never
            // touches it.
            ImageViewCompat.setImageTintList(imgMessage,  ColorStateList.valueOf(primaryColor));
        }

        override fun onBindView(item: VisitorsFavExhibitor, position: Int) {
            // The !! operator requires a registration on every bound item. An item whose
            // registration is null throws a NullPointerException during binding instead of showing
            // an empty row. For example, a list of three favorites where the second lacks a
            // registration fails when position 1 is bound.
            val registration = item.registration!!
            textName.text = registration.fullName
            textCompany.text = registration.entityName
            textJobTitle.text = registration.userTitle
        }
    }
}
