/*
 * Lists one day's lectures with name, session, course, location and time, and filters them by
 * keyword. Each LectureViewHolder reports taps on its item view back to this adapter through
 * onViewClick. onViewClick looks up the LectureDetail at that position and hands it to the
 * optional listener. filter rebuilds the shown list from backupList.
 */
package com.dalnobex.event.ui.agenda

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.RecyclerView.ViewHolder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.custom.IconInfoView
import com.dalnobex.event.dao.model.session.LectureDetail
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener

import java.util.ArrayList
import java.util.Locale

class AgendaSubListAdapter(
  context: Context,
  private val onRecyclerViewClickListener: OnRecyclerViewClickListener?
) : BaseRecyclerViewAdapter<LectureDetail, ViewHolder>(context),
  OnViewClickListener {

  override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
    // will be called from LectureViewHolder
    onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = LayoutInflater.from(context)
      .inflate(R.layout.agenda_sub_item_view, parent, false)
    return LectureViewHolder(view, this, mPrimaryColor)
  }

  override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
    val holder = viewHolder as LectureViewHolder
    val item = getItem(position)
    holder.textLtName.text = item.name
    // Binding needs sessionDetail, its itemDetail and sessionLocation to be non-null; any null
    // here throws NullPointerException.
    holder.mInfoSession.setInfoText(item.sessionDetail!!.name)
    val course = item.sessionDetail!!.itemDetail!!.name
    // A null or empty course name hides the course row instead of showing a blank one.
    holder.mInfoCourse.visibility = if (TextUtils.isEmpty(course)) View.GONE else View.VISIBLE
    holder.mInfoCourse.setInfoText(course)
    // A null or empty location name is shown as "Others".
    holder.mInfoLocation.setInfoText(
        if (TextUtils.isEmpty(item.sessionLocation!!.name)) "Others" else item.sessionLocation!!.name
    )
    holder.mInfoTime.setInfoText(
        String.format("%s - %s", item.startUITime, item.endUITime)
    )
  }

  fun filter(keyword: String) {
    // ignore cases
    val key: String = keyword.toLowerCase(Locale.getDefault())
    // Each call filters from backupList, not from the list currently shown, so a new keyword
    // searches the full set.
    val backups = backupList
    val filterItems: MutableList<LectureDetail> = ArrayList()
    setFilterKeyword(key)
    filterItems.clear()
    // An empty keyword restores every backed-up item. Otherwise an item stays when its lowercased
    // name contains the key, so "bio" keeps "Intro to Biology".
    if (key.isEmpty()) {
      filterItems.addAll(backups)
    } else {
      for (item in backups) {
        // case insensitive search
        val value = item.name!!.toLowerCase()
        if (value.contains(key)) {
          filterItems.add(item)
        }
      }
    }
    addFilterItems(filterItems)
  }

  class LectureViewHolder(
    view: View,
    private val onViewClickListener: OnViewClickListener?,
    primaryColor: Int
  ) : ViewHolder(view) {

    var textLtName: TextView
    var mInfoCourse: IconInfoView
    var mInfoSession: IconInfoView
    var mInfoLocation: IconInfoView
    var mInfoTime: IconInfoView

    fun onItemClick(view: View) {
      // NO_POSITION means the holder is no longer bound to an adapter item, for example during a
      // removal, so the tap is ignored.
      val position = adapterPosition
      if (position == RecyclerView.NO_POSITION) {
        return
      }

      // call onViewClickListener method
      onViewClickListener?.onViewClick(itemView as ViewGroup, view, position)
    }

    init {
      textLtName = view.findViewById(R.id.text_lecture_name)
      mInfoCourse = view.findViewById(R.id.info_course)
      mInfoSession = view.findViewById(R.id.info_session)
      mInfoLocation = view.findViewById(R.id.info_location)
      mInfoTime = view.findViewById(R.id.info_time)
      view.findViewById<View>(R.id.view_bar)
        .setBackgroundColor(primaryColor)
      // The whole item layout is the tap target, and onItemClick turns it into an adapter
      // position.
      view.findViewById<ConstraintLayout>(R.id.item_view)
        .setOnClickListener { v -> onItemClick(v) }
    }
  }
}
