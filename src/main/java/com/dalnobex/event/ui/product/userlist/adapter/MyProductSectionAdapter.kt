/*
 * Interleaves section header rows with the rows of a wrapped product list adapter, and rebuilds
 * those headers when the list is filtered by name. View type 0 is reserved for headers. The filter
 * method sets the wrapped adapter's keyword and items and refills mSections, keyed by each
 * header's position in the combined list, which onBindViewHolder reads to choose header or item
 * binding.
 */
package com.dalnobex.event.ui.product.userlist.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.product.ProductDetail
import com.dalnobex.event.helper.recyclerview.section.BaseSectionRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.section.SectionViewHolder
import com.dalnobex.event.ui.product.list.adapter.ProductSection
import java.util.Locale

class MyProductSectionAdapter(context: Context,
                              productListAdapter: MyProductListAdapter) : BaseSectionRecyclerViewAdapter<ProductSection, ProductDetail, RecyclerView.ViewHolder>(context, productListAdapter) {

    override fun onCreateViewHolder(parent: ViewGroup, typeView: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (typeView) {
            0 -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.section_header_item_view, parent, false)
                holder = SectionViewHolder(view)
            }
            else -> holder = mBaseAdapter.onCreateViewHolder(parent, typeView - 1)
        }
        return holder
    }

    override fun onBindViewHolder(sectionViewHolder: RecyclerView.ViewHolder, position: Int) {
        if (isSectionHeaderPosition(position)) {
            val cHolder = sectionViewHolder as SectionViewHolder
            val section = mSections.get(position)
            cHolder.textTitle.setText(
                    if (mBaseAdapter.sortBy == R.id.sort_by_product_category)
                        String.format(Locale.getDefault(), "%s (%d)", section.title, section.count) else section.title)
        } else mBaseAdapter.onBindViewHolder(sectionViewHolder, getSectionedPosition(position))
    }

    fun filter(keyword: String) {
        val filterString = keyword.toLowerCase(Locale.getDefault())
        val sortBy = mBaseAdapter.sortBy
        val backupList = mBaseAdapter.backupList
        val filterList = ArrayList<ProductDetail>()
        mBaseAdapter.filterKeyword = filterString.toLowerCase(Locale.getDefault())
        mSections.clear()
        // An empty keyword restores the saved sections and every backed-up item, skipping the
        // rebuild below.
        if (filterString.isEmpty()) {
            mSections = mBackupSections.clone()
            filterList.addAll(backupList)
            mBaseAdapter.addFilterItems(filterList)
            return
        }

        // Rebuild the sections from the matching items only
        var index = 0
        var i = 0
        var k = 0
        var count = 0
        var stc: ProductSection? = null
        val addedSection = HashSet<String>()
        val j = backupList.size
        while (index < j) {
            val item = backupList[index]
            // This is a case-insensitive substring test, and an item with a null name never
            // matches a non-empty keyword.
            if ((item.name?.toLowerCase() ?: "").contains(filterString)) {
                filterList.add(item)
                val sectionTitle = when (sortBy) {
                    R.id.sort_by_product_category -> item.productCategoryDetail?.name ?: "Other"
                    else -> item.name?.substring(0, 1) ?: ""
                }
                if (addedSection.add(sectionTitle)) {
                    stc = ProductSection(i, sectionTitle, 1)
                    // Here i counts the items kept so far and k counts the headers already placed.
                    // With matches apple, avocado and banana sorted by name, header A lands at 0
                    // and header B at 2+1=3.
                    stc.sectionedPosition = stc.firstPosition + k
                    mSections.append(stc.sectionedPosition, stc)
                    k++
                    count = 1
                } else {
                    // The count is written to stc, the section created most recently.
                    count++
                    if (stc != null) stc.count = count
                }
                i++
            }
            index++
        }
        mBaseAdapter.addFilterItems(filterList)
    }
}
