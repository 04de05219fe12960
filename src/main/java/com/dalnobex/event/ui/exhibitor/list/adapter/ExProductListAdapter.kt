/*
 * Shows a list of ProductDetail items as rows with the product name, its category name and a
 * thumbnail, and passes row clicks to an optional outside listener. The adapter passes itself to
 * each ExProductViewHolder as its OnViewClickListener. A tap on a row's item_view goes to
 * onItemClick, then to the adapter's onViewClick, which looks up the item and calls
 * onItemViewClick. The arrow icon is tinted with the adapter's mPrimaryColor when the holder is
 * created.
 */
package com.dalnobex.event.ui.exhibitor.list.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.product.ProductDetail
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener

class ExProductListAdapter(context: Context,
                           private val onRecyclerViewClickListener: OnRecyclerViewClickListener?)
    : BaseRecyclerViewAdapter<ProductDetail, RecyclerView.ViewHolder>(context), OnViewClickListener {


    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // The item is looked up at click time from the position the holder reports, and the click
        // is dropped when no outside listener was given.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing this as the click listener sends holder clicks back into onViewClick.
        return ExProductViewHolder(inflater.inflate(R.layout.ex_product_item_view, parent, false), mPrimaryColor, this)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ExProductViewHolder
        val prodItem = getItem(position)
        holder.textProdName.text = prodItem.name
        // A product with no category detail sets the text to null, which leaves the row's category
        // line empty.
        holder.textProdCategory.text = prodItem.productCategoryDetail?.name
        val productImageUrl = prodItem.productImageUrl
        holder.onBindThumbnail(context, productImageUrl)
    }


    class ExProductViewHolder(itemView: View, primaryColor: Int, private val viewClickListener: OnViewClickListener?)
        : RecyclerView.ViewHolder(itemView) {

        var textProdName: TextView = itemView.findViewById(R.id.text_prod_name)
        var textProdCategory: TextView = itemView.findViewById(R.id.text_prod_category)
        private var imgExProd: ImageView = itemView.findViewById(R.id.img_ex_prod)
        var imgArrow: ImageView = itemView.findViewById(R.id.img_arrow)

        init {
            val itemView = itemView.findViewById<RelativeLayout>(R.id.item_view)
            // The listener goes on the inner item_view layout, not on the holder's root view.
            itemView.setOnClickListener { onItemClick(it) }
            ImageViewCompat.setImageTintList(imgArrow, ColorStateList.valueOf(primaryColor))
        }

        fun onItemClick(view: View) {
            val adapterPosition = adapterPosition
            // Clicks are ignored while the holder has no adapter position, for example while its
            // item is being removed, so getItem never gets an invalid index.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            // The holder's root view is passed as the parent argument.
            viewClickListener?.onViewClick(itemView as ViewGroup, view, adapterPosition)
        }

        fun onBindThumbnail(context: Context, imageUrl: String?) {
            // Loads a 100-pixel, centre-cropped bitmap. The same placeholder drawable is shown
            // while loading, when the load fails and when the URL is null.
            Glide.with(context).asBitmap().load(imageUrl).apply(RequestOptions()
                    .override(100).centerCrop().placeholder(R.drawable.product_place_holder)
                    .error(R.drawable.product_place_holder).fallback(R.drawable.product_place_holder)
            ).into(imgExProd)
        }
    }
}
