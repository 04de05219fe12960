/*
 * Binds exhibitor messages into list rows that show the exhibitor's catalog name and logo. The
 * holder receives the adapter itself as its click listener. A row tap then goes through
 * onViewClick, which looks up the item at that position and passes it with the views to the outer
 * recycler click listener. The primary color is handed to each holder at creation to tint the
 * message icon.
 */
package com.dalnobex.event.ui.inbox.message

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail
import com.dalnobex.event.dao.model.message.ExhibitorAppMessage
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewHolder
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener

class VisitorMessagingAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener) :
    BaseRecyclerViewAdapter<ExhibitorAppMessage, BaseRecyclerViewHolder<ExhibitorAppMessage>>(context, onRecyclerViewClickListener), OnViewClickListener {

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // If no outer listener is set, the tap is ignored.
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<ExhibitorAppMessage> {
        return VMViewHolder(
            inflater.inflate(R.layout.visitor_messaging_item_view, parent, false),
            mPrimaryColor,
            this
        )
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<ExhibitorAppMessage>, position: Int) {
        holder.onBindView(getItem(position), position)
    }

    class VMViewHolder(view: View, primaryColor: Int, onViewClickListener: OnViewClickListener) :
        BaseRecyclerViewHolder<ExhibitorAppMessage>(view, onViewClickListener) {

        /**
         * Loaded once per holder and reused as the Glide placeholder on every bind.
         */
        private val exPlaceHolderDrawable =
            ContextCompat.getDrawable(itemView.context, R.drawable.exhibitor_place_holder)

        lateinit var textName: TextView
        private lateinit var imgExhibitor: ImageView

        init {
            textName = view.findViewById(R.id.text_title)
            imgExhibitor = view.findViewById(R.id.img_exhibitor)

            val imgMessage = view.findViewById<AppCompatImageView>(R.id.img_message)

            // The tint depends only on the theme color, not on the item, so it is set once at
            // creation and not on each bind.
            ImageViewCompat.setImageTintList(imgMessage, ColorStateList.valueOf(primaryColor))

            // The whole row is the tap target. The null check keeps onClickPerform from getting a
            // null view.
            view.findViewById<ConstraintLayout>(R.id.item_view).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    v?.also { onClickPerform(v = it) }
                }
            })
        }

        override fun onBindView(item: ExhibitorAppMessage, position: Int) {

            val exhibitorDetail: ExhibitorDetail? = item.exhibitorDetail

            // If there is no exhibitor detail, the name is set to null.
            textName.text = exhibitorDetail?.catalogName

            // A read value of 1 draws the name bold, and any other value draws it normal. Both
            // branches set the style so that a recycled row does not keep the previous item's
            // weight.
            if (item.read == 1) {
                textName.setTypeface(null, Typeface.BOLD)
            } else {
                textName.setTypeface(null, Typeface.NORMAL)
            }

            // Loading into the view replaces any earlier request for it, so a recycled row does
            // not receive a stale logo.
            Glide.with(imgExhibitor.context)
                .asBitmap()
                .load(exhibitorDetail?.logo)
                .apply(RequestOptions().placeholder(exPlaceHolderDrawable))
                .into(imgExhibitor)
        }

    }
}
