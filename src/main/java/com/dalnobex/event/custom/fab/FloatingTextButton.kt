/*
 * Builds a card that wraps one centered white text view showing the XML text attribute, and lets
 * callers show or hide the whole card.
 */
package com.dalnobex.event.custom.fab

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.view.Gravity
import android.view.View

/**
 * Rounded floating button that shows its android:text, for screens with a text action.
 */
class FloatingTextButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CardView(context, attrs) {

    init {
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        val density = resources.displayMetrics.density
        addView(AppCompatTextView(context).apply {
            text = a.getText(0)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            // Padding, corner radius and elevation are given in dp and multiplied by density; at
            // density 2 the side padding is 32 px and the radius 48 px.
            setPadding((16 * density).toInt(), (12 * density).toInt(), (16 * density).toInt(), (12 * density).toInt())
        })
        a.recycle()
        radius = 24 * density
        cardElevation = 6 * density
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        // GONE rather than INVISIBLE, so the hidden button also gives up its layout space.
        visibility = View.GONE
    }
}
