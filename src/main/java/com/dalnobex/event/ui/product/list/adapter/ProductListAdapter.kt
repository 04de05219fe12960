/*
 * Shows products in a RecyclerView, offers an in-memory name search and forwards row taps to a
 * listener. Each ProductViewHolder binds the catalog name, the product name and a Glide thumbnail,
 * and the name has the search term highlighted in the primary color while a filter is set. filter
 * rebuilds the visible list from the backup list and redraws every row. A tap goes from the holder
 * to this adapter's onViewClick, through the section listener when one is present, and then to the
 * outer listener with the item at that position.
 */
package com.dalnobex.event.ui.product.list.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.support.constraint.ConstraintLayout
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
import com.dalnobex.event.dao.model.product.ProductDetail
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.helper.recyclerview.section.ISectionPosition
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.utils.TextColorUtil
import java.util.Locale

class ProductListAdapter(context: Context,
                         private val onRecyclerViewClickListener: OnRecyclerViewClickListener?)
    : BaseRecyclerViewAdapter<ProductDetail, RecyclerView.ViewHolder>(context), OnViewClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.product_item_view, parent, false)
        // The adapter passes itself as the click target, so holder taps come back through
        // onViewClick.
        return ProductViewHolder(view, mPrimaryColor, this, sectionListener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as ProductViewHolder) {
            with(getItem(position)) {
                val lName = name
                textTitle.text = exhibitorDetail?.catalogName
                // The value stored by filter() drives the highlighting, so rows bound after a
                // search show the matched text as a span.
                if (!filter.isNullOrEmpty()) {
                    val s = TextColorUtil.getInstance().getSpanText(lName, filter, mPrimaryColor)
                    textName.setText(s, TextView.BufferType.SPANNABLE)
                } else {
                    textName.text = lName
                }
                onBindThumbnail(context, productImageUrl)
            }
        }
    }

    /**
     * filter the list by searching key word
     * @param keyword of string to searching
     */
    fun filter(keyword: String) {
        // Lowercases with the default locale and trims leading and trailing characters at or below
        // a space, so "  Shoe " becomes "shoe".
        filter = keyword.toLowerCase(Locale.getDefault()).trim { it <= ' ' }
        list.clear()
        if (filter!!.isEmpty()) {
            // An empty keyword restores the whole backup list.
            list.addAll(backupList)
        } else {
            for (product in backupList) {
                // An item with a null name is skipped while filtering. The match is a
                // case-insensitive substring test.
                val name = product.name ?: continue
                if (name.toLowerCase().contains(this.filter!!)) {
                    list.add(product)
                }
            }
        }
        // Refreshes the whole list, because any number of rows may have been added or removed.
        notifyDataSetChanged()
    }

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // position may already be a sectioned position from the holder, and getItem is called with
        // it unchanged.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    class ProductViewHolder(itemView: View, primaryColor: Int,
                            private val onViewClickListener: OnViewClickListener?,
                            private val sectionListener: ISectionPosition?)
        : RecyclerView.ViewHolder(itemView) {

        var imgProduct: ImageView
        var textName: TextView
        var textTitle: TextView
        var imgArrow: ImageView

        init {
            imgProduct = itemView.findViewById(R.id.img_product)
            textName = itemView.findViewById(R.id.text_prod_name)
            textTitle = itemView.findViewById(R.id.text_title)
            imgArrow = itemView.findViewById<View>(R.id.img_arrow) as ImageView
            itemView.findViewById<ConstraintLayout>(R.id.item_view)
                    .setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View) {
                            onItemClick(v)
                        }
                    })
            ImageViewCompat.setImageTintList(imgArrow,
                    ColorStateList.valueOf(primaryColor))
        }

        fun onItemClick(view: View) {
            // Taps that come while the holder has no position, such as during layout changes, are
            // ignored.
            if (adapterPosition == RecyclerView.NO_POSITION)
                return
            if (sectionListener != null) {
                val sectionedPos = sectionListener.getSectionedPosition(adapterPosition)
                // A result of -1 means the adapter position maps to no item, so a toast is shown
                // instead of a click. The cast requires the view's context to be a BaseActivity.
                if (sectionedPos == -1) {
                    (view.context as BaseActivity)
                            .showToastMessage("Failed to find item")
                    return
                }
                onViewClickListener?.onViewClick(itemView as ViewGroup, view, sectionedPos)
            } else {
                onViewClickListener?.onViewClick(itemView as ViewGroup, view, adapterPosition)
            }
        }

        fun onBindThumbnail(context: Context, imageUrl: String?) {
            // Loads the image as a bitmap sized to 200 by 200 pixels and center-cropped, showing a
            // placeholder until it arrives.
            Glide.with(context).asBitmap().load(imageUrl)
                    .apply(RequestOptions().override(200).centerCrop()
                            .placeholder(R.drawable.product_place_holder))
                    .into(imgProduct)
        }
    }
}
