/*
 * Shows product categories in a RecyclerView with a keyword filter and click forwarding. A click
 * on a row's layout goes to its view holder, then to this adapter, which looks up the item and
 * passes it to the recycler click listener. Filtering rebuilds the visible list from the backup
 * list and stores the keyword so that bound titles highlight it.
 */
package com.dalnobex.event.ui.product.category.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.product.ProdCategoryResponse
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.utils.TextColorUtil

import java.util.Locale

class ProductCategoryListAdapter(context: Context, recyclerViewClickListener: OnRecyclerViewClickListener) : BaseRecyclerViewAdapter<ProdCategoryResponse.ProductCategoryDetail, RecyclerView.ViewHolder>(context, recyclerViewClickListener), OnViewClickListener {
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.product_category_item_view, parent, false)
        // Each holder gets the primary color for its arrow tint and this adapter as its click
        // target.
        return ProductCategoryViewHolder(view, mPrimaryColor, this@ProductCategoryListAdapter)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ProductCategoryViewHolder
        val item = getItem(position)
        val title = item.name
        // With an active filter, the matching text in the title is colored with the primary color
        // through spans; otherwise the plain name is set.
        if (!filter.isNullOrEmpty()) {
            holder.textTitle.setText(
                TextColorUtil.getInstance().getSpanText(title, filter, mPrimaryColor),
                TextView.BufferType.SPANNABLE
            )
        } else
            holder.textTitle.text = title
        val count = item.totalProdCount
        // The count uses the default locale and a fixed plural, so a count of 1 shows as "1
        // Products".
        holder.textCount.text = String.format(Locale.getDefault(), "%d Products", count)
    }

    fun filter(keyword: String) {
        // Lowercases with the default locale and trims spaces and control characters from both
        // ends, so "  Shoes " becomes "shoes" and matches an item named "Running Shoes".
        val keywordFilter = keyword.toLowerCase(Locale.getDefault()).trim { it <= ' ' }
        filter = keywordFilter
        list.clear()
        if (keywordFilter.isEmpty()) {
            // An empty keyword restores every item from the backup list.
            list.addAll(backupList)
        } else {
            (backupList as MutableList<ProdCategoryResponse.ProductCategoryDetail>)
                .filterTo(list as MutableList<ProdCategoryResponse.ProductCategoryDetail>) { it!!.name!!.toLowerCase().contains(keywordFilter) }
        }
        // Any row may have changed, so all rows are rebound.
        notifyDataSetChanged()
    }

    class ProductCategoryViewHolder(view: View, primaryColor: Int, private val onViewClickListener: OnViewClickListener?) : RecyclerView.ViewHolder(view) {
        var textTitle: TextView = view.findViewById(R.id.text_title) as TextView
        var textCount: TextView = view.findViewById(R.id.text_count) as TextView
        var imgArrow: ImageView = view.findViewById(R.id.img_arrow) as ImageView

        init {

            val layout = view.findViewById(R.id.item_view) as RelativeLayout
            layout.setOnClickListener { onItemClick(it) }
            ImageViewCompat.setImageTintList(imgArrow, ColorStateList.valueOf(primaryColor))
        }

        fun onItemClick(view: View) {
            val position = adapterPosition
            // A holder without an adapter position, such as one whose item was just removed,
            // ignores the click.
            if (position == RecyclerView.NO_POSITION) return
            onViewClickListener?.onViewClick(itemView as ViewGroup, view, position)
        }
    }
}
