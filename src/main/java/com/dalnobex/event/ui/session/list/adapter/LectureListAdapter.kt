/*
 * Shows LectureDetail items as lecture rows, each with a name, session, course, location, date
 * range and an agenda icon. onBindViewHolder fills a row and then applies sortBy so that the field
 * the list is grouped by is hidden. filter() rebuilds the visible items from backupList by a
 * case-insensitive substring match on the name and hands them to addFilterItems. A tap on a row or
 * on its agenda icon goes to LectureViewHolder.onItemClick, which maps the position through
 * sectionListener when one is set. It then calls this adapter's onViewClick, which passes the item
 * to onRecyclerViewClickListener.
 */
package com.dalnobex.event.ui.session.list.adapter

import android.content.Context
import android.content.res.ColorStateList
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
import com.dalnobex.event.dao.model.session.LectureDetail
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.helper.recyclerview.section.ISectionPosition
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.utils.TextColorUtil

import java.util.Locale

class LectureListAdapter(context: Context, private val onRecyclerViewClickListener: OnRecyclerViewClickListener?) :
    BaseRecyclerViewAdapter<LectureDetail, RecyclerView.ViewHolder>(context), OnViewClickListener {

    /**
     * When false, the agenda icon stays hidden on every row, even where addToAgenda is 1.
     */
    var agendaEnabled: Boolean = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.lecture_item_view, parent, false)
        // The adapter passes itself as the click target, so clicks come back through onViewClick
        // below.
        return LectureViewHolder(itemView, this, sectionListener, mPrimaryColor)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        viewHolder as LectureViewHolder
        val detail = getItem(position)

        val lecture = detail.name
        viewHolder.textLtName.text = lecture

        // With no filter keyword the name is plain text; otherwise a spannable built from the
        // name, the filter and mPrimaryColor is used, falling back to plain text when that result
        // is null or empty.
        if(filter == null || filter.isNullOrEmpty()){
            viewHolder.textLtName.text = lecture
        } else {
            val string = TextColorUtil.getInstance().getSpanText(lecture, filter, mPrimaryColor)
            if (string.isNullOrEmpty()) {
                viewHolder.textLtName.text = lecture
            } else {
                viewHolder.textLtName.setText(string, TextView.BufferType.SPANNABLE)
            }
        }

        viewHolder.mInfoSession.setInfoText(detail.sessionDetail?.name)

        val courseName = detail.sessionDetail?.itemDetail?.name
        // The course row is hidden when the lecture has no course name.
        viewHolder.mInfoCourse.visibility = if (TextUtils.isEmpty(courseName)) View.GONE else View.VISIBLE
        viewHolder.mInfoCourse.setInfoText(courseName)

        val locationName = detail.sessionLocation?.name
        // Lectures with no location or an empty location name are labelled "Others".
        viewHolder.mInfoLocation.setInfoText(if (locationName.isNullOrEmpty()) "Others" else locationName)

        // Produces "D, T1 - T2" from the start date D, start time T1 and end time T2.
        viewHolder.mInfoDate.setInfoText(String.format("%s, %s - %s", detail.startUIDate, detail.startUITime, detail.endUITime))

        val visibility = if (detail.addToAgenda == 1 && agendaEnabled) View.VISIBLE else View.GONE
        viewHolder.imgAgenda.visibility = visibility

        // Status 1 on the registration shows the "added" icon; no registration or any other status
        // shows the "add" icon.
        if (detail.registrationLecture != null && detail.registrationLecture?.status == 1) {
            viewHolder.imgAgenda.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_added_agenda_svg))
        } else {
            viewHolder.imgAgenda.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_add_agenda_svg))
        }

        handleItemVisibility(viewHolder, sortBy)
        // handleItemVisibility's fallback branch makes the course row visible again, so an empty
        // course is hidden a second time here.
        if (TextUtils.isEmpty(courseName)) viewHolder.mInfoCourse.visibility = View.GONE
    }

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // The position has already been mapped by the view holder, so getItem returns the item
        // that was tapped.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    /**
     * The keyword and each name are lowercased before the match, so a keyword of "Implant" matches
     * a name of "Dental Implants". An empty keyword restores every item in backupList.
     */
    fun filter(keyword: String) {
        val k = keyword.toLowerCase(Locale.getDefault())
        val backupList = backupList
        val list = ArrayList<LectureDetail>()
        // The lowercased keyword is stored as filterKeyword before the list is rebuilt.
        filterKeyword = k

        list.clear()
        if (k.isEmpty()) {
            list.addAll(backupList)
        } else {
            for (obj in backupList) {
                // Every item in backupList needs a non-null name here, or the !! throws.
                if (obj.name!!.toLowerCase().contains(k)) {
                    list.add(obj)
                }
            }
        }
        addFilterItems(list)
    }

    // Sort types 0 and 1 show the session; sorting by location or course hides that field
    private fun handleItemVisibility(viewHolder: LectureViewHolder, sortByTypeId: Int) {
        // The session field is reset to hidden on each bind, because a recycled holder may still
        // show it from its previous item.
        viewHolder.mInfoSession.visibility = View.GONE
        when {
            sortByTypeId in 0..1 -> viewHolder.mInfoSession.visibility = View.VISIBLE
            sortByTypeId == R.id.sort_by_location -> viewHolder.mInfoLocation.visibility = View.GONE
            sortByTypeId == R.id.sort_by_course -> viewHolder.mInfoCourse.visibility = View.GONE
            else -> {
                viewHolder.mInfoLocation.visibility = View.VISIBLE
                viewHolder.mInfoCourse.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Looks up the row's views once and tints the agenda and arrow icons with mTintColor. Taps on
     * the row and on the agenda icon both go to onItemClick with the clicked view, so a listener
     * can tell the two apart.
     */
    class LectureViewHolder(itemView: View, private val onViewClickListener: OnViewClickListener?, private val sectionListener: ISectionPosition?, mTintColor: Int) : RecyclerView.ViewHolder(itemView) {

        lateinit var textLtName: TextView
        lateinit var mInfoCourse: IconInfoView
        lateinit var mInfoSession: IconInfoView
        lateinit var mInfoLocation: IconInfoView
        lateinit var mInfoDate: IconInfoView
        lateinit var imgAgenda: ImageView
        lateinit var mImgArrow: ImageView

        init {
            textLtName = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.text_lecture_name)
            mInfoCourse = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.info_course)
            mInfoSession = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.info_session)
            mInfoLocation = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.info_location)
            mInfoDate = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.info_date)
            mImgArrow = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.img_arrow)
            imgAgenda = itemView.findViewById(com.dalnobex.aeedccairo122019.R.id.img_agenda)

            imgAgenda.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    v?.let {
                        onItemClick(it)
                    }
                }

            })

            itemView.findViewById<View>(com.dalnobex.aeedccairo122019.R.id.item_view).setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    v?.let {
                        onItemClick(it)
                    }
                }

            })

            ImageViewCompat.setImageTintList(imgAgenda, ColorStateList.valueOf(mTintColor))
            ImageViewCompat.setImageTintList(mImgArrow, ColorStateList.valueOf(mTintColor))
        }

        fun onItemClick(view: View) {
            // A holder that is not bound to an adapter position returns NO_POSITION, and such a
            // tap is ignored.
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) {
                return
            }

            if (sectionListener != null) {
                // With sections, the adapter position is converted by getSectionedPosition, and a
                // result of -1 shows a toast and drops the click. This cast requires the view's
                // context to be a BaseActivity.
                val itemPosition = sectionListener.getSectionedPosition(position)
                if (itemPosition == -1) {
                    (view.context as BaseActivity).showToastMessage("Failed to find position")
                    return
                }
                // The row's root view is passed as the parent, so the layout root must be a
                // ViewGroup or this cast throws.
                onViewClickListener?.onViewClick(itemView as ViewGroup, view, itemPosition)
            } else {
                onViewClickListener?.onViewClick(itemView as ViewGroup, view, position)
            }
        }
    }
}
