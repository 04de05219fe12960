/*
 * Supplies the rows of a spinner that lists session filters. The closed spinner shows the chosen
 * filter's name centred in white and underlined along its whole length, while the drop-down rows
 * show the plain name on a white background. addItems replaces the whole list and tells the
 * spinner, and findSelectionById maps a filter id back to a row index so a selection can be
 * restored.
 */
package com.dalnobex.event.ui.session.list.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.dalnobex.event.dao.model.session.SessionFilterDetail

/**
 * Rows are inflated without a parent view, which this lint check would otherwise flag.
 */
@SuppressLint("InflateParams")
class SpinnerFilterAdapter(private val context: Context) : BaseAdapter() {
    private var list: MutableList<SessionFilterDetail> = mutableListOf()
    private val inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int = list.size

    override fun getItem(position: Int) = list[position]

    override fun getItemId(position: Int) = position.toLong()

    /**
     * The list is cleared before the copy, so a repeated call replaces the rows instead of
     * appending; the notify call makes the spinner redraw with the new rows.
     */
    fun addItems(list: List<SessionFilterDetail>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // A recycled view is reused, and only a missing one is inflated from the platform's
        // single-line list item.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, null)
        }
        val model = list[position]

        convertView!!.findViewById<TextView>(android.R.id.text1).apply {
            val paint = Paint()
            val textPaint = TextPaint(paint)

            // Set up the baseline for the text view
            textPaint.baselineShift = 10
            // Underline the text
            val underlineSpan = UnderlineSpan()
            underlineSpan.updateDrawState(textPaint)
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(this@SpinnerFilterAdapter.context, android.R.color.white))
            // The SPANNABLE buffer type is what lets the text be cast to Spannable below so the
            // underline can be attached.
            setText(model.name, TextView.BufferType.SPANNABLE)
            // An empty name gets no span.
            if (!TextUtils.isEmpty(model.name)) {
                (text as Spannable).setSpan(
                        underlineSpan,
                        /* start = */
                        0,
                        /* end = */
                        model.name.length,
                        /* flags = */
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        return convertView!!
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, null)
        }
        val model = list[position]
        // The background is set on every call, recycled views included.
        convertView!!.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white))

        val txt = convertView.findViewById<TextView>(android.R.id.text1)
        txt.text = model.name
        return convertView
    }

    // Find item position by id
    fun findSelectionById(id: Int): Int {
        // Id 0 maps straight to the first row without a search.
        if (id == 0) {
            return 0
        }

        // Starting at 0 means an id that matches no row also yields the first row; otherwise the
        // first row with that id wins.
        var idPosition = 0
        for (i in 0 until list.size) {
            if (id == list[i].id) {
                idPosition = i
                break
            }
        }

        return idPosition
    }
}
