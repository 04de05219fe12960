/*
 * Shows favourite products in a RecyclerView. Each row has the exhibitor name as its title, the
 * product name with any active search filter highlighted in the primary color, and a thumbnail
 * loaded by Glide. A click goes from the view holder to this adapter as OnViewClickListener. The
 * adapter looks up the item by position and passes it to the optional OnRecyclerViewClickListener.
 */
package com.dalnobex.event.ui.favorite.product

import android.content.Context
import android.content.res.ColorStateList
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
import com.dalnobex.event.utils.TextColorUtil

/**
 * When the listener is null, row clicks are ignored.
 */
class FavProdListAdapter(context: Context, private val onRecyclerViewClickListener: OnRecyclerViewClickListener?) :
        BaseRecyclerViewAdapter<FavProdDetail, RecyclerView.ViewHolder>(context), OnViewClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.fav_prod_item_view, parent, false)
        // The adapter passes itself as the holder's click listener, and mPrimaryColor tints the
        // row arrow.
        return FavProdViewHolder(view, mPrimaryColor, this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder builds no other holder type.
        val viewHolder = holder as FavProdViewHolder
        val data = getItem(position)

        val prodName = data.prodName
        viewHolder.textTitle.text = data.exhibitorName
        // A null or empty filter means no search is active, so the name is set as plain text.
        if (filter.isNullOrEmpty()) {
            viewHolder.textName.text = prodName
        } else {
            // Highlight the search filter inside the product name
            val spanText = TextColorUtil.getInstance().getSpanText(
                    prodName, filter, mPrimaryColor)
            // SPANNABLE keeps the color spans that getSpanText put on the matched part.
            viewHolder.textName.setText(spanText, TextView.BufferType.SPANNABLE)
        }
        viewHolder.onBindThumbnail(context, data.productImageUrl)
    }

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // The item is looked up at click time, so it matches the data currently in the adapter.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    class FavProdViewHolder(itemView: View, primaryColor: Int, private val onViewClickListener: OnViewClickListener?) :
            RecyclerView.ViewHolder(itemView) {

        var imgProduct: ImageView = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.img_product)
        var textName: TextView = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.text_prod_name)
        var textTitle: TextView = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.text_title)
        var imgArrow: ImageView = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.img_arrow)

        init {
            // The listener sits on the item_view child, so only taps on that child count. It is
            // set once per holder and reused across rebinds.
            itemView.findViewById<View>(com.dalnobex.aeedccairo122019.R.id.item_view).setOnClickListener { view -> onItemClick(view) }
            // The tint is applied once at creation because the color never changes for a holder.
            ImageViewCompat.setImageTintList(imgArrow, ColorStateList.valueOf(primaryColor))
        }

        fun onBindThumbnail(context: Context, prodImageUrl: String?) {
            // Loads the thumbnail as a bitmap, with the placeholder drawable shown until the image
            // arrives.
            Glide.with(context)
                    .asBitmap()
                    .load(prodImageUrl)
                    .apply(RequestOptions().placeholder(R.drawable.product_place_holder))
                    .into(imgProduct)
        }

        fun onItemClick(view: View) {
            val position = adapterPosition
            // adapterPosition is NO_POSITION while the item is being removed or has not been laid
            // out yet. Such clicks are dropped rather than looking up an invalid index.
            if (position == RecyclerView.NO_POSITION) return
            // itemView is cast to ViewGroup, so the root of the row layout must be a ViewGroup.
            onViewClickListener?.onViewClick(itemView as ViewGroup, view, position)
        }
    }
}
