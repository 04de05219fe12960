/*
 * Shows a user's products in a RecyclerView, with a case-insensitive name filter that rebuilds the
 * visible list from backupList and highlights the matched text. onCreateViewHolder always builds a
 * MyProductViewHolder and passes this adapter as its click listener. A click in a row maps the
 * adapter position through the optional section listener, comes back to onViewClick, and is
 * forwarded with its ProductDetail to the outer OnRecyclerViewClickListener. Binding reads the
 * filter keyword that filter stores, so the highlight follows the last keyword given.
 */
package com.dalnobex.event.ui.product.userlist.adapter

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.dalnobex.event.utils.DrawableUtil
import com.dalnobex.event.utils.TextColorUtil

import java.util.Locale

class MyProductListAdapter(
    context: Context,
    private val onRecyclerViewClickListener: OnRecyclerViewClickListener?
) : BaseRecyclerViewAdapter<ProductDetail, RecyclerView.ViewHolder>(context), OnViewClickListener {

    /**
     * Both colours are resolved once, at construction, and used as the status badge background for
     * published and unpublished rows.
     */
    private val publishStatusColor = ContextCompat.getColor(context, R.color.publish_status_color)
    private val unPublishStatusColor = ContextCompat.getColor(context, R.color.md_grey_300)

    /**
     * Ids come from exhibitorProductId rather than the row index, and are read from the current,
     * possibly filtered, list, so the position must be valid for that list.
     */
    override fun getItemId(position: Int): Long {
        return list[position].exhibitorProductId.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.my_product_item_view, parent, false)
        // Passing the adapter as the OnViewClickListener routes every row, edit-button and switch
        // click back to onViewClick below.
        return MyProductViewHolder(view, this@MyProductListAdapter, sectionListener)
    }

    /**
     * Only MyProductViewHolder is created by this adapter, so any other holder type is left
     * unbound.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is MyProductViewHolder -> onBindProductViewHolder(viewHolder, position)
        }
    }

    private fun onBindProductViewHolder(
        holder: MyProductViewHolder,
        position: Int
    ) {
        val productDetail = getItem(position)
        val fullName = productDetail.name
        holder.textName.text = fullName
        // The plain name is set first, so rows stay unstyled when no filter is active; with a
        // filter, the name is replaced by span text coloured with mPrimaryColor.
        if (!TextUtils.isEmpty(filter)) {
            val spanText = TextColorUtil.getInstance().getSpanText(fullName, filter, mPrimaryColor)
            holder.textName.setText(spanText, TextView.BufferType.SPANNABLE)
        }
        val status = productDetail.status
        // Only status 1 counts as published; 0 or any other value shows the unpublished label and
        // grey badge.
        val isPublished = status == 1
        // The !! throws if a product has no category detail.
        val productCategoryDetail = productDetail.productCategoryDetail!!
        holder.textTitle.text = productCategoryDetail.name
        holder.textStatus.text = context.getString(if (isPublished) R.string.published else R.string.un_published)
        val bg = DrawableUtil.getShapeDrawable(40f, if (isPublished) publishStatusColor else unPublishStatusColor)
        holder.textStatus.background = bg
        // The switch is set on every bind, so a recycled row never keeps the previous product's
        // toggle state.
        holder.itemView.findViewById<SwitchCompat>(R.id.switch_publish).isChecked = isPublished

        holder.onBindThumbnail(context, productDetail.productImageUrl)
    }

    /**
     * The keyword is lower-cased and trimmed, so "  Shoe " becomes "shoe" and keeps an item named
     * "Running Shoes". An empty or whitespace-only keyword restores all of backupList.
     */
    fun filter(keyword: String) {
        filter = keyword.toLowerCase(Locale.getDefault()).trim { it <= ' ' }
        list.clear()
        if (filter.isEmpty()) {
            list.addAll(backupList)
        } else {
            for (item in backupList) {
                // When a filter is active, an item with a null name is skipped.
                val itemName = item.name ?: continue
                // The no-argument toLowerCase also uses the default locale, so item names and
                // keyword are lowered the same way.
                if (itemName.toLowerCase().contains(filter)) {
                    list.add(item)
                }
            }
        }
        // A full refresh is used because filtering can add or drop any number of rows.
        notifyDataSetChanged()
    }

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // position is the sectioned position the holder reported, and getItem resolves it against
        // the current list.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    /**
     * Holds the same views and click wiring as MyProductViewHolder, and adds onCheckedChanged,
     * which reports switch changes and sets the status text to online or offline.
     */
    class ProductViewHolder(
        itemView: View, private val onViewClickListener: OnViewClickListener?, private val sectionListener:
        ISectionPosition?
    ) : RecyclerView.ViewHolder(itemView) {
        var imgProduct: ImageView
        var textName: TextView
        var textTitle: TextView
        var textStatus: TextView

        init {

            imgProduct = itemView.findViewById(R.id.img_product)
            textName = itemView.findViewById(R.id.text_prod_name)
            textTitle = itemView.findViewById(R.id.text_title)
            textStatus = itemView.findViewById(R.id.text_status)

            itemView.findViewById<ConstraintLayout>(R.id.item_view).setOnClickListener { view ->
                onItemClick(
                    view
                )
            }
            itemView.findViewById<LinearLayout>(R.id.btn_edit_product).setOnClickListener { view ->
                onItemClick(
                    view
                )
            }
        }

        fun onItemClick(view: View) {
            // NO_POSITION means the row is no longer tied to an adapter item, so the click is
            // dropped silently.
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            if (sectionListener != null) {
                // With a section listener the adapter position is translated first. If it can't be
                // resolved, the user gets a toast instead of a click.
                val sectionedPosition = sectionListener.getSectionedPosition(position)
                if (sectionedPosition == RecyclerView.NO_POSITION) {
                    val context = view.context
                    (context as BaseActivity).showToastMessage("Failed to find item")
                    return
                }
                if (onViewClickListener != null) {
                    onViewClickListener.onViewClick(itemView as ViewGroup, view, sectionedPosition)
                }
            } else {
                onViewClickListener?.onViewClick(itemView as ViewGroup, view, position)
            }
        }

        // Only user presses are handled; the toggle is reverted when the item can't be resolved.
        fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
            if (!button.isPressed) {
                return
            }
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) {
                // Flipping the switch back keeps the toggle consistent with the unchanged item.
                button.isChecked = !checked
                return
            }
            if (sectionListener != null) {
                val sectionedPosition = sectionListener.getSectionedPosition(position)
                if (sectionedPosition == RecyclerView.NO_POSITION) {
                    val context = itemView.context
                    (context as BaseActivity).showToastMessage("Failed to find item")
                    button.isChecked = !checked
                    return
                }
                onViewClickListener?.onViewClick(itemView as ViewGroup, button, sectionedPosition)
            } else {
                onViewClickListener?.onViewClick(itemView as ViewGroup, button, position)
            }
            // The status text changes only after the listener has been notified, and only when the
            // position was resolved.
            val context = button.context
            textStatus.text = context.getString(if (checked) R.string.online else R.string.offline)
        }
    }

    /**
     * This is the holder this adapter creates. The row, the edit button and the publish switch all
     * go through onItemClick, so the listener can only tell them apart by the view it is passed.
     */
    class MyProductViewHolder(
        itemView: View, private val onViewClickListener: OnViewClickListener?, private val sectionListener:
        ISectionPosition?
    ) : RecyclerView.ViewHolder(itemView) {
        var imgProduct: ImageView
        var textName: TextView
        var textTitle: TextView
        var textStatus: TextView

        init {

            imgProduct = itemView.findViewById(R.id.img_product)
            textName = itemView.findViewById(R.id.text_prod_name)
            textTitle = itemView.findViewById(R.id.text_title)
            textStatus = itemView.findViewById(R.id.text_status)

            itemView.findViewById<ConstraintLayout>(R.id.item_view).setOnClickListener { view ->
                onItemClick(
                    view
                )
            }
            itemView.findViewById<LinearLayout>(R.id.btn_edit_product).setOnClickListener { view ->
                onItemClick(
                    view
                )
            }
            // With a click listener rather than a checked-change listener, the switch reports
            // every tap, and the adapter does not update the status badge until the row is bound
            // again.
            itemView.findViewById<SwitchCompat>(R.id.switch_publish).setOnClickListener { view -> onItemClick(view) }
        }

        fun onBindThumbnail(context: Context, imageUrl: String?) {
            // The image is loaded as a bitmap sized to 200 by 200 and centre-cropped. The
            // placeholder shows until the load completes.
            Glide.with(context).asBitmap().load(imageUrl)
                .apply(RequestOptions().override(200).centerCrop().placeholder(R.drawable.product_place_holder))
                .into(imgProduct)
        }

        fun onItemClick(view: View) {
            // This follows the same resolution as ProductViewHolder.onItemClick: drop on
            // NO_POSITION, translate through the section listener when present, and toast on
            // failure.
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            if (sectionListener != null) {
                val sectionedPosition = sectionListener.getSectionedPosition(position)
                if (sectionedPosition == RecyclerView.NO_POSITION) {
                    val context = view.context
                    (context as BaseActivity).showToastMessage("Failed to find item")
                    return
                }
                if (onViewClickListener != null) {
                    onViewClickListener.onViewClick(itemView as ViewGroup, view, sectionedPosition)
                }
            } else {
                onViewClickListener?.onViewClick(itemView as ViewGroup, view, position)
            }
        }
    }
}
