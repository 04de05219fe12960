package com.dalnobex.event.ui.directory.message

import android.content.Context
import android.content.res.ColorStateList
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.message.ExhibitorAppMessage
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewHolder
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener

/**
 * Shows one row per message, using the sender visitor's details. Clicks report the message at that
 * position.
 */
class ExMessagingAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener) :
    BaseRecyclerViewAdapter<ExhibitorAppMessage, BaseRecyclerViewHolder<ExhibitorAppMessage>>(
        context,
        onRecyclerViewClickListener
    ), OnViewClickListener {

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<ExhibitorAppMessage> {
        // Every row uses the same layout, whatever the viewType.
        val view = inflater.inflate(R.layout.visitor_item_view, parent, false)
        return VisitorViewHolder(view, this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<ExhibitorAppMessage>, position: Int) {
        viewHolder.onBindView(getItem(position), position)
    }

    inner class VisitorViewHolder(itemView: View, onViewClickListener: OnViewClickListener) :
        BaseRecyclerViewHolder<ExhibitorAppMessage>(itemView, onViewClickListener) {

        var textName: TextView = itemView.findViewById<AppCompatTextView>(R.id.text_visitor_name)
        private var textCompany: TextView = itemView.findViewById<AppCompatTextView>(R.id.text_company)
        private var textJobTitle: TextView = itemView.findViewById<AppCompatTextView>(R.id.text_job_title)
        private var imgMessage: ImageView = itemView.findViewById<AppCompatImageView>(R.id.img_message)

        init {
            itemView.setOnClickListener { this.onClickPerform(it) }
            // The icon is tinted once per holder at creation, not on each bind.
            ImageViewCompat.setImageTintList(imgMessage, ColorStateList.valueOf(mPrimaryColor))
        }

        override fun onBindView(item: ExhibitorAppMessage, position: Int) {
            // Every message must carry visitorInfo, or binding throws.
            val visitorInfo = item.visitorInfo!!
            textName.text = visitorInfo.fullName
            textCompany.text = visitorInfo.entityName
            textJobTitle.text = visitorInfo.userTitle
            val read = item.read
            // Typeface style: 1 is bold, 0 is normal
            val i = if (read == 1) 1 else 0
            // The style is set on every bind so a recycled row never keeps the previous item's
            // weight. Any read value other than 1 gives the normal style. A null typeface keeps
            // the default family.
            textName.setTypeface(null, i)
            textCompany.setTypeface(null, i)
            textJobTitle.setTypeface(null, i)
        }

    }
}
