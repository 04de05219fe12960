/*
 * Supplies a ViewPager with one fragment per ProductImage. Each fragment gets the image path,
 * scale type and zoom flag through its arguments and loads the image with Glide into a PhotoView.
 * A change to the scale type or the zoom flag reaches only pages created after it.
 */
package com.dalnobex.event.helper.gallery

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.product.ProductImage
import com.github.chrisbanes.photoview.PhotoView

/** The gallery's pages: one image each, zoomable when asked. */
class ImagePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    var imgScaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER
    private var zoomEnabled = false
    private val images = ArrayList<ProductImage>()

    fun setZoomEnabled(enabled: Boolean) {
        zoomEnabled = enabled
    }

    /**
     * Replaces every image instead of appending, then updates the page count.
     */
    fun addTitles(list: List<ProductImage>) {
        images.clear()
        images.addAll(list)
        notifyDataSetChanged()
    }

    override fun getCount() = images.size

    override fun getItem(position: Int): Fragment = ImagePageFragment().apply {
        arguments = Bundle().apply {
            putString("path", images[position].path)
            // The scale type is stored as its enum ordinal, since a Bundle holds ints, and the
            // fragment turns it back with values()[ordinal].
            putInt("scale_type", imgScaleType.ordinal)
            putBoolean("zoom", zoomEnabled)
        }
    }

    class ImagePageFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            // Everything comes from the arguments, so a fragment recreated by the FragmentManager
            // rebuilds its page without the adapter. With no arguments, zoom is off, ordinal 0
            // picks the first ScaleType constant and the path is null.
            val args = arguments ?: Bundle()
            val photoView = PhotoView(inflater.context, null)
            photoView.setZoomable(args.getBoolean("zoom"))
            photoView.scaleType = ImageView.ScaleType.values()[args.getInt("scale_type")]
            Glide.with(this).load(args.getString("path"))
                    .apply(RequestOptions().placeholder(R.drawable.product_place_holder)).into(photoView)
            return photoView
        }
    }
}
