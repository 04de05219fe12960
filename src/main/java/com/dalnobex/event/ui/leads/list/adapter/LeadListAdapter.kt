/*
 * Fills list rows with lead records, highlights the current search text in names, and narrows the
 * list by name or company. The adapter uses state inherited from its base class: filter rebuilds
 * list from backupList and forces a full rebind, while onBindViewHolder reads from list and uses
 * the stored filter text and sort choice. Clicks start in LeadViewHolder, may pass through the
 * section position mapper, and reach onViewClick, which looks up the lead and hands it to the
 * supplied listener.
 */
package com.dalnobex.event.ui.leads.list.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.leads.LeadDetail
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.helper.recyclerview.section.ISectionPosition
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.utils.DrawableUtil
import com.dalnobex.event.utils.TextColorUtil

import java.util.Locale

class LeadListAdapter(context: Context,
                      private val onRecyclerViewClickListener: OnRecyclerViewClickListener?) : BaseRecyclerViewAdapter<LeadDetail, RecyclerView.ViewHolder>(context), OnViewClickListener {

    /**
     * Both status colours are resolved once here, so binding a row needs no resource lookups.
     */
    private val leadHotStatusColor = ContextCompat.getColor(context, R.color.lead_hot_status_color)
    private val leadNormalStatusColor = ContextCompat.getColor(context, R.color.lead_normal_status_color)

    /**
     * The id is the lead's exhibitorLeadId widened to Long, so two leads with the same
     * exhibitorLeadId report the same item id.
     */
    override fun getItemId(position: Int): Long {
        return list[position].exhibitorLeadId.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = LayoutInflater.from(parent.context).inflate(R.layout.lead_item_view, parent, false)
        // The adapter passes itself as the click callback, so taps in the holder come back to
        // onViewClick.
        return LeadViewHolder(viewHolder, mPrimaryColor, this, sectionListener)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever builds LeadViewHolder instances.
        val holder = viewHolder as LeadViewHolder
        val leadDetail = getItem(position)

        // A null name becomes empty text, so the highlight helper always gets a non-null string.
        val name = leadDetail.name ?: ""

        // With no filter the plain name is shown; otherwise text matching the filter is coloured
        // with the primary colour.
        if (TextUtils.isEmpty(filter)) {
            holder.textName.text = name
        } else {
            holder.textName.setText(TextColorUtil.getInstance().getSpanText(name, filter, mPrimaryColor), TextView.BufferType.SPANNABLE)
        }

        holder.textCompany.text = leadDetail.company
        val createdDate = leadDetail.createdDate
        val updatedDate = leadDetail.updatedDate
        val createdTime = leadDetail.createdTime
        val updatedTime = leadDetail.updatedTime

        // Outside date sorting, each part falls back on its own: with updatedDate empty,
        // createdDate "01/02" and updatedTime "10:00", the row shows "01/02 10:00". When sorting
        // by date, only the time is shown.
        holder.textDateTime.text = if (sortBy != R.id.sort_by_date) {
            String.format("%s %s",
                    if (!TextUtils.isEmpty(updatedDate))
                        updatedDate
                    else
                        createdDate,
                    if (!TextUtils.isEmpty(updatedTime))
                        updatedTime
                    else
                        createdTime)
        } else {
            if (!TextUtils.isEmpty(updatedTime))
                updatedTime
            else
                createdTime
        }

        holder.textCreatedBy.text = leadDetail.createdBy

        val status = leadDetail.leadStatus
        holder.textStatus.text = status
        // Only the exact, case-sensitive status "Hot" gets the hot colour; any other value, null
        // included, gets the normal colour.
        holder.textStatus.background = DrawableUtil.getShapeDrawable(40.0f
                , if (status == "Hot") leadHotStatusColor else leadNormalStatusColor)

        holder.layoutMessage.visibility = if (leadDetail.registrationId ?: 0 > 0) View.VISIBLE else View.GONE
    }

    fun filter(keyword: String) {
        // Trims leading and trailing characters up to and including the space character
        val query = keyword.toLowerCase(Locale.getDefault()).trim { it <= ' ' }
        // The query is stored so that the rebind that follows highlights it in each name.
        filter = query
        list.clear()
        // An empty query, including one that was only spaces, restores every lead from backupList.
        if (query.isEmpty()) {
            list.addAll(backupList)
        } else {
            for (detail in backupList) {
                // Both sides are lowercased, so matching ignores case. For example, the query
                // "acm" keeps a lead whose company is "ACME Ltd".
                val name = detail.name?.toLowerCase() ?: ""
                val company = detail.company?.toLowerCase() ?: ""
                if (name.contains(query) || company.contains(query)) {
                    list.add(detail)
                }
            }
        }
        // The whole list is redrawn because filtering can add and remove rows anywhere.
        notifyDataSetChanged()
    }

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // The position here has already been translated by the section listener when one is set.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    /**
     * Looks up its child views once and sends clicks on the row and on the message area to the
     * same handler.
     */
    class LeadViewHolder internal constructor(itemView: View,
                                              primaryColor: Int,
                                              private val onViewClickListener: OnViewClickListener?,
                                              private val sectionListener: ISectionPosition?) : RecyclerView.ViewHolder(itemView) {

        var textName: TextView = itemView.findViewById<AppCompatTextView>(R.id.text_name)
        var textTitle: TextView = itemView.findViewById<AppCompatTextView>(R.id.text_title)
        var textCompany: TextView = itemView.findViewById<AppCompatTextView>(R.id.text_company)
        var textDateTime: TextView = itemView.findViewById<AppCompatTextView>(R.id.text_date_time)
        var textCreatedBy: TextView = itemView.findViewById<AppCompatTextView>(R.id.text_created_by)
        var textStatus: TextView = itemView.findViewById<AppCompatTextView>(R.id.text_status)
        var layoutMessage: ViewGroup

        init {
            layoutMessage = itemView.findViewById<ConstraintLayout>(R.id.layout_message)

            val textMessage = layoutMessage.findViewById<TextView>(R.id.text_message)
            textMessage.setTextColor(primaryColor)

            // The message icon gets the primary colour: on API 21 and up through a tint list, on
            // older versions through an SRC_ATOP colour filter.
            layoutMessage.findViewById<ImageView>(R.id.img_message).let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    it.imageTintList = ColorStateList.valueOf(primaryColor)
                } else {
                    it.colorFilter = PorterDuffColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP)
                }
            }

            // The clicked view is passed along, so the listener can tell a row tap from a message
            // tap.
            itemView.findViewById<ConstraintLayout>(R.id.item_view).setOnClickListener({ onItemClick(it) })
            layoutMessage.setOnClickListener { onItemClick(it) }

        }

        fun onItemClick(v: View) {
            // NO_POSITION means the holder has no adapter position, so the click is ignored.
            var position = adapterPosition
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            if (sectionListener != null) {
                // If the section mapper cannot translate the position, a toast is shown and the
                // click is dropped.
                position = sectionListener.getSectionedPosition(position)
                if (position == RecyclerView.NO_POSITION) {
                    (v.context as BaseActivity).showToastMessage("Failed to find position")
                    return
                }
                onViewClickListener?.onViewClick(itemView as ViewGroup, v, position)
            } else {
                onViewClickListener?.onViewClick(itemView as ViewGroup, v, position)
            }
        }
    }
}
