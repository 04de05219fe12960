/*
 * Backs a chat RecyclerView with a list of messages in which a null entry stands for a loading
 * row. getItemViewType sorts each entry into sender, receiver or progress, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder hands the item to that holder. Sender and
 * receiver holders linkify the message text and send long clicks back to the adapter, which copies
 * the message. Plain view clicks go to the optional recyclerViewClickListener. primaryColor should
 * be set before the first progress row is created, because that holder reads it only once.
 */
package com.dalnobex.event.ui.directory.chat

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.v4.text.util.LinkifyCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.message.ExhibitorAppMessage
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewClickListener
import com.dalnobex.event.helper.recyclerview.OnViewLongClickListener
import com.dalnobex.event.utils.TextUtils

class ChatAdapter constructor(private val context: Context, private val recyclerViewClickListener: OnRecyclerViewClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), OnViewClickListener, OnViewLongClickListener {

    companion object {
        const val MSG_RECEIVER = 0
        const val MSG_SENDER = 1
        const val MSG_PROGRESS = 2

        const val VISITOR = "Visitor"
        const val EXHIBITOR = "Exhibitor"
    }

    /**
     * Read only when a ProgressViewHolder is built, so changing it later does not retint progress
     * rows that already exist.
     */
    var primaryColor: Int = -1
    /**
     * Read-only view of the backing list; null entries in it are progress rows.
     */
    val list: List<ExhibitorAppMessage?>
        get() = messages

    private var messages = ArrayList<ExhibitorAppMessage?>()

    /**
     * Forwards the tapped item with its position, and does nothing when no listener was given.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        recyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onViewLongClick(parent: ViewGroup?, view: View, position: Int) {
        // Copies the message text, using an empty string when the item or its message is null.
        TextUtils.copyText(context, getItem(position)?.message ?: "")
    }

    fun getItem(position: Int) = messages[position]

    override fun getItemCount(): Int {
        return messages.size
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        item?.run {
            // A message counts as sent when the side given by userExhibitorId matches from. For
            // example, userExhibitorId 5 with from "Exhibitor" gives MSG_SENDER, 0 with "Visitor"
            // gives MSG_SENDER, and 5 with "Visitor" gives MSG_RECEIVER.
            return if ((item.userExhibitorId > 0 && item.from?.contentEquals(EXHIBITOR) == true)
                    || item.userExhibitorId <= 0 && item.from?.contentEquals(VISITOR) == true) {
                MSG_SENDER
            } else {
                MSG_RECEIVER
            }
        }
        // Reached only for a null entry, which shows as a loading row.
        return MSG_PROGRESS
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            MSG_SENDER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.sender_item_view, parent, false)
                SenderViewHolder(view, this)
            }
            MSG_RECEIVER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.receiver_item_view, parent, false)
                ReceiverViewHolder(view, this)
            }
            MSG_PROGRESS -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_progress_item_view, parent, false)
                ProgressViewHolder(view, primaryColor)
            }
            else ->
                throw IllegalArgumentException("View Type not found")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The !! below holds because getItemViewType sends only non-null items to the sender and
        // receiver holders, and the progress holder accepts null.
        when (holder) {
            is SenderViewHolder -> {
                holder.onBindView(getItem(position)!!)
            }
            is ReceiverViewHolder -> {
                holder.onBindView(getItem(position)!!)
            }
            is ProgressViewHolder -> {
                holder.onBindView(getItem(position))
            }
        }
    }

    fun addAllItem(list: List<ExhibitorAppMessage>) {
        messages.addAll(list)
        notifyDataSetChanged()
    }

    fun addItem(item: ExhibitorAppMessage?) {
        messages.add(item)
        // After the add, itemCount - 1 is the index of the new last row; passing null here appends
        // a progress row.
        notifyItemInserted(itemCount - 1)
    }

    fun addItemAt(position: Int, item: ExhibitorAppMessage) {
        messages.add(position, item)
        notifyItemInserted(position)
    }

    fun removeAt(position: Int) {
        messages.removeAt(position)
    }

    inner class SenderViewHolder(view: View, val onViewLongClickListener: OnViewLongClickListener) : RecyclerView.ViewHolder(view) {

        private val textSenderName: TextView = view.findViewById(R.id.text_sender_name)

        private val textSenderDate: TextView = view.findViewById(R.id.text_sender_date)
        private val textMessage: TextView = view.findViewById(R.id.text_msg_content)

        init {
            // When the source is already Spannable it is used as is instead of being copied into a
            // new Spannable.
            textMessage.setSpannableFactory(object : Spannable.Factory() {
                override fun newSpannable(source: CharSequence?): Spannable {
                    return if (source is Spannable) source else super.newSpannable(source)
                }
            })
            textMessage.setOnLongClickListener { view ->
                val position = adapterPosition
                // adapterPosition is NO_POSITION while the row has no bound position, such as
                // during removal; returning false then leaves the long click unconsumed.
                if (position != RecyclerView.NO_POSITION) {
                    val parent: ViewGroup = itemView as ViewGroup
                    onViewLongClickListener.onViewLongClick(parent, view, position)
                    true
                } else {
                    false
                }
            }
        }

        fun onBindView(item: ExhibitorAppMessage) {
            // A from value of "Visitor" hides the name line, so visitor messages show no name in
            // this layout.
            val isSender = item.from == VISITOR
            textSenderName.visibility = if (isSender) View.GONE else View.VISIBLE
            textSenderName.text = if (item.from == EXHIBITOR) {
                item.exhibitorInfo?.fullName
            } else if (item.from == VISITOR) {
                item.visitorInfo?.fullName
            } else {
                null
            }
            // The text is set as SPANNABLE before addLinks, which attaches link spans to the
            // current text of the view.
            textMessage.setText(item.message, TextView.BufferType.SPANNABLE)
            LinkifyCompat.addLinks(textMessage, Linkify.ALL)
            textSenderDate.text = item.createdTime
        }

    }

    inner class ReceiverViewHolder(view: View, val onViewLongClickListener: OnViewLongClickListener) : RecyclerView.ViewHolder(view) {

        private val textReceiverName: TextView = view.findViewById(R.id.text_receiver_name)
        private val textReceiverDate: TextView = view.findViewById(R.id.text_receiver_date)
        private val textMessage: TextView = view.findViewById(R.id.text_receiver_msg)

        init {
            textMessage.setSpannableFactory(object : Spannable.Factory() {
                override fun newSpannable(source: CharSequence?): Spannable {
                    return if (source is Spannable) source else super.newSpannable(source)
                }
            })

            textMessage.setOnLongClickListener { view ->
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val parent: ViewGroup = itemView as ViewGroup
                    onViewLongClickListener.onViewLongClick(parent, view, position)
                    true
                } else {
                    false
                }
            }
        }

        fun onBindView(item: ExhibitorAppMessage) {
            val isSender = item.from == VISITOR
            // The receiver name is hidden in both cases
            textReceiverName.visibility = if (isSender) View.GONE else View.GONE
            // The name text is still filled from exhibitorInfo or visitorInfo according to from,
            // and is null for any other value.
            textReceiverName.text = if (item.from == EXHIBITOR) {
                item.exhibitorInfo?.fullName
            } else if (item.from == VISITOR) {
                item.visitorInfo?.fullName
            } else {
                null
            }
            textMessage.setText(item.message, TextView.BufferType.SPANNABLE)
            LinkifyCompat.addLinks(textMessage, Linkify.ALL)
            textReceiverDate.text = item.createdTime
        }
    }

    inner class ProgressViewHolder(view: View, private val primaryColor: Int) : RecyclerView.ViewHolder(view) {

        private val progressBar: ProgressBar = view.findViewById(R.id.progressBar1)

        init {
            // The color filter is applied once at creation, tinting the spinner with the
            // primaryColor this holder captured.
            this.progressBar.indeterminateDrawable.setColorFilter(PorterDuffColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP))
        }

        /**
         * Nothing to bind, since the row only shows the tinted spinner.
         */
        fun onBindView(item: ExhibitorAppMessage?) {

        }
    }
}
