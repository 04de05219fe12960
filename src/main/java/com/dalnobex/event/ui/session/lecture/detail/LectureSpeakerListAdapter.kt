/*
 * Recycler adapter that lists a lecture's speakers, one row per LectureSpeaker, showing name,
 * title, role and a scaled photo. Each holder gets the adapter itself as its click listener, and
 * onViewClick turns a reported position back into its item before calling the outer
 * OnRecyclerViewClickListener.
 */
package com.dalnobex.event.ui.session.lecture.detail

import android.content.Context
import android.content.res.ColorStateList
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.session.LectureSpeaker
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewHolder
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener

class LectureSpeakerListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener) : BaseRecyclerViewAdapter<LectureSpeaker, BaseRecyclerViewHolder<LectureSpeaker>>(context, onRecyclerViewClickListener), OnViewClickListener {

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // With no outer listener set, the safe call drops the click.
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<LectureSpeaker> {
        // viewType is ignored, so every row inflates the same layout, unattached to parent so the
        // RecyclerView can add it itself.
        return SeSpViewHolder(inflater.inflate(R.layout.se_sp_item_view, parent, false), this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<LectureSpeaker>, position: Int) {
        val lectureSpeaker = getItem(position)

        viewHolder.onBindView(lectureSpeaker, position)
    }

    inner class SeSpViewHolder(itemView: View, onViewClickListener: OnViewClickListener) : BaseRecyclerViewHolder<LectureSpeaker>(itemView, onViewClickListener) {

        var mTextName: TextView = itemView.findViewById<AppCompatTextView>(R.id.text_name)
        var mTextTitle: TextView = itemView.findViewById<AppCompatTextView>(R.id.text_title)
        var mTextRole: TextView = itemView.findViewById<AppCompatTextView>(R.id.text_role)

        var imgArrow: ImageView = itemView.findViewById<AppCompatImageView>(R.id.img_arrow)
        var imgSpeaker: ImageView = itemView.findViewById<AppCompatImageView>(R.id.img_speaker)

        init {
            // The whole row, not a single child, is the click target.
            itemView.setOnClickListener { v -> onClickPerform(v) }

            // The arrow tint is set once when the holder is created, not on each bind, since the
            // colour does not depend on the item.
            ImageViewCompat.setImageTintList(imgArrow, ColorStateList.valueOf(mPrimaryColor))
        }

        override fun onBindView(item: LectureSpeaker, position: Int) {

            val speakerDetail = item.speakerDetail

            // A missing speakerDetail leaves name and title empty while the role still shows.
            mTextName.text = speakerDetail?.fullNameWithSalutation

            mTextRole.text = item.role
            mTextTitle.text = speakerDetail?.speakerTitle

            // Tied to the view's context, the request decodes a still bitmap, fits it within 100
            // by 125 pixels keeping its aspect ratio without cropping, and shows the placeholder
            // while loading.
            Glide.with(imgSpeaker.context)
                    .asBitmap()
                    .load(speakerDetail?.speakerImage)
                    .apply(RequestOptions()
                            .override(100, 125)
                            .centerInside()
                            .placeholder(R.drawable.speakers_place_holder))
                    .into(imgSpeaker)
        }
    }
}
