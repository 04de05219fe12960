/*
 * Shows agenda days as rows, and each row carries its own nested list of lectures. Each row holder
 * builds an AgendaSubListAdapter for its inner RecyclerView, tinted with the adapter's primary
 * color. Lecture taps go through that inner adapter to onItemLectureClickListener. onViewClick
 * maps a row position back to its AgendaGroup for the optional row listener.
 */
package com.dalnobex.event.ui.agenda

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.RecyclerView.ViewHolder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener

class AgendaListAdapter(
  context: Context,
  private val onRecyclerViewClickListener: OnRecyclerViewClickListener?,
  private val onItemLectureClickListener: OnRecyclerViewClickListener
) : BaseRecyclerViewAdapter<AgendaGroup, ViewHolder>(context),
  OnViewClickListener {

  /**
   * Looks up the AgendaGroup at the position and forwards it; with no row listener the call does
   * nothing.
   */
  override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
    onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = LayoutInflater.from(context)
      .inflate(R.layout.agenda_item_view, parent, false)
    // The holder receives this adapter as its click receiver, plus the lecture listener, which it
    // passes on to the inner adapter it builds.
    return MyAgendaViewHolder(view, this, onItemLectureClickListener, mPrimaryColor)
  }

  override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
    // The cast holds because onCreateViewHolder only ever creates MyAgendaViewHolder.
    val holder = viewHolder as MyAgendaViewHolder
    val item = getItem(position)
    holder.textDay.text = item.day
    holder.textMonth.text = item.month
    holder.textYear.text = item.year

    // The lectureDetails getter replaces null with an empty list, so this block runs on every bind
    // and hands the day's lectures to the inner adapter.
    item.lectureDetails?.let {
      holder.mLectureListAdapter.addItems(it)
    }
  }

  class MyAgendaViewHolder(
    view: View,
    private val onViewClickListener: OnViewClickListener,
    onLectureItemClickListener: OnRecyclerViewClickListener?,
    mPrimaryColor: Int
  ) : ViewHolder(view) {

    var rvLecture: RecyclerView
    var textDay: TextView
    var textMonth: TextView
    var textYear: TextView
    private var dayMonth: ViewGroup
    var mLectureListAdapter: AgendaSubListAdapter

    init {
      rvLecture = view.findViewById(R.id.rv_lecture)
      textDay = view.findViewById(R.id.text_day)
      textMonth = view.findViewById(R.id.text_month)
      textYear = view.findViewById(R.id.text_year)
      dayMonth = view.findViewById(R.id.day_month)
      // The date block uses the same primary color that the inner adapter uses for its lecture
      // bars.
      dayMonth.setBackgroundColor(mPrimaryColor)
      // Tells RecyclerView that item changes do not change its own size, so it can skip measuring
      // itself again.
      rvLecture.setHasFixedSize(true)

      mLectureListAdapter =
          AgendaSubListAdapter(view.context, onLectureItemClickListener)
      mLectureListAdapter.setPrimaryColor(mPrimaryColor)
      rvLecture.adapter = mLectureListAdapter
    }
  }
}
