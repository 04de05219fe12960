/*
 * Wraps an ExhibitorListAdapter so that section header rows sit between its exhibitor rows,
 * grouped by initial letter or by country. Headers are created and bound here, while item rows go
 * to the wrapped adapter with a shifted view type and a mapped position. filter rebuilds the
 * headers from the wrapped adapter's backupList and hands the matches back through addFilterItems,
 * so headers and items come from the same pass. Set sortBy before filtering, since it picks both
 * the grouping key and the header layout.
 */
package com.dalnobex.event.ui.exhibitor.list.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail
import com.dalnobex.event.helper.recyclerview.section.BaseSectionRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.section.CountrySectionViewHolder
import com.dalnobex.event.helper.recyclerview.section.SectionViewHolder

import java.util.Locale

class ExhibitorSectionAdapter(context: Context, exhibitorListAdapter: ExhibitorListAdapter)
    : BaseSectionRecyclerViewAdapter<ExhibitorSection, ExhibitorDetail, RecyclerView.ViewHolder>(context, exhibitorListAdapter) {

    /**
     * Compared against R.id.sort_by_country; any other value, including the default 0, means
     * letter grouping and plain headers.
     */
    var sortBy: Int = 0

    /**
     * Top and bottom margin applied only to country headers, read once at construction.
     */
    private val dimensionPixelSize: Int = mContext.resources.getDimensionPixelSize(R.dimen.section_mgn_tp_btm)

    override fun onCreateViewHolder(parent: ViewGroup, typeView: Int): RecyclerView.ViewHolder {
        return when (typeView) {
            // Type 0 is a section header; item types are shifted by one
            0 -> {
                if (sortBy != R.id.sort_by_country) {
                    val view = LayoutInflater.from(mContext).inflate(R.layout.section_header_item_view, parent, false)
                    SectionViewHolder(view)
                } else {
                    val view = LayoutInflater.from(mContext).inflate(R.layout.country_sec_header_item_view, parent, false)
                    // Inflating with the parent gives the view RecyclerView layout params, so the
                    // cast holds and the margins apply.
                    val layoutParams = view.layoutParams as RecyclerView.LayoutParams
                    layoutParams.setMargins(0, dimensionPixelSize, 0, dimensionPixelSize)
                    CountrySectionViewHolder(view)
                }
            }
            else -> mBaseAdapter.onCreateViewHolder(parent, typeView - 1)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (isSectionHeaderPosition(position)) {
            if (viewHolder is CountrySectionViewHolder) {
                // Sections are stored in mSections under their sectionedPosition, so the raw
                // adapter position finds the header.
                val section = mSections.get(position)
                viewHolder.textCountryName.text = section.title

                val count = section.count
                viewHolder.textCount.text = String.format(Locale.getDefault(), "%d Exhibitors", count)

                viewHolder.onBindFlagImage(mContext, section.flagUrl)
            } else {
                viewHolder as SectionViewHolder
                val title = mSections.get(position).title
                viewHolder.textTitle.text = title
            }
        } else {
            mBaseAdapter.onBindViewHolder(viewHolder, getSectionedPosition(position))
        }
    }

    fun filter(keyword: String) {
        val query = keyword.toLowerCase(Locale.getDefault())
        val backupList = mBaseAdapter.backupList
        val section = mSections
        val filteredItems = ArrayList<ExhibitorDetail>()
        val keywordLow = query.toLowerCase(Locale.getDefault())
        mBaseAdapter.setFilterKeyword(keywordLow)

        // section refers to the same object as mSections, so this empties the current headers
        // before they are rebuilt or replaced.
        section.clear()
        filteredItems.clear()
        if (query.isEmpty()) {
            // Restoring from a clone keeps later filtering from altering mBackupSections.
            this.mSections = this.mBackupSections.clone()
            filteredItems.addAll(backupList)
        } else {
            // Matches are grouped by first letter of the name, or by country when sorting by country
            val retrieveSections = hashSetOf<String>()

            var groupSection: ExhibitorSection? = null
            var totalSections = 0

            var splitKey = 0
            // splitKey is each match's index in filteredItems, and totalSections counts the
            // headers already added. For matches Apex, Atlas and Bolt in letter mode, A is created
            // with splitKey 0 at firstPosition plus 0, Atlas raises its count to 2, and B is
            // created with splitKey 2 at firstPosition plus 1.
            for (detail in backupList) {
                val catalogName = detail.catalogName
                val loweredName = catalogName?.toLowerCase() ?: ""
                if (loweredName.contains(keywordLow)) {
                    filteredItems.add(detail)
                    val split = if (sortBy != R.id.sort_by_country) {
                        val catName = detail.catalogName
                        catName?.substring(0, 1)?.toUpperCase() ?: "Others"
                    } else {
                        detail.countryName ?: "Others"
                    }

                    if (retrieveSections.add(split)) {
                        groupSection = ExhibitorSection(splitKey, split, 1)
                        groupSection.flagUrl = detail.flagUrl
                        groupSection.sectionedPosition = groupSection.firstPosition + totalSections
                        mSections.append(groupSection.sectionedPosition, groupSection)
                        ++totalSections
                    } else {
                        // Counts go to the most recently created section, so totals hold only when
                        // matches sharing a key are adjacent in backupList.
                        groupSection?.let { it.count++ }
                    }

                    ++splitKey
                }
            }
        }
        mBaseAdapter.addFilterItems(filteredItems)
    }
}
