/*
 * Shows a list of sessions where each row is either a regular session, which embeds its own nested
 * list of lectures, or a break, which shows only a title and a time range. The row kind comes from
 * breakSession, and onCreateViewHolder and onBindViewHolder both follow the view type that
 * getItemViewType returns. filter() narrows the full data to sessions that have at least one
 * lecture whose name contains the keyword, and it stores those matches on each session. While a
 * filter is active, binding reads the stored matches and hides break rows. Taps on a session row
 * pass from the holder to onViewClick, which hands the item to the optional listener.
 */
package com.dalnobex.event.ui.session.list.adapter

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.custom.IconInfoView
import com.dalnobex.event.dao.model.session.LectureDetail
import com.dalnobex.event.dao.model.session.SessionDetail
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.utils.DrawableUtil

import java.util.Locale

/**
 * The context goes to the base adapter. onRecyclerViewClickListener may be null, and then session
 * clicks are dropped. onItemLectureClickListener is passed to every nested lecture adapter.
 */
class SessionListAdapter(context: Context,
                         private val onRecyclerViewClickListener: OnRecyclerViewClickListener?,
                         private val onItemLectureClickListener: OnRecyclerViewClickListener) :
        BaseRecyclerViewAdapter<SessionDetail, RecyclerView.ViewHolder>(context), OnViewClickListener {

    /**
     * Copied into each nested LectureListAdapter at bind time, so a change only reaches rows bound
     * afterwards.
     */
    var agendaEnabled: Boolean = true

    // 0 = regular session, 1 = break
    override fun getItemViewType(position: Int): Int {
        val sessionDetail = getItem(position)
        // Any non-zero breakSession counts as a break, e.g. 1 and 2 both give view type 1.
        return when (sessionDetail.breakSession == 0) {
            true -> 0
            else -> 1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only type 0 inflates the session layout, and every other type gets the break layout,
        // which matches getItemViewType. Both holders receive this adapter as their click target.
        return if (viewType != 0) {
            val view = LayoutInflater.from(context).inflate(R.layout.session_break_item_view, parent, false)
            BreakViewHolder(view, this)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.session_item_view, parent, false)
            SessionViewHolder(view, this)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val sessionDetail = getItem(position)
        // Dispatch goes by holder class, so a holder of any other class is left unbound.
        if (viewHolder is BreakViewHolder) {
            onBindBreakViewHolder(viewHolder, sessionDetail)
        } else if (viewHolder is SessionViewHolder) {
            onBindSessionViewHolder(viewHolder, sessionDetail)
        }
    }

    private fun onBindSessionViewHolder(viewHolder: SessionViewHolder, sessionDetail: SessionDetail) {
        viewHolder.textTitle.text = sessionDetail.name
        // String.format writes a null startUIDate as the text null.
        viewHolder.mInfoDate.setInfoText(String.format("%s", sessionDetail.startUIDate))
        viewHolder.mInfoTime.setInfoText(String.format("%s - %s", sessionDetail.startUITime, sessionDetail.endUITime))

        // With a filter active, the row shows only the lectures that filter() matched for this
        // session, not all of its lectures.
        val lectures = when (filter.isNullOrEmpty()) {
            true -> sessionDetail.lectures
            else -> sessionDetail.filteredLectures
        }
        // A new LectureListAdapter is built on every bind, so a recycled holder never keeps
        // lecture rows from the session it showed before.
        if (lectures != null) {
            val context = context
            val layoutManager = LinearLayoutManager(context)
            viewHolder.rvLecture.layoutManager = layoutManager
            viewHolder.rvLecture.setHasFixedSize(true)
            val adapter = LectureListAdapter(context, onItemLectureClickListener)
            adapter.agendaEnabled = agendaEnabled
            adapter.primaryColor = mPrimaryColor
            adapter.filterKeyword = filter
            adapter.addItems(lectures)
            adapter.sortBy = sortBy
            viewHolder.rvLecture.adapter = adapter
        } else {
            // Removing the adapter keeps a recycled holder from showing the previous session's
            // lectures.
            viewHolder.rvLecture.adapter = null
        }
    }

    private fun onBindBreakViewHolder(viewHolder: BreakViewHolder, sessionDetail: SessionDetail) {
        // breaks are hidden while a filter is active
        viewHolder.itemView.visibility = when (filter.isNullOrEmpty()) {
            true -> View.VISIBLE
            else -> View.GONE
        }
        val heading = sessionDetail.heading
        // For example, name Coffee with heading Hall A gives two lines, Coffee and then Hall A. A
        // null or empty heading gives just the name.
        val text = when (heading.isNullOrEmpty()) {
            true -> sessionDetail.name
            else -> sessionDetail.name + "\n" + heading
        }
        viewHolder.textTitle.text = text
        viewHolder.mInfoTime.text = String.format("%s - %s", sessionDetail.startUITime, sessionDetail.endUITime)
    }

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // Does nothing when no listener was supplied.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    /**
     * Works from backupList each time, so every call filters the full data rather than the
     * previous result.
     */
    fun filter(keyword: String) {
        val lowerCaseKeyword = keyword.toLowerCase(Locale.getDefault())
        val backupList = backupList
        val sessionList = ArrayList<SessionDetail>()

        filterKeyword = lowerCaseKeyword
        sessionList.clear()

        // An empty keyword restores every session, breaks included.
        if (lowerCaseKeyword.isEmpty()) {
            sessionList.addAll(backupList)
        } else {
            // A session stays only if one of its lecture names contains the keyword. For example,
            // implant keeps a session with a lecture named Dental Implants and drops a break that
            // has no lectures.
            for (sessionDetail in backupList) {
                val lectureList = ArrayList<LectureDetail>()
                val lectureDetails = sessionDetail.lectures

                lectureDetails?.forEach {
                    // A lecture with no name becomes an empty string, which never contains a
                    // non-empty keyword.
                    val lowerCase = it.name?.toLowerCase() ?: ""
                    if (lowerCase.contains(lowerCaseKeyword)) {
                        lectureList.add(it)
                    }
                }

                // Written onto the shared SessionDetail even when the list is empty, so it
                // replaces the matches from any earlier keyword.
                sessionDetail.filteredLectures = lectureList
                if (lectureList.isNotEmpty()) sessionList.add(sessionDetail)
            }
        }
        addFilterItems(sessionList)
    }

    /**
     * Looks up its views once at creation and sets up click handling and the lecture divider
     * there, so a bind only fills in data.
     */
    class SessionViewHolder(view: View, private val onViewClickListener: OnViewClickListener?) :
            RecyclerView.ViewHolder(view) {
        var textTitle: TextView = view.findViewById(com.dalnobex.aeedccairo122019.R.id.text_title)
        var mInfoDate: IconInfoView = view.findViewById(com.dalnobex.aeedccairo122019.R.id.info_date)
        var mInfoTime: IconInfoView = view.findViewById(com.dalnobex.aeedccairo122019.R.id.info_time)
        var rvLecture: RecyclerView = view.findViewById(com.dalnobex.aeedccairo122019.R.id.rv_lecture)

        init {
            // Only taps on the session_item_view container reach onItemClick.
            view.findViewById<ConstraintLayout>(R.id.session_item_view)
                    .setOnClickListener { view1 -> onItemClick(view1) }

            // The divider is added once per holder. Adding it during bind would stack another
            // divider on every rebind.
            val dividerItemDecoration = DividerItemDecoration(itemView.context, LinearLayoutManager.VERTICAL)
            val drawable = ContextCompat.getDrawable(itemView.context, R.drawable.simple_divider_line)
            // The grey-tinted drawable is used only when applyDrawableColor returns non-null;
            // otherwise the decoration keeps its default divider.
            DrawableUtil.applyDrawableColor(drawable, ContextCompat.getColor(itemView.context, R.color.md_grey_200))?.let {
                dividerItemDecoration.setDrawable(it)
            }
            rvLecture.addItemDecoration(dividerItemDecoration)
        }

        fun onItemClick(view: View) {
            val position = adapterPosition
            // NO_POSITION means the item was removed or the data changed before layout, so the
            // click is dropped rather than reporting a stale index.
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            onViewClickListener?.onViewClick(itemView as ViewGroup?, view, position)
        }
    }

    /**
     * Holds the break row's title and its time range, which here is a plain TextView.
     */
    class BreakViewHolder(view: View, private val onViewClickListener: OnViewClickListener?) :
            RecyclerView.ViewHolder(view) {
        var textTitle: TextView = view.findViewById(com.dalnobex.aeedccairo122019.R.id.text_title)
        var mInfoTime: TextView = view.findViewById(com.dalnobex.aeedccairo122019.R.id.text_date_time)

        fun onItemClick(view: View) {
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            onViewClickListener?.onViewClick(itemView as ViewGroup?, view, position)
        }
    }
}
