/*
 * Presents lectures as a sectioned list: a header row goes before each group of lectures that
 * share a start time, and every other row is handed to the wrapped lecture adapter. View type 0
 * and the positions stored in mSections belong to headers. Other view types are shifted down by
 * one, and other positions go through getSectionedPosition before they are passed on. filter
 * rebuilds mSections and the lecture adapter's items together from that adapter's backup list, so
 * headers and rows stay in step; an empty keyword restores the backup sections.
 */
package com.dalnobex.event.ui.session.list.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.custom.IconInfoView
import com.dalnobex.event.dao.model.session.LectureDetail
import com.dalnobex.event.helper.recyclerview.section.BaseSectionRecyclerViewAdapter

import java.util.Locale

class SessionSectionAdapter(context: Context, lectureListAdapter: LectureListAdapter) :
    BaseSectionRecyclerViewAdapter<SessionSection, LectureDetail, RecyclerView.ViewHolder>(context, lectureListAdapter) {

    // View type 0 is the section header; the base adapter's types are shifted by one
    override fun onCreateViewHolder(parent: ViewGroup, typeView: Int) = when (typeView) {
        0 -> {
            val viewHolder = LayoutInflater.from(mContext)
                    .inflate(R.layout.session_section_item_view, parent, false)
            SectionViewHolder(viewHolder)
        }
        else -> mBaseAdapter.onCreateViewHolder(parent, typeView - 1)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when {
            isSectionHeaderPosition(position) -> {
                (viewHolder as SectionViewHolder).apply {
                    // mSections is keyed by sectioned position, so the header is looked up with
                    // the adapter position itself.
                    val sectionHeaderItem = mSections[position]
                    title.text = sectionHeaderItem.title
                    mInfoDate.setInfoText(String.format("%s", sectionHeaderItem.startUIDate))
                    mInfoTime.setInfoText(String.format("%s - %s", sectionHeaderItem.startUITime, sectionHeaderItem.endUITime))
                }
            }
            else -> mBaseAdapter.onBindViewHolder(viewHolder,
                    getSectionedPosition(position))
        }
    }

    // Rebuilds the sections and items for lectures whose name contains the keyword
    fun filter(keyword: String) {
        val validQuery = keyword.toLowerCase(Locale.getDefault())
        val tempListData = mBaseAdapter.getBackupList()

        val newItems = ArrayList<LectureDetail>()
        val filterKeyword = validQuery.toLowerCase(Locale.getDefault())
        mBaseAdapter.setFilterKeyword(filterKeyword)

        // Headers are cleared before either branch, so entries from an earlier filter never carry
        // over.
        mSections.clear()
        newItems.clear()
        if (filterKeyword.isEmpty()) {
            // A copy of the backup sections is used, so appends made by a later non-empty filter
            // leave the backup untouched.
            mSections = mBackupSections.clone()
            newItems.addAll(tempListData)
        } else {
            var section = 0
            var position = 0
            var distinctCheck = HashSet<String>() // check section

            for (index in tempListData.indices) {
                val item = tempListData[index]
                // A lecture with a null name throws here, and one with a null starttime throws two
                // lines below.
                val lowerName = item.name!!.toLowerCase()
                if (lowerName.contains(filterKeyword)) {
                    newItems.add(item)
                    val startTime = item.starttime!!
                    // Only the first matching lecture for each start time gets a header; a later
                    // lecture whose time was already seen gets no new header, even if other times
                    // came between.
                    if (distinctCheck.add(startTime)) {
                        val headerItem = SessionSection(section, startTime)
                        // position counts the headers already added, so each header is pushed down
                        // by the rows the earlier headers take up; section counts the matched
                        // lectures before this one, so matches at 9:00, 9:00 and 10:00 create
                        // headers with section 0 and 2.
                        headerItem.sectionedPosition = headerItem.firstPosition + position
                        mSections.append(headerItem.sectionedPosition, headerItem)
                        position++
                    }
                    section++
                }
            }
        }
        // The matched lectures are handed over only after all headers are built, in the same order
        // the headers were counted against.
        mBaseAdapter.addFilterItems(newItems)
    }

    /**
     * Holds the title and the date and time info views of one header row.
     */
    class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title: TextView = view.findViewById(R.id.text_section_title)
        var mInfoDate: IconInfoView = view.findViewById(R.id.info_date)
        var mInfoTime: IconInfoView = view.findViewById(R.id.info_time)
    }
}
