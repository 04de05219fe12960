/*
 * Wraps a product list adapter and inserts section header rows between its items, so one
 * RecyclerView shows grouped products. View types and positions are shifted or mapped before each
 * call is passed on to the wrapped adapter. filter() rebuilds the section table from the wrapped
 * adapter's backup list and the current sort mode, then hands the wrapped adapter the matching
 * items. The sections and the item list must be rebuilt together, or headers would land on the
 * wrong rows.
 */
package com.dalnobex.event.ui.product.list.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.product.ProductDetail
import com.dalnobex.event.helper.recyclerview.section.BaseSectionRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.section.SectionViewHolder
import java.util.Locale

class ProductSectionAdapter(context: Context, productListAdapter: ProductListAdapter) :
        BaseSectionRecyclerViewAdapter<ProductSection, ProductDetail, RecyclerView.ViewHolder>(context, productListAdapter) {

    /**
     * Read once at construction from the shared context's resources.
     */
    private val dimensionPixelSize: Int = mContext.resources.getDimensionPixelSize(R.dimen.section_mgn_tp_btm)

    override fun onCreateViewHolder(parent: ViewGroup, typeView: Int): RecyclerView.ViewHolder {
        val sectionViewHolder: RecyclerView.ViewHolder
        // View type 0 is the section header; item types are shifted by one
        if (typeView == 0) {
            val view = LayoutInflater
                    .from(mContext)
                    .inflate(R.layout.section_header_item_view, parent, false)

            sectionViewHolder = SectionViewHolder(view)
        } else {
            // Undo the +1 shift so the wrapped adapter sees its own view type numbering.
            sectionViewHolder = mBaseAdapter.onCreateViewHolder(parent, typeView - 1)
        }

        return sectionViewHolder
    }

    override fun onBindViewHolder(sectionViewHolder: RecyclerView.ViewHolder, position: Int) {
        if (isSectionHeaderPosition(position)) {
            val viewHolder = sectionViewHolder as SectionViewHolder
            // mSections is keyed by sectioned position, so a header's adapter position finds its
            // section directly.
            viewHolder.textTitle.text = mSections.get(position).title
        } else {
            // Maps the list position, which counts headers, to the item's index in the wrapped
            // adapter.
            mBaseAdapter.onBindViewHolder(sectionViewHolder, getSectionedPosition(position))
        }
    }

    /**
     * An empty keyword restores the saved sections and the full backup list. Otherwise the backup
     * list is scanned once. Each match is grouped by first character or by category, depending on
     * the sort mode, and new headers are appended as groups appear.
     */
    fun filter(keyword: String) {
        //Setup Sections
        var search = keyword.toLowerCase(Locale.getDefault())
        val sortBy = mBaseAdapter.sortBy
        val backupList = mBaseAdapter.backupList
        val filteredItems = ArrayList<ProductDetail>()
        //Set Search Keyword
        search = search.toLowerCase(Locale.getDefault())
        mBaseAdapter.setFilterKeyword(search)
        //Remove All Sections
        mSections.clear()
        if (search.length == 0) {
            // Cloned so later filtering cannot change the saved sections.
            mSections = mBackupSections.clone()
            filteredItems.addAll(backupList)
            mBaseAdapter.addFilterItems(filteredItems)
            return
        }
        val matchedSections = HashSet<String>()
        var section: ProductSection? = null
        // sectionCount counts headers added so far and numOfSections counts matched items so far.
        var sectionCount = 0
        var numOfSections = 0
        val max = backupList.size
        var i = 0
        while (i < max) {
            //Filter Items
            val productDetail = backupList[i]
            // Matching ignores case. A null name matches as an empty one.
            val item = productDetail.name?.toLowerCase() ?: ""
            if (item.contains(search)) {
                filteredItems.add(productDetail)
                val name: String
                when (sortBy) {
                    // Alphabet sorting groups items by their first character; a null or empty name
                    // gets the "" section.
                    R.id.sort_by_alphabet -> name = productDetail.name?.take(1) ?: ""
                    R.id.sort_by_exhibitor -> {
                        val productCategoryDetail = productDetail.productCategoryDetail
                        // Items with no category, or a category with no name, share the "Other"
                        // section.
                        name = if (productCategoryDetail != null) productCategoryDetail.name ?: "Other" else "Other"
                    }
                    else -> name = productDetail.name?.take(1) ?: ""
                }
                //If matched Section does not contains sectionName we need to add new section
                if (matchedSections.add(name)) {
                    section = ProductSection(numOfSections, name, 1)
                    // Each header already placed shifts this one down a row. For Apple, Avocado
                    // and Banana: A is at 0 and B at 2 + 1 = 3. This only works if items of one
                    // section are next to each other in backupList.
                    section.sectionedPosition = section.firstPosition + sectionCount
                    mSections.append(section.sectionedPosition, section)
                    sectionCount++
                } else {
                    // Linear scan for the section with this title, to bump its item count.
                    for (j in 0 until mSections.size()) {
                        val existing = mSections.valueAt(j)
                        if (existing.title == name) existing.count++
                    }
                }
                numOfSections++
            }
            i++
        }
        mBaseAdapter.addFilterItems(filteredItems)
    }
}
