/*
 * Shows VisitorsFavProduct records as rows built from visitor_item_view. The name, company and job
 * title are read from each item's optional registration. Each VisitorViewHolder is created with
 * the adapter's primary color and the adapter as its click target. Clicks return through
 * onViewClick as positions, are resolved to items, and are forwarded to the external
 * OnRecyclerViewClickListener.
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
import com.dalnobex.event.dao.model.vd.VisitorsFavProduct
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewHolder
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener

class VisitorFavProdListAdapter(
        context: Context,
        onRecyclerViewClickListener: OnRecyclerViewClickListener
) : BaseRecyclerViewAdapter<VisitorsFavProduct, BaseRecyclerViewHolder<VisitorsFavProduct>>(context, onRecyclerViewClickListener), OnViewClickListener {

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // Nothing is forwarded when no external listener is set. getItem requires the position to
        // still be in the list's range.
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<VisitorsFavProduct> {
        // Every holder shares the base adapter's mPrimaryColor, and the row is left for the
        // RecyclerView to attach.
        return VisitorViewHolder(inflater.inflate(R.layout.visitor_item_view, parent, false), mPrimaryColor, this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<VisitorsFavProduct>, position: Int) = viewHolder.onBindView(getItem(position), position)

    inner class VisitorViewHolder(itemView: View, primaryColor: Int, onViewClickListener: OnViewClickListener) : BaseRecyclerViewHolder<VisitorsFavProduct>(itemView, onViewClickListener) {

        var textName: TextView = itemView.findViewById(R.id.text_visitor_name)
        private var textCompany: TextView = itemView.findViewById(R.id.text_company)
        var textJobTitle: TextView = itemView.findViewById(R.id.text_job_title)
        var imgMessage: ImageView = itemView.findViewById(R.id.img_message)


        init {
            itemView.setOnClickListener { onClickPerform(it) }

            // The tint is set once for the holder's lifetime because the color never varies per
            // row.
            ImageViewCompat.setImageTintList(imgMessage,  ColorStateList.valueOf(primaryColor));
        }

        override fun onBindView(item: VisitorsFavProduct, position: Int) {
            // With the safe calls, an item without a registration binds null to all three fields,
            // which TextView shows as empty text. Because all three fields are always reassigned,
            // a recycled row cannot keep text from its previous item.
            textName.text = item.registration?.fullName
            textCompany.text = item.registration?.entityName
            textJobTitle.text = item.registration?.userTitle
        }
    }
}
