/*
 * Shows a session's speakers as a list, one row per SessionSpeaker, with name, role, title and
 * photo. Each row holder is given the adapter as its OnViewClickListener. onViewClick turns the
 * clicked position back into its item and passes both to the recycler click listener, if one is
 * set.
 */
package com.dalnobex.event.ui.session.detail

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.session.SessionSpeaker
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewHolder
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener

class SessionSpeakerListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener)
    : BaseRecyclerViewAdapter<SessionSpeaker, BaseRecyclerViewHolder<SessionSpeaker>>(context, onRecyclerViewClickListener), OnViewClickListener {

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // With no recycler click listener, the ?. call skips and the click is dropped.
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<SessionSpeaker> {
        // attachToRoot is false because the RecyclerView attaches rows itself; the adapter is
        // passed as the click listener.
        return SeSpViewHolder(inflater.inflate(R.layout.se_sp_item_view, parent, false), this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<SessionSpeaker>, position: Int) {
        val item = getItem(position)
        viewHolder.onBindView(item, position)
    }

    inner class SeSpViewHolder(itemView: View, onViewClickListener: OnViewClickListener)
        : BaseRecyclerViewHolder<SessionSpeaker>(itemView, onViewClickListener) {

        var mTextName: TextView = itemView.findViewById(R.id.text_name)

        var mTextTitle: TextView = itemView.findViewById(R.id.text_title)

        var mTextRole: TextView = itemView.findViewById(R.id.text_role)

        var imgArrow: ImageView = itemView.findViewById(R.id.img_arrow)

        var imgSpeaker: ImageView = itemView.findViewById(R.id.img_speaker)

        init {
            itemView.setOnClickListener { onClickPerform(it) }
            // Tint the arrow with the primary color; image tint lists need API 21+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgArrow.imageTintList = ColorStateList.valueOf(mPrimaryColor)
            } else {
                imgArrow.colorFilter = PorterDuffColorFilter(mPrimaryColor, PorterDuff.Mode.SRC_ATOP)
            }
        }

        override fun onBindView(item: SessionSpeaker, position: Int) {
            // When getSpeakerDetail returns null, name and title are set to null, which leaves
            // those TextViews empty, and Glide gets a null path; the role still comes from the
            // item's own name.
            val speakerDetail = item.getSpeakerDetail()
            mTextName.text = speakerDetail?.fullNameWithSalutation
            mTextRole.text = item.name
            mTextTitle.text = speakerDetail?.speakerTitle
            val imagePath = speakerDetail?.speakerImage

            // Each bind starts a new Glide request on the same ImageView, so a recycled row shows
            // the placeholder until this speaker's bitmap loads, not the previous row's photo.
            Glide.with(imgSpeaker.context)
                .asBitmap().load(imagePath)
                .apply(RequestOptions().placeholder(R.drawable.speakers_place_holder))
                .into(imgSpeaker)

        }

    }

}
