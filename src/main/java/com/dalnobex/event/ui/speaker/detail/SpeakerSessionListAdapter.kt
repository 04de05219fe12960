/*
 * Shows a speaker's sessions as rows with the session name and a date and time range. A click on a
 * row container goes from the view holder to this adapter's onViewClick, which hands the item at
 * that position to the inherited recycler click listener. Positions are used as they are, with no
 * section mapping.
 */
package com.dalnobex.event.ui.speaker.detail

import android.content.Context
import android.content.res.ColorStateList
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.session.SessionSpeaker
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener

class SpeakerSessionListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener) :
        BaseRecyclerViewAdapter<SessionSpeaker, RecyclerView.ViewHolder>(context, onRecyclerViewClickListener), OnViewClickListener {

    companion object {
        private const val TAG = "SpeakerSessionListAdapter"
    }

    /**
     * Inflates with the parent's context, and the holder tints its icons with the inherited
     * primary colour.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.sp_se_item_view, parent, false)
        return SpeakerSessionVH(itemView, this, mPrimaryColor)
    }

    /**
     * When the session detail is null, the name is cleared but the date text is left unchanged, so
     * a recycled holder keeps its earlier date line.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as SpeakerSessionVH
        val session = getItem(position)
        val sessionDetail = session.getSessionDetail()
        holder.textName.text = sessionDetail?.name

        if (sessionDetail != null){
            // Same day gives "D, T1 - T2". Different days give "D1, T1 - D2, T2", where D2 is the
            // end date.
            val dateTime = if (sessionDetail.isSameDate())
                String.format("%s, %s - %s", sessionDetail.startUIDate, sessionDetail.startUITime, sessionDetail.endUITime)
            else String.format("%s, %s - %s, %s", sessionDetail.startUIDate, sessionDetail.startUITime, sessionDetail.endUIDate, sessionDetail.endUITime)
            holder.textDateTime.text = dateTime
        }
    }

    /**
     * Forwards the clicked item, parent and view to the inherited recycler click listener, if one
     * is set.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    /**
     * Only the row container is clickable; the icon and arrow are tinted with the primary colour
     * given at creation.
     */
    class SpeakerSessionVH(itemView: View, private val viewClickListener: OnViewClickListener?, mPrimaryColor: Int) :
            RecyclerView.ViewHolder(itemView) {

        private lateinit var imgIcon: ImageView
        lateinit var textName: TextView
        lateinit var textDateTime: TextView
        lateinit var imgArrow: ImageView

        init {
            imgIcon = itemView.findViewById(R.id.img_icon)
            textName = itemView.findViewById(R.id.text_name)
            textDateTime = itemView.findViewById(R.id.text_date_time)
            imgArrow = itemView.findViewById(R.id.img_arrow)

            val llItemView = itemView.findViewById<ConstraintLayout>(R.id.item_view)
            llItemView.setOnClickListener { onItemClick(it) }

            ImageViewCompat.setImageTintList(imgIcon, ColorStateList.valueOf(mPrimaryColor))
            ImageViewCompat.setImageTintList(imgArrow, ColorStateList.valueOf(mPrimaryColor))
        }

        /**
         * Ignores clicks while the adapter position is NO_POSITION; otherwise the adapter position
         * goes straight to the listener as the item index.
         */
        fun onItemClick(view: View) {
            val adapterPosition = adapterPosition
            if (adapterPosition != RecyclerView.NO_POSITION) {
                viewClickListener?.onViewClick(itemView as ViewGroup, view, adapterPosition)
            }
        }
    }
}
