/*
 * Wraps a speaker list adapter and places section header rows between its items. View type 0
 * inflates a header whose layout depends on sortBy, while other types and non-header positions go
 * to the wrapped adapter. filter rebuilds mSections from the wrapped adapter's backup list and
 * then hands it the matching speakers.
 */
package com.dalnobex.event.ui.speaker.list.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.speaker.SpeakerDetail
import com.dalnobex.event.helper.recyclerview.section.BaseSectionRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.section.CountrySectionViewHolder
import com.dalnobex.event.helper.recyclerview.section.SectionViewHolder

import java.util.HashSet
import java.util.Locale

class SpeakerSectionAdapter(context : Context, speakerListAdapter: SpeakerListAdapter) : BaseSectionRecyclerViewAdapter<SpeakerSection, SpeakerDetail, RecyclerView.ViewHolder>(context, speakerListAdapter) {
    /**
     * Holds a sort id; the default 0 matches neither sort id, so filter titles every match "Other"
     * and headers use the plain layout.
     */
    var sortBy = 0
    private val dimensionPixelSize : Int

    init {
        // Read once at construction and used as both top and bottom margin of country headers.
        dimensionPixelSize = mContext.resources
                .getDimensionPixelSize(R.dimen.section_mgn_tp_btm)
    }

    override fun onCreateViewHolder(parent: ViewGroup, typeView: Int): RecyclerView.ViewHolder {
        var sectionViewHolder : RecyclerView.ViewHolder
        // View type 0 is the section header; item view types are shifted by one.
        if (typeView == 0) {
            // Any sortBy other than sort_by_country gets the plain title header.
            if (sortBy != R.id.sort_by_country) {
                val vw = LayoutInflater.from(mContext).inflate(R.layout.section_header_item_view, parent, false)
                sectionViewHolder = SectionViewHolder(vw)
            } else {
                val vw = LayoutInflater.from(mContext).inflate(R.layout.country_sec_header_item_view, parent, false)
                val params = vw.layoutParams as RecyclerView.LayoutParams
                params.setMargins(0, dimensionPixelSize, 0, dimensionPixelSize)
                vw.layoutParams = params
                sectionViewHolder = CountrySectionViewHolder(vw)
            }
        } else {
            sectionViewHolder = mBaseAdapter.onCreateViewHolder(parent, typeView - 1)
        }
        return sectionViewHolder
    }

    override fun onBindViewHolder(sectionViewHolder: RecyclerView.ViewHolder, position: Int) {
        if (isSectionHeaderPosition(position)) {
            if (sectionViewHolder is SectionViewHolder) {
                // mSections is keyed by sectioned position, so the adapter position looks up the
                // header directly.
                sectionViewHolder.textTitle.text = mSections[position].title
            } else if (sectionViewHolder is CountrySectionViewHolder) {
                val section = mSections[position]
                sectionViewHolder.textCountryName.text = section.title
                // Formatted with the default locale, so the digits follow the device settings.
                sectionViewHolder.textCount.text = String.format(Locale.getDefault(), "%d Speakers", section.count)
                sectionViewHolder.onBindFlagImage(mContext, section.flagUrl)
            }
        } else {
            // The position goes through getSectionedPosition before the wrapped adapter binds it.
            mBaseAdapter.onBindViewHolder(sectionViewHolder, getSectionedPosition(position))
        }
    }

    fun filter(keyword: String) {
        var keyword = keyword
        keyword = keyword.toLowerCase(Locale.getDefault())
        val backupList = mBaseAdapter.getBackupList()
        val filterList = ArrayList<SpeakerDetail>()
        // The keyword reaches the wrapped adapter before the filtered items do.
        mBaseAdapter.setFilterKeyword(keyword)
        mSections.clear()
        filterList.clear()
        if (keyword.isEmpty()) {
            // An empty keyword restores a clone of the backup sections and the full unfiltered
            // list.
            mSections = mBackupSections.clone()
            filterList.addAll(backupList)
        } else {
            val countrySet = HashSet<String>()
            var index = 0
            var sectionedPosition = 0
            var section : SpeakerSection? = null
            var sectionCount = 0
            // Matches keep backup order, and a title seen before only raises the count of the most
            // recently created section.
            for (backupItem in backupList) {
                val fullName = backupItem.fullNameWithSalutation.toLowerCase()
                if (fullName.contains(keyword)) {
                    filterList.add(backupItem)
                    val title: String
                    when (sortBy) {
                        // The first letter of the first name in upper case, or "Other" when the
                        // first name is null or empty.
                        R.id.sort_by_alphabet -> title = (backupItem.speakerFirstName?.takeIf { it.isNotEmpty() }?.substring(0, 1)?.toUpperCase() ?: "Other")
                        R.id.sort_by_country -> title = (backupItem.country?.country?: "Other")
                        else -> title = "Other"
                    }
                    if (countrySet.add(title)) {
                        section = SpeakerSection(index, title)
                        section.flagUrl = backupItem.country?.flagImage
                        section.count = 1
                        // The header row is shifted by the headers before it. For matches A1, A2,
                        // B1: A gets index 0 plus 0 headers, giving 0. B gets index 2 plus 1
                        // header, giving 3. The rows are then header, A1, A2, header, B1.
                        section.sectionedPosition = section.firstPosition + sectionedPosition++
                        mSections.append(section.sectionedPosition, section)
                        sectionCount = 1
                    } else {
                        sectionCount++
                        section?.count = sectionCount
                    }
                    index++
                }
            }
        }
        // Pushed after mSections is rebuilt, so items and headers line up when the list redraws.
        mBaseAdapter.addFilterItems(filterList)
    }
}
