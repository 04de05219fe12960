/*
 * Shows a speaker's lectures as rows with the lecture name, course, session, date and time range,
 * location and an agenda icon, and filters them by lecture name. The view holder caches its views
 * and sends row and agenda-icon clicks back to this adapter through OnViewClickListener. It first
 * checks the adapter position and maps it through the inherited section listener when there is
 * one. The adapter then hands the item at that position to the inherited recycler click listener.
 * filter rebuilds the shown list from the inherited backupList and passes it to addFilterItems.
 */
package com.dalnobex.event.ui.speaker.detail

import android.content.Context
import android.content.res.ColorStateList
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.custom.IconInfoView
import com.dalnobex.event.dao.model.session.LectureSpeaker
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.helper.recyclerview.section.ISectionPosition
import com.dalnobex.event.ui.base.BaseActivity

import java.util.ArrayList
import java.util.Locale

class SpeakerLectureListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener) :
        BaseRecyclerViewAdapter<LectureSpeaker, RecyclerView.ViewHolder>(context, onRecyclerViewClickListener), OnViewClickListener {

    /**
     * The holder gets this adapter as its click target, plus the inherited section listener and
     * primary colour, which it uses to map positions and tint icons.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.sp_lt_item_view, parent, false)
        return SpLtViewHolder(itemView, this, sectionListener, mPrimaryColor)
    }

    /**
     * Each item must have lectureDetail, sessionDetail, itemDetail, sessionLocation and
     * registrationLecture set, because they are read with !!.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        viewHolder as SpLtViewHolder
        val lectureSpeaker = getItem(position)
        viewHolder.textLtName.text = lectureSpeaker.lectureDetail!!.name

        val eventLecture = lectureSpeaker.lectureDetail!!
        val itemDetail = eventLecture.sessionDetail!!.itemDetail
        val courseName = itemDetail!!.name
        // TextUtils.isEmpty is true for both null and empty text, so the course row is hidden in
        // either case.
        viewHolder.mInfoCourse.visibility = if (TextUtils.isEmpty(courseName)) View.GONE else View.VISIBLE
        viewHolder.mInfoCourse.setInfoText(courseName)

        val sessionDetail = eventLecture.sessionDetail
        viewHolder.mInfoSession.setInfoText(sessionDetail!!.name)

        val startDate = eventLecture.startUIDate
        val startTime = eventLecture.startUITime
        val endTime = eventLecture.endUITime
        // With start date D, start time T1 and end time T2, the line reads "D, T1 - T2"; the end
        // date is never shown here.
        val dateTime = String.format("%s, %s - %s", startDate, startTime, endTime)
        viewHolder.mInfoDate.setInfoText(dateTime)

        val sessionLocation = eventLecture.sessionLocation
        val loc = sessionLocation!!.name
        // A null or empty location name is shown as "Others".
        val isOthers = TextUtils.isEmpty(loc)
        viewHolder.mInfoLocation.setInfoText(if (isOthers) "Others" else loc)

        // The icon is visible only when addToAgenda is exactly 1; null or any other value hides
        // it.
        viewHolder.mImgAgenda.visibility = if (eventLecture.addToAgenda != null && eventLecture.addToAgenda == 1) View.VISIBLE else View.GONE
        // A registration status of 1 shows the "added" drawable, and any other status shows the
        // "add" drawable.
        val isAdded = eventLecture.registrationLecture!!.status == 1
        viewHolder.mImgAgenda.setImageDrawable(
                if (isAdded) ContextCompat.getDrawable(context, R.drawable.ic_added_agenda_svg)
                else ContextCompat.getDrawable(context, R.drawable.ic_add_agenda_svg))
    }

    /**
     * The position comes from SpLtViewHolder.onItemClick and is the sectioned position whenever a
     * section listener is present.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    /**
     * Binds row views once, in the constructor, and tints the arrow and agenda icons with the
     * given colour.
     */
    class SpLtViewHolder(
            view: View,
            private val onViewClickListener: OnViewClickListener?,
            private val sectionListener: ISectionPosition?,
            mTintColor: Int
    ) : RecyclerView.ViewHolder(view) {

        var textLtName: TextView = view.findViewById(R.id.text_lecture_name)
        var mInfoCourse: IconInfoView = view.findViewById(R.id.info_course)
        lateinit var mInfoSession: IconInfoView
        lateinit var mInfoDate: IconInfoView
        lateinit var mInfoLocation: IconInfoView
        private lateinit var mImgArrow: ImageView
        lateinit var mImgAgenda: ImageView

        init {
            mInfoSession = view.findViewById(R.id.info_session)
            mInfoDate = view.findViewById(R.id.info_date)
            mInfoLocation = view.findViewById(R.id.info_location)
            mImgArrow = view.findViewById(R.id.img_arrow)
            mImgAgenda = view.findViewById(R.id.img_agenda)

            val itemView: ConstraintLayout = view.findViewById(R.id.item_view)
            // The row and the agenda icon share one click path; the clicked view is passed along
            // so the listener can tell which one was tapped.
            itemView.setOnClickListener { onItemClick(it) }
            mImgAgenda.setOnClickListener { onItemClick(it) }

            ImageViewCompat.setImageTintList(mImgArrow, ColorStateList.valueOf(mTintColor))
            ImageViewCompat.setImageTintList(mImgAgenda, ColorStateList.valueOf(mTintColor))
        }

        /**
         * Drops the click when the holder has no adapter position, for example during a removal
         * animation. With a section listener, the position is converted, and a failed conversion
         * shows a toast instead of dispatching. The toast needs the view's context to be a
         * BaseActivity.
         */
        internal fun onItemClick(view: View) {
            val adapterPosition = adapterPosition
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return
            }
            if (sectionListener != null) {
                val sectionedPosition = sectionListener.getSectionedPosition(adapterPosition)
                if (sectionedPosition == RecyclerView.NO_POSITION) {
                    (view.context as BaseActivity).showToastMessage("Failed to find position")
                    return
                }
                onViewClickListener?.onViewClick(itemView as ViewGroup, view, sectionedPosition)
            } else {
                onViewClickListener?.onViewClick(itemView as ViewGroup, view, adapterPosition)
            }
        }
    }

    /**
     * Lowercases the keyword with the default locale and stores it in filterKeyword. An empty
     * keyword restores every backup item. Otherwise it keeps items whose lowercased lecture name
     * contains the keyword, so "Intro" matches "Introduction". Items with a null name become ""
     * and never match a non-empty keyword.
     */
    fun filter(keyword: String) {
        val key = keyword.toLowerCase(Locale.getDefault())
        val supportDatas = backupList
        val filteredList = ArrayList<LectureSpeaker>()
        filterKeyword = key
        filteredList.clear()
        if (key.isEmpty()) {
            filteredList.addAll(supportDatas)
        } else {
            for (s in supportDatas) {
                val keyText = s.lectureDetail?.name?.toLowerCase() ?: ""
                if (keyText.contains(key)) {
                    filteredList.add(s)
                }
            }
        }
        addFilterItems(filteredList)
    }
}
