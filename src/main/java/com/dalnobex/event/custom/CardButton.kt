/*
 * Shows a card-style button: a FrameLayout that inflates a single text view, reads its text,
 * corner radius, text color and background color from XML attributes, and draws a rounded
 * state-list background. The init block reads mCornerRadius before calling
 * updateCardBackgroundColor, since every shape there is built from that radius.
 */
package com.dalnobex.event.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.dalnobex.event.R
import com.dalnobex.event.helper.StateDrawableBuilder
import com.dalnobex.event.utils.ColorUtil
import com.dalnobex.event.utils.DrawableUtil

class CardButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Theme colorAccent. It is the background color when attrs is null or when index 2 is absent.
     */
    private val mAccentColor: Int
    private var textView: AppCompatTextView = AppCompatTextView(context)
    private var textColor = Color.WHITE
    private var mText: String? = null

    private var mCornerRadius = 0f
    private var mBgColor = Color.BLACK

    init {
        textColor = Color.WHITE
        mBgColor = Color.BLACK
        mAccentColor = ColorUtil.getAttributeColor(context, R.attr.colorAccent)
        isEnabled = true

        val v = View.inflate(context, R.layout.layout_button_card, this)
        textView = v.findViewById<View>(android.R.id.text1) as AppCompatTextView


        if (attrs != null) {
            // indices into R.styleable.CardButton
            val a = context.obtainStyledAttributes(attrs, R.styleable.CardButton)

            mText = a.getString(1)
            mCornerRadius = a.getDimension(3, 0f)
            // Color.WHITE is negative as an Int, so an absent attribute fails the > 0 test and
            // keeps white text. A color resource reference passes and is read with getColor.
            textColor = if (a.getResourceId(0, Color.WHITE) > 0) a.getColor(
                0,
                Color.WHITE
            ) else Color.WHITE
            mBgColor = a.getColor(2, mAccentColor)
            a.recycle()
        } else {
            mBgColor = mAccentColor
        }
        // The first matching state set wins, so the empty catch-all must come last. It gives
        // disabled text md_grey_200.
        textView.setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf()), intArrayOf(
                    textColor,
                    ContextCompat.getColor(context, R.color.md_grey_200)
                )
            )
        )
        setText(mText)
        updateCardBackgroundColor(mBgColor)
    }

    fun setText(text: String?) {
        this.mText = text
        textView.text = text
    }

    fun updateCardBackgroundColor(color: Int) {
        this.mBgColor = color
        // Normal and selected share the given color, disabled is light gray, and pressed passes
        // the color and 0.8f through ColorUtil.manipulateColor.
        background = StateDrawableBuilder()
            .setNormalDrawable(DrawableUtil.getShapeDrawable(mCornerRadius, color))
            .setDisabledDrawable(DrawableUtil.getShapeDrawable(mCornerRadius, Color.LTGRAY))
            .setSelectedDrawable(DrawableUtil.getShapeDrawable(mCornerRadius, color))
            .setPressedDrawable(DrawableUtil.getShapeDrawable(mCornerRadius, ColorUtil.manipulateColor(color, 0.8f)))
            .build()
    }

}
