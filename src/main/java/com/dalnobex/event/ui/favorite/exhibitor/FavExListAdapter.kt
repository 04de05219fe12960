/*
 * Binds favorite-exhibitor rows to a RecyclerView and passes row taps on to the owner. Each view
 * holder catches a click on its item view, checks the position and calls back into the adapter
 * through OnViewClickListener. The adapter then looks up the item at that position and hands it,
 * with the views and position, to the optional OnRecyclerViewClickListener. Logos load through
 * Glide with a placeholder.
 */
package com.dalnobex.event.ui.favorite.exhibitor

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener

class FavExListAdapter(context: Context, private val onRecyclerViewClickListener: OnRecyclerViewClickListener?)
    : BaseRecyclerViewAdapter<FavExDetail, RecyclerView.ViewHolder>(context), OnViewClickListener {
    private val exPlaceHolderDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.exhibitor_place_holder)

    /**
     * A view holder calls this only after it has confirmed a valid position. If no outer listener
     * was given, the click is dropped.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every row uses the same layout, so viewType is ignored. The holder tints its arrow with
        // the adapter's primary color once, when it is created.
        return FavProdViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.fav_ex_item_view, parent, false), mPrimaryColor, this)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates FavProdViewHolder.
        val holder = viewHolder as FavProdViewHolder
        val item = getItem(position)
        holder.textName.text = item.exhibitorName
        holder.textCountry.text = item.boothNumber
        holder.onBindThumbnail(context, item.logo)
    }

    class FavProdViewHolder(itemView: View, primaryColor: Int, private val onViewClickListener: OnViewClickListener?) : RecyclerView.ViewHolder(itemView) {
        var textName: TextView = itemView.findViewById(R.id.text_ex_name)
        var textCountry: TextView = itemView.findViewById(R.id.text_country)
        private var imgExhibitor: ImageView = itemView.findViewById(R.id.img_exhibitor)
        var imgArrow: ImageView = itemView.findViewById(R.id.img_arrow)

        init {
            itemView.findViewById<View>(com.dalnobex.aeedccairo122019.R.id.item_view)
                    .setOnClickListener { view -> onItemClick(view) }
            ImageViewCompat.setImageTintList(imgArrow, ColorStateList.valueOf(primaryColor))
        }

        private fun onItemClick(view: View) {
            val position = adapterPosition
            // RecyclerView reports NO_POSITION for a row that is being removed or not yet laid
            // out, so such clicks are ignored.
            if (position == RecyclerView.NO_POSITION) return
            onViewClickListener?.onViewClick(itemView as ViewGroup, view, position)
        }

        /**
         * Glide shows the placeholder until the bitmap arrives, and a new load into a recycled
         * ImageView replaces the earlier one.
         */
        fun onBindThumbnail(context: Context, imageUrl: String?) {
            Glide.with(context)
                    .asBitmap()
                    .load(imageUrl)
                    .apply(RequestOptions().placeholder(R.drawable.exhibitor_place_holder))
                    .into(imgExhibitor)
        }

    }
}
