/*
 * Shows voting subjects in a RecyclerView and narrows them by a text query. Row taps go from each
 * VoteVH to this adapter, which acts as their OnViewClickListener, and then on to
 * recyclerViewClickListener along with the item at that position. filterList rebuilds list from
 * backupList, so backupList must already hold the subjects before filtering. Each bind sets a
 * row's status label and action button from the subject's votingStatus.
 */
package com.dalnobex.event.ui.voting.subject

import android.content.Context
import android.support.annotation.ColorInt
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.voting.VotingSubject
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewHolder
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.utils.DrawableUtil
import com.dalnobex.event.utils.onBindThumbnailImage

import java.util.Locale

class SubjectListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener)
    : BaseRecyclerViewAdapter<VotingSubject, SubjectListAdapter.VoteVH>(context, onRecyclerViewClickListener)
        , OnViewClickListener {

    /**
     * Passes the tapped item, parent, view and position on to the screen's listener, if one is
     * set.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VoteVH {
        return VoteVH(inflater.inflate(R.layout.subject_item_view_2, parent, false), mPrimaryColor, this)
    }

    override fun onBindViewHolder(viewHolder: VoteVH, position: Int) {
        viewHolder.onBindView(getItem(position), position)
    }

    /**
     * The query is lowercased and stripped of surrounding whitespace and control characters. For
     * example, "  Budget " becomes "budget", which matches a subject named "Annual Budget Vote".
     * An empty result restores every entry of backupList.
     */
    fun filterList(s: String) {
        val fText = s.toLowerCase(Locale.getDefault()).trim { it <= ' ' }
        filter = fText
        list.clear()
        if (fText.isEmpty()) {
            list.addAll(backupList)
        } else {
            // The match is a substring test on the lowercased name. Subjects with a null name
            // never match a non-empty query.
            backupList.forEach { subject ->
                if (subject.name?.toLowerCase()?.contains(fText) == true) {
                    list.add(subject)
                }
            }
        }
        // The whole list may change, so every row is refreshed.
        notifyDataSetChanged()
    }

    /**
     * Binds one subject row. Button labels and the green colour are resolved once when the holder
     * is built, then reused on each bind.
     */
    class VoteVH(view: View, primaryColor: Int, onViewClickListener: OnViewClickListener?)
        : BaseRecyclerViewHolder<VotingSubject>(view, onViewClickListener) {

        private val actionViewResults: String = view.context.getString(R.string.action_view_results)
        private val actionVoteNow: String = view.context.getString(R.string.action_vote_now)
        @ColorInt
        private val gColor = ContextCompat.getColor(view.context, R.color.md_green_500)

        private val imgSubject: ImageView = view.findViewById(R.id.img_subject)
        private val textTitle: TextView = view.findViewById(R.id.text_title)
        private val textStatus: TextView = view.findViewById(R.id.text_status)
        private val textDesc: TextView = view.findViewById(R.id.text_description)
        private val btnAction: AppCompatTextView

        init {
            // The whole row layout is the click target and reports through onClickPerform.
            view.findViewById<ConstraintLayout>(R.id.voting_item_view).setOnClickListener { onClickPerform(it) }
            btnAction = view.findViewById(R.id.text_action)
            btnAction.background = DrawableUtil.getShapeDrawable(12f, gColor)
        }

        override fun onBindView(item: VotingSubject, position: Int) {
            textTitle.text = item.name
            textDesc.text = item.description
            val image = item.image
            onBindThumbnailImage(imgSubject, image, RequestOptions().placeholder(ContextCompat.getDrawable(itemView.context, R.drawable.voting_place_holder)))
            // Only these three exact status strings are handled. Any other value changes neither
            // textStatus nor btnAction.
            if ("Closed" == item.votingStatus) {
                updateClosedStatus()
            } else if ("Not started" == item.votingStatus) {
                updateNotStartedStatus()
            } else if ("In progress" == item.votingStatus) {
                updateInProgressStatus()
            }
        }

        private fun updateNotStartedStatus() {
            textStatus.text = "Poll Not Started"
            // INVISIBLE keeps the button's space, so rows keep the same layout whatever their
            // status.
            btnAction.visibility = View.INVISIBLE
            btnAction.text = null
        }

        private fun updateInProgressStatus() {
            textStatus.text = "Poll Started"
            btnAction.text = actionVoteNow
            btnAction.visibility = View.VISIBLE
        }

        private fun updateClosedStatus() {
            textStatus.text = "Poll Closed"
            btnAction.text = actionViewResults
            btnAction.visibility = View.VISIBLE
        }
    }

}
