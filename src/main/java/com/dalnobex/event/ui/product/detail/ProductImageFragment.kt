/*
 * Shows one product image as a pager item: newInstance stores a ProductImage in the arguments
 * bundle, onCreate reads it back, and onViewCreated loads its path into the image view with Glide.
 * Tapping the image calls onViewPagerItemClick on the hosting ProductDetailActivity and does
 * nothing under any other activity.
 */
package com.dalnobex.event.ui.product.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.product.ProductImage
import com.dalnobex.event.ui.base.BaseFragment

class ProductImageFragment : BaseFragment() {
    private var productImage: ProductImage? = null
    private var primaryColor: Int = 0
    private lateinit var imgProduct: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reading from the arguments restores the image when the fragment is recreated; with no
        // arguments productImage stays null and Glide is given a null path.
        if (arguments != null) {
            productImage = arguments!!.getParcelable(PROD_IMAGE_DETAIL)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.prod_img_pager_item_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        imgProduct = requireView().findViewById(R.id.img_product)

        imgProduct.setOnClickListener {
            if (baseActivity is ProductDetailActivity) {
                (baseActivity as ProductDetailActivity).onViewPagerItemClick()
            }
        }

        // Decodes a bitmap limited to 600 by 600 pixels and scales it to fit inside the view
        // without cropping, with the placeholder shown while loading.
        Glide.with(this)
            .asBitmap()
            .load(productImage?.path)
            .apply(RequestOptions()
                .placeholder(R.drawable.product_place_holder)
                .override(600)
                .centerInside()).into(imgProduct)
    }

    fun setPrimaryColor(primaryColor: Int) {
        this.primaryColor = primaryColor
    }

    companion object {
        private const val PROD_IMAGE_DETAIL = "prod_image_detail"

        @JvmStatic
        fun newInstance(exProductImageDetail: ProductImage): ProductImageFragment {
            val args = Bundle()
            args.putParcelable(PROD_IMAGE_DETAIL, exProductImageDetail)
            val fragment = ProductImageFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
