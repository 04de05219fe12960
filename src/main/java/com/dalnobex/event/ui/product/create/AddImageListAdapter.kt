/*
 * Shows each AddProductDetail.ImagePath as a thumbnail loaded with Glide, with a placeholder
 * drawable shown until the image arrives. Taps on a row's frame and on its close icon take the
 * same path: the view holder checks the position, passes the tap to the adapter as its
 * OnViewClickListener, and the adapter hands the item at that position to the optional
 * OnRecyclerViewClickListener. The listener tells the two taps apart only by the clicked view it
 * receives.
 */
package com.dalnobex.event.ui.product.create

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.siyamed.shapeimageview.RoundedImageView
import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener

class AddImageListAdapter(context: Context, private val onRecyclerViewClickListener: OnRecyclerViewClickListener?) :
        BaseRecyclerViewAdapter<AddProductDetail.ImagePath, RecyclerView.ViewHolder>(context), OnViewClickListener {

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AddImageViewHolder(inflater.inflate(R.layout.add_image_item_view, parent, false), this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as AddImageViewHolder) {
            val filePath = getItem(position).localFilePath!!
            Glide.with(context)
                    .asBitmap()
                    .load(if (!filePath.startsWith("http")) "file://$filePath" else filePath)
                    .apply(RequestOptions().placeholder(R.drawable.product_place_holder))
                    .into(imgProduct)
        }
    }

    class AddImageViewHolder(view: View, private val onViewClickListener: OnViewClickListener?) : RecyclerView.ViewHolder(view) {
        var imgProduct: ImageView = view.findViewById<RoundedImageView>(R.id.img_product)

        init {
            view.findViewById<FrameLayout>(R.id.prod_item_view).setOnClickListener { onItemClick(it) }
            view.findViewById<AppCompatImageView>(R.id.img_close).setOnClickListener { onItemClick(it) }
        }

        /**
         * adapterPosition is NO_POSITION when the holder is no longer bound to an item, for
         * example after removal and before the next layout, so such taps are dropped.
         */
        fun onItemClick(view: View) {
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) {
                return
            }

            if (onViewClickListener != null) {
                // The cast needs the root of add_image_item_view to be a ViewGroup; any other root
                // would throw here.
                onViewClickListener!!.onViewClick(itemView as ViewGroup, view, position)
            }
        }
    }
}
