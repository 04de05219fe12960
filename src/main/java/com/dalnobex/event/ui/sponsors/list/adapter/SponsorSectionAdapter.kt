/*
 * Adds section header rows to a sponsor list adapter and filters sponsors by name, grouping the
 * matches by category. Header rows use view type 0 and are bound here from mSections. Every other
 * row is passed to the wrapped SponsorListAdapter with its type and position translated. filter
 * rebuilds mSections from the matching sponsors, then hands the matches to the base adapter
 * through addFilterItems. An empty keyword restores the saved sections and the full list.
 */
package com.dalnobex.event.ui.sponsors.list.adapter

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.sponsor.SponsorDetail
import com.dalnobex.event.helper.recyclerview.section.BaseSectionRecyclerViewAdapter

import java.util.ArrayList
import java.util.HashSet
import java.util.Locale

class SponsorSectionAdapter(context: Context, sponsorListAdapter: SponsorListAdapter)
    : BaseSectionRecyclerViewAdapter<SponsorHeaderSection, SponsorDetail, RecyclerView.ViewHolder>(context, sponsorListAdapter) {

    companion object {}

    /**
     * Type 0 builds a header holder. Any other type goes to the wrapped adapter minus one, so that
     * adapter's own view types reach this method offset by one.
     */
    override fun onCreateViewHolder(parent: ViewGroup, typeView: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder

        when (typeView) {
            0 -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.sponsor_header_item_view, parent, false)
                holder = SectionViewHolder(view)
            }
            else -> holder = mBaseAdapter.onCreateViewHolder(parent, typeView - 1)
        }

        return holder
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // mSections is keyed by position in this combined list, so a header's position reads its
        // section directly. Item rows go to the base adapter at the position given by
        // getSectionedPosition.
        if (isSectionHeaderPosition(position)) {
            val sectionViewHolder = viewHolder as SectionViewHolder
            val section = mSections[position]
            sectionViewHolder.onBindThumbnail(mContext, section.imageUrl)
            sectionViewHolder.title.text = section.title
        } else {
            mBaseAdapter.onBindViewHolder(viewHolder, getSectionedPosition(position))
        }
    }

    /**
     * Lower-cases the keyword, keeps sponsors whose lower-cased name contains it, and creates one
     * header for each category the first time that category appears among the matches.
     */
    fun filter(keyword: String){
        var keyWordFilter = keyword
        keyWordFilter = keyWordFilter.toLowerCase(Locale.getDefault())

        val dataList = mBaseAdapter.backupList
        val dataFilteredItems = ArrayList<SponsorDetail>()

        keyWordFilter = keyWordFilter.toLowerCase(Locale.getDefault())
        // The base adapter keeps the keyword alongside the filtered items it receives at the end.
        mBaseAdapter.filterKeyword = keyWordFilter

        var lastSection: SponsorHeaderSection? = null
        var sectionIndex = 0
        var section: SponsorHeaderSection
        var item_index = 0
        var sectionItemCount = 0

        mSections.clear()
        dataFilteredItems.clear()

        // With no keyword, sections come from a clone of mBackupSections, so the backup copy is
        // not altered by later filtering.
        if (keyWordFilter.isEmpty()) {
            mSections = mBackupSections.clone()
            dataFilteredItems.addAll(dataList)

        }else {

            val cateName = HashSet<String>()

            for (sponsor in dataList) {
                // A null name becomes an empty string, which cannot contain a non-empty keyword,
                // so nameless sponsors never match.
                val term = sponsor.name?.toLowerCase() ?: ""
                if (term.contains(keyWordFilter)) {
                    dataFilteredItems.add(sponsor)

                    // Sponsors with no category are grouped under "Others".
                    var cate = sponsor.category ?: "Others"

                    if (cateName.add(cate)) {
                        // a section starts at the index of its first filtered item
                        section = SponsorHeaderSection(item_index, cate, 1)
                        section.imageUrl = sponsor.sponsorCategory?.image
                        // Each earlier header shifts rows down by one. Example: matches X0, X1
                        // (category X) and Y2 (category Y) give X firstPosition 0,
                        // sectionedPosition 0, and Y firstPosition 2, sectionedPosition 2 + 1 = 3.
                        section.sectionedPosition = section.firstPosition + sectionIndex

                        mSections.append(section.sectionedPosition, section)

                        //save our last "first" header.
                        lastSection = section
                        sectionIndex++
                        sectionItemCount = 1

                    } else {
                        // A repeated category adds to the count of the most recently created
                        // section. For X0, X1 that gives count 2.
                        sectionItemCount++
                        lastSection?.count = sectionItemCount
                    }


                    item_index++
                }

            }

        }
        // Runs for both branches, so the base adapter always receives the list that matches
        // mSections.
        mBaseAdapter.addFilterItems(dataFilteredItems)

    }

    class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var title: TextView = view.findViewById(R.id.text_section_name) as AppCompatTextView
        private val imgSponsorCategory: ImageView = view.findViewById(R.id.img_sponsor_badge) as AppCompatImageView

        /**
         * Loads the category image as a bitmap resized to 40 pixels and fitted inside the badge
         * view.
         */
        fun onBindThumbnail(context: Context, imageUrl: String?) {
            Glide.with(context)
                    .asBitmap()
                    .load(imageUrl)
                    .apply(RequestOptions().override(40).centerInside())
                    .into(imgSponsorCategory)
        }

    }
}
