/*
 * Shows speakers in a RecyclerView with photo, title and name, and narrows them by a name filter.
 * filter rebuilds the shown list from backupList, and onBindViewHolder colors the current filter
 * text inside each name. A click travels from the holder's onItemClick, which may map the adapter
 * position through the section listener, to onViewClick, which looks up the item and hands it to
 * the screen's click listener.
 */
package com.dalnobex.event.ui.speaker.list.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.speaker.SpeakerDetail
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.helper.recyclerview.section.ISectionPosition
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.utils.TextColorUtil

import java.util.Locale

class SpeakerListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener) : BaseRecyclerViewAdapter<SpeakerDetail, RecyclerView.ViewHolder>(context, onRecyclerViewClickListener), OnViewClickListener {

    override fun getItemId(position: Int): Long {
        // The speaker's id serves as the stable id, with the position used when the id is null.
        return list[position].id?.toLong() ?: position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.speaker_item_view, parent, false)
        // There is only one view type, so viewType is ignored; each holder gets the primary color
        // and the section listener used for click mapping.
        return SpeakerVH(view, mPrimaryColor, this, sectionListener)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val vh = viewHolder as SpeakerVH
        val item = getItem(position)
        vh.textTitle.text = item.speakerTitle
        val fullNameWithSalutation = item.fullNameWithSalutation
        // With a non-empty filter the name is rebuilt as a spannable whose matched text is drawn
        // in the primary color.
        if (filter.isNullOrEmpty().not()) {
            val text = TextColorUtil.getInstance().getSpanText(fullNameWithSalutation, filter, mPrimaryColor)
            vh.textName.setText(text, TextView.BufferType.SPANNABLE)
        } else {
            vh.textName.text = fullNameWithSalutation
        }
        vh.onBindImage(item.speakerImage)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        Log.d("SpeakerAdapter", "####onViewDetached -> $holder")
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        Log.d("SpeakerAdapter", "####onViewAttached -> $holder")
    }

    /**
     * The keyword is lowercased with the default locale and trimmed, so a blank keyword restores
     * every speaker from backupList; otherwise only matching names are kept.
     */
    fun filter(keyword: String) {
        /*Remove old value from the list*/
        filter = keyword.toLowerCase(Locale.getDefault()).trim()
        list.clear()
        if (filter.isNullOrEmpty()) {
            list.addAll(backupList)
        } else {
            /*Add the matching details*/
            for (detail in backupList) {
                val fullName = detail.fullNameWithSalutation.toLowerCase()
                // The match is a substring anywhere in the lowercased full name, salutation
                // included; e.g. the filter "dr" keeps every speaker whose salutation is "Dr.".
                if (fullName.contains(filter.orEmpty())) {
                    list.add(detail)
                }
            }
        }
        // The whole list is redrawn because one call can both add and remove entries.
        notifyDataSetChanged()
    }

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // The position comes from SpeakerVH.onItemClick and may already have been mapped through
        // the section listener.
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    class SpeakerVH(itemView: View, mPrimaryColor: Int, private val onViewClickListener: OnViewClickListener?, private val sectionListener: ISectionPosition?) : RecyclerView.ViewHolder(itemView) {

        var imgSpeaker: ImageView = itemView.findViewById(R.id.img_speaker)
        var textName: TextView = itemView.findViewById(R.id.text_name)
        var textTitle: TextView = itemView.findViewById(R.id.text_title)
        var imgArrow: AppCompatImageView = itemView.findViewById(R.id.img_arrow)
        private var speakerPlaceHolder: Drawable?

        init {
            // The click listener is set on the inner item_view layout, not on itemView itself.
            itemView.findViewById<ConstraintLayout>(R.id.item_view).setOnClickListener { view -> onItemClick(view) }
            // The placeholder is loaded once per holder and reused for every image bind.
            speakerPlaceHolder = ContextCompat.getDrawable(itemView.context, R.drawable.speakers_place_holder)
            ImageViewCompat.setImageTintList(imgArrow, ColorStateList.valueOf(mPrimaryColor))
        }

        fun onItemClick(view: View) {
            val adapterPosition = adapterPosition
            // NO_POSITION means the holder has no current adapter position, e.g. after removal or
            // while a layout is pending; such clicks are dropped.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            var position = adapterPosition
            if (sectionListener != null) {
                // When the result is -1, the error toast goes through the activity, which requires
                // the item's context to be a BaseActivity or the cast throws.
                position = sectionListener.getSectionedPosition(adapterPosition)
                // -1 means the adapter position has no sectioned counterpart
                if (position == -1) {
                    (view.context as BaseActivity).showToastMessage("Failed to find position")
                    return
                }
                // itemView is cast to ViewGroup, so the item layout's root must be a ViewGroup.
                onViewClickListener?.onViewClick(itemView as ViewGroup, view, position)
            } else {
                onViewClickListener?.onViewClick(itemView as ViewGroup, view, adapterPosition)
            }
        }

        fun onBindImage(imageUrl: String?) {
            // Glide decodes the image as a bitmap sized to 100 by 125 pixels and shows the
            // placeholder while it loads.
            Glide.with(imgSpeaker.context).asBitmap().load(imageUrl).apply(RequestOptions().override(100, 125).placeholder(speakerPlaceHolder)).into(imgSpeaker)
        }
    }
}
