/*
 * Shows leads grouped under section headers, wrapping a lead list adapter whose item views it
 * reuses. onCreateViewHolder and onBindViewHolder split each position between header rows, built
 * and bound here, and lead rows, passed to the wrapped adapter after the position or view type is
 * mapped. filter rebuilds the shared section table from the wrapped adapter's backup list, giving
 * each header a title drawn from the current sortBy choice, and then hands the matching leads back
 * to the wrapped adapter.
 */
package com.dalnobex.event.ui.leads.list.adapter

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.leads.LeadDetail
import com.dalnobex.event.helper.recyclerview.section.BaseSectionRecyclerViewAdapter

import java.util.Locale

class LeadSectionAdapter(context: Context, leadListAdapter: LeadListAdapter) :
    BaseSectionRecyclerViewAdapter<LeadHeaderSection, LeadDetail, RecyclerView.ViewHolder>(context, leadListAdapter) {
  /**
   * Read once at construction and used as both top and bottom margin of every header view.
   */
  private val dimensionPixelSize: Int = mContext.resources.getDimensionPixelSize(R.dimen.section_mgn_tp_btm)
  /**
   * Holds a sort menu id; any value other than the three ids handled in filter, including the
   * initial 0, gives every matching lead an empty section title.
   */
  var sortBy: Int = 0

  class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var title: TextView = view.findViewById<AppCompatTextView>(R.id.text_section_title)
  }

  override fun onCreateViewHolder(parent: ViewGroup, typeView: Int): RecyclerView.ViewHolder {
    // View type 0 is a section header; item view types are shifted up by one.
    return if (typeView == 0) {
      val view = LayoutInflater.from(mContext).inflate(R.layout.lead_section_item_view, parent, false)
      val params = view.layoutParams as RecyclerView.LayoutParams
      params.setMargins(0, dimensionPixelSize, 0, dimensionPixelSize)
      SectionViewHolder(view)
    } else mBaseAdapter.onCreateViewHolder(parent, typeView - 1)
  }

  /**
   * Header positions take their title from the section stored under that position; every other
   * position is mapped by getSectionedPosition before the wrapped adapter binds it.
   */
  override fun onBindViewHolder(sectionViewHolder: RecyclerView.ViewHolder, position: Int) {
    if (isSectionHeaderPosition(position)) {
      (sectionViewHolder as SectionViewHolder).title.text = mSections[position].title
    } else {
      mBaseAdapter.onBindViewHolder(sectionViewHolder, getSectionedPosition(position))
    }
  }

  /**
   * An empty keyword restores the backed-up sections and the full list. Otherwise sections are
   * built in one pass over the leads whose name contains the keyword, ignoring case, and each
   * section records its first lead's index among the matches.
   */
  fun filter(keyword: String) {
    val filter = keyword.toLowerCase(Locale.getDefault())
    val leadDetails = mBaseAdapter.backupList
    val filteredLeadDetails = ArrayList<LeadDetail>()
    val sectionTitles = HashSet<String>()
    var sectionItemCount = 0
    var relativePosition = 0
    var sectionCount = 0
    var lastSection: LeadHeaderSection? = null

    mBaseAdapter.setFilterKeyword(filter.toLowerCase(Locale.getDefault()))
    mSections.clear()
    filteredLeadDetails.clear()

    if (filter.isEmpty()) {
      mSections = mBackupSections.clone()
      filteredLeadDetails.addAll(leadDetails)
    } else {
      for (leadDetail in leadDetails) {
        // A lead with a null name never matches.
        if (leadDetail.name?.toLowerCase()?.contains(filter) == true) {
          filteredLeadDetails.add(leadDetail)
          val sectionTitle = when (sortBy) {
            // The name holds the non-empty keyword, so it has at least one character to take.
            R.id.sort_by_alphabet -> leadDetail.name?.substring(0, 1)?.toUpperCase()
            R.id.sort_by_date -> {
              if (leadDetail.updatedDate.isNullOrEmpty()) {
                leadDetail.createdDate
              } else {
                leadDetail.updatedDate
              }
            }
            R.id.sort_by_user -> leadDetail.createdBy
            else -> ""
          } ?: ""
          // A title not seen before opens a new section; otherwise the current section grows.
          if (sectionTitles.add(sectionTitle)) {
            val section = LeadHeaderSection(relativePosition, sectionTitle, 1)
            // Each header before this one takes a row, so its list position is the lead index plus
            // the sections already made, e.g. section A with two leads sits at 0 (leads at 1 and
            // 2) and section B starts at lead 2, giving 2 + 1 = 3.
            section.sectionedPosition = section.firstPosition + sectionCount
            mSections.append(section.sectionedPosition, section)
            lastSection = section
            sectionCount++
            sectionItemCount = 1
          } else {
            sectionItemCount++
            lastSection?.apply {
              count = sectionItemCount
            }
          }
          relativePosition++
        }
      }
    }

    mBaseAdapter.addFilterItems(filteredLeadDetails)
  }
}
