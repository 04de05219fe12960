/*
 * Binds inbox entries to rows showing title, message and duration, and marks unread entries with a
 * coloured dot and a bold title. A row tap goes from the holder's onItemClick to the adapter's
 * onViewClick. That method looks up the item at the tapped position and hands it to the
 * OnRecyclerViewClickListener given at construction. The primary colour is applied only once per
 * holder, at creation, to the arrow tint and the dot background.
 */
package com.dalnobex.event.ui.announcement

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.inbox.InboxDetail
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.utils.DrawableUtil

class AnnouncementListAdapter(context: Context,
                              private val onRecyclerViewClickListener: OnRecyclerViewClickListener?) : BaseRecyclerViewAdapter<InboxDetail, RecyclerView.ViewHolder>(context), OnViewClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.inbox_item_view, parent, false)
        // mPrimaryColor is read here, not in onBindViewHolder, so holders created before a
        // setPrimaryColor call keep the old colour.
        return InboxViewHolder(view, mPrimaryColor, this)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val viewHolderHolder = viewHolder as InboxViewHolder
        val inboxDetail = getItem(position)

        viewHolderHolder.textTitle.text = inboxDetail.title
        viewHolderHolder.textDescription.text = inboxDetail.message
        viewHolderHolder.textDate.text = inboxDetail.duration

        val isRead = inboxDetail.isRead()
        // INVISIBLE, rather than GONE, keeps the dot's space in the layout for read rows.
        viewHolderHolder.viewCircle.visibility = if (isRead) View.INVISIBLE else View.VISIBLE
        viewHolderHolder.textTitle.setTypeface(null, if (isRead) Typeface.NORMAL else Typeface.BOLD)
    }

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // With a null listener, taps are ignored.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    class InboxViewHolder(view: View,

                          primaryColor: Int,
                          private val onViewClickListener: OnViewClickListener?) : RecyclerView.ViewHolder(view) {

        lateinit var imgArrow: ImageView
        lateinit var viewCircle: View
        lateinit var textTitle: TextView
        lateinit var textDescription: TextView
        lateinit var textDate: TextView

        init {
            imgArrow = view.findViewById(R.id.img_arrow)
            viewCircle = view.findViewById(R.id.view_circle)
            textTitle = view.findViewById(R.id.text_title)
            textDescription = view.findViewById(R.id.text_description)
            textDate = view.findViewById(R.id.text_date)

            // The click listener sits on the item_view child, not on the itemView root.
            view.findViewById<View>(R.id.item_view).setOnClickListener { view -> onItemClick(view) }
            // imageTintList exists only from Lollipop; older versions get an SRC_ATOP colour
            // filter with the same colour instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgArrow.imageTintList = ColorStateList.valueOf(primaryColor)
            } else {
                imgArrow.setColorFilter(PorterDuffColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP))
            }
            val circleDrawable = DrawableUtil.getCircleDrawable(primaryColor)
            viewCircle.background = circleDrawable
        }

        fun onItemClick(view: View) {
            // NO_POSITION means the holder is not currently bound to an adapter item, so there is
            // no valid position for getItem.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return
            }

            // itemView is cast to ViewGroup, so the row layout's root must be a ViewGroup.
            onViewClickListener?.onViewClick(itemView as ViewGroup, view, adapterPosition)
        }

    }

}
