/*
 * Shows sponsors as RecyclerView rows with name, description and logo, and can narrow the rows by
 * a name keyword. The inherited list is what is shown, and backupList holds the full set that
 * filter rebuilds it from. A row click goes from SponsorVH to this adapter's onViewClick and then
 * to the outside listener, with the position first mapped through sectionListener when one is set.
 */
package com.dalnobex.event.ui.sponsors.list.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.sponsor.SponsorDetail
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.helper.recyclerview.section.ISectionPosition
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.utils.TextColorUtil
import java.util.Locale

class SponsorListAdapter(context: Context, private val onRecyclerViewClickListener: OnRecyclerViewClickListener?) :
        BaseRecyclerViewAdapter<SponsorDetail, RecyclerView.ViewHolder>(context), OnViewClickListener {

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
     * only for layout params.
     */
    fun ViewGroup.inflate(layoutRes: Int): View {
        return LayoutInflater.from(context).inflate(layoutRes, this, false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SponsorVH {
        return SponsorVH(parent.inflate(R.layout.sponsor_item_view), mPrimaryColor, this, sectionListener)
    }

    /**
     * The cast holds because onCreateViewHolder only ever builds SponsorVH.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val sponsorVH = viewHolder as SponsorVH
        val item = getItem(position)
        val name = item.name
        // While a keyword is active, the matching part of the name is drawn in the primary color
        // as a spannable.
        if (!filter.isNullOrEmpty()) {
            val spanText = TextColorUtil.getInstance().getSpanText(name, filter, mPrimaryColor)
            sponsorVH.textName.setText(spanText, TextView.BufferType.SPANNABLE)
        } else {
            sponsorVH.textName.text = name
        }
        sponsorVH.textDescription.text = item.description
        sponsorVH.onBindThumbnail(context, item.logoThumbnail)
    }

    /**
     * position is whatever SponsorVH passed, possibly already mapped by sectionListener, and it is
     * used directly as the item index.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    fun filter(keyword: String) {
        // Lowercases with the default locale and trims characters up to a space, so "  Acme "
        // becomes "acme".
        filter = keyword.toLowerCase(Locale.getDefault()).trim { it <= ' ' }
        list.clear()
        if (filter.isEmpty()) {
            list.addAll(backupList)
        } else {
            for (item in backupList) {
                // Matching is a substring test on the lowercased name, so "cm" matches "Acme".
                if (item.name!!.toLowerCase().contains(filter)) {
                    list.add(item)
                }
            }
        }
        // Any subset of rows may change, so the whole data set is refreshed.
        this.notifyDataSetChanged()
    }

    class SponsorVH(view: View, val primaryColor: Int,
                    private val onViewClickListener: OnViewClickListener?,
                    private val sectionListener: ISectionPosition?) : RecyclerView.ViewHolder(view) {

        var textName: TextView = view.findViewById<AppCompatTextView>(R.id.text_name)
        var textDescription: TextView = view.findViewById<AppCompatTextView>(R.id.text_description)
        var imgArrow: ImageView = view.findViewById<AppCompatImageView>(R.id.img_arrow)
        private var imgSponsor: ImageView = view.findViewById<AppCompatImageView>(R.id.img_sponsor)

        init {
            // Clicks are taken on the item_view child, not the whole itemView.
            view.findViewById<View>(com.dalnobex.aeedccairo122019.R.id.item_view).setOnClickListener { onItemClick(it) }
            // The arrow is tinted once here, since the primary color is fixed for the holder's
            // lifetime.
            ImageViewCompat.setImageTintList(imgArrow, ColorStateList.valueOf(primaryColor))
        }

        fun onItemClick(view: View) {
            val adapterPosition = adapterPosition
            // NO_POSITION means the holder is being removed or its data is not laid out yet, so
            // the click is dropped.
            if (adapterPosition == RecyclerView.NO_POSITION)
                return
            if (sectionListener != null) {
                // If the sectioned position cannot be found, a toast is shown and no click
                // callback is made.
                val position = sectionListener.getSectionedPosition(adapterPosition)
                if (position == RecyclerView.NO_POSITION) {
                    (view.context as BaseActivity).showToastMessage("Failed to find position")
                    return
                }
                onViewClickListener?.onViewClick(itemView as ViewGroup, view, position)
            } else
                onViewClickListener?.onViewClick(itemView as ViewGroup, view, adapterPosition)
        }

        /**
         * Loads the logo as a bitmap sized to at most 400 px, fitted inside the view, showing the
         * sponsor placeholder until it arrives.
         */
        fun onBindThumbnail(context: Context, imageUrl: String?) {
            Glide.with(context).asBitmap().load(imageUrl)
                    .apply(RequestOptions().override(400)
                            .centerInside()
                            .placeholder(R.drawable.sponsor_place_holder))
                    .into(imgSponsor)
        }
    }
}
