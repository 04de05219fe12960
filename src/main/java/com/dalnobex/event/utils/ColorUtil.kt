package com.dalnobex.event.utils

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.util.TypedValue
import android.widget.TextView
import com.dalnobex.event.R
import kotlin.jvm.JvmStatic

/**
 * Contains useful color manipulation methods.
 */
object ColorUtil {


    /**
     * Read  theme color attribute by it's resource ID.
     *
     * @param context     UI context to get theme arttibutes.
     * @param attributeId Attribute id to resolve color.
     * @return Resolved color.
     */
    @JvmStatic
    fun getAttributeColor(context: Context, attributeId: Int): Int {
        val outValue = TypedValue()
        // With resolveRefs true, references are followed. A literal color is returned from data.
        // A missing attribute leaves resourceId at 0, so getColor throws and the fallback is kept.
        context.theme.resolveAttribute(attributeId, outValue, true)
        if (outValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && outValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return outValue.data
        }
        val colorRes = outValue.resourceId
        // The fallback -1 is 0xFFFFFFFF, which is opaque white rather than a "no color" marker.
        var color = -1
        try {
            color = ContextCompat.getColor(context, colorRes)
        } catch (nfe: Resources.NotFoundException) {
            Log.e("AttrColor", "Not found color resource by id: $colorRes")
        }

        return color
    }

    /**
     * Read theme drawable attribute by it's resource ID.
     *
     * @param context     UI context to get theme arttibutes.
     * @param attributeId Attribute id to resolve color.
     * @return Resolved drawable.
     */
    @JvmStatic
    fun getAttributeDrawable(context: Context, attributeId: Int): Drawable? {
        val outValue = TypedValue()
        context.theme.resolveAttribute(attributeId, outValue, true)
        val drawableId = outValue.resourceId
        // Stays null when the attribute has no drawable resource behind it.
        var drawable: Drawable? = null
        try {
            drawable = ContextCompat.getDrawable(context, drawableId)
        } catch (nfe: Resources.NotFoundException) {
            Log.e("AttrDrawable", "Not found drawable resource by id: $drawableId")
        }

        return drawable
    }


    /**
     * Manipulate color transparency.
     *
     * @param color  Color to adjust.
     * @param factor Factor of transparency color adjustment.
     * @return Adjusted color.
     */
    @ColorInt
    @JvmStatic
    fun adjustAlpha(@ColorInt color: Int, factor: Float): Int {
        val alpha = Color.alpha(color)
        println("####alphaColor - $alpha")
        // Only alpha is scaled, for example 255 × 0.5 = 127.5, which rounds to 128. The result
        // stays within 0..255 only for a factor between 0 and 1.
        return Color.argb(Math.round(alpha * factor), Color.red(color), Color.green(color), Color.blue(color))
    }

    /**
     * Manipulate with color brightness.
     *
     * @param color  Color to adjust.
     * @param factor Factor of brightness adjustment.
     * @return Adjusted color.
     */
    @ColorInt
    @JvmStatic
    fun manipulateColor(@ColorInt color: Int, factor: Float): Int {
        // Alpha is kept as is. Each RGB channel is scaled and capped at 255, so brightening
        // saturates, for example red 200 × 1.5 = 300 becomes 255.
        val a = Color.alpha(color)
        val r = Math.round(Color.red(color) * factor)
        val g = Math.round(Color.green(color) * factor)
        val b = Math.round(Color.blue(color) * factor)
        return Color.argb(a,
                Math.min(r, 255),
                Math.min(g, 255),
                Math.min(b, 255))
    }

    @Deprecated("")
    @JvmStatic
    private fun stripUnderlines(textView: TextView) {
        val s = SpannableString(textView.text)
        val spans = s.getSpans(0, s.length, URLSpan::class.java)
        for (span in spans) {
            val start = s.getSpanStart(span)
            val end = s.getSpanEnd(span)
            s.removeSpan(span)
            s.setSpan(span, start, end, 0)
        }
        textView.text = s
    }

    /**
     * Darken color by reducing its brightness.
     *
     * @param color Color to adjust.
     * @return Darked color.
     */
    @ColorInt
    @JvmStatic
    fun darkColor(@ColorInt color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        // Only the HSV value (brightness) drops to 80%, for example 1.0 becomes 0.8, while hue and
        // saturation are kept. HSVToColor returns an opaque color, so the input alpha is lost.
        hsv[2] *= 0.8f
        return Color.HSVToColor(hsv)
    }

    @JvmStatic
    fun getUnderLineSpan(text: String): Spannable {
        val textPaint = TextPaint(Paint())

        textPaint.baselineShift = 10

        val us = UnderlineSpan()
        us.updateDrawState(textPaint)

        val ss = SpannableString(text)
        // Exclusive bounds mean text inserted at either end is not underlined.
        ss.setSpan(us, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ss
    }

    @JvmStatic
    fun getEditColorStateList(context: Context, primaryColor: Int): ColorStateList {
        val normalColor = ContextCompat.getColor(context, R.color.md_grey_400)
        // States and colors pair by index, and the first matching row wins. A negative id matches
        // when that state is absent.
        val states = arrayOf(intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_focused, -android.R.attr.state_activated),
                intArrayOf())

        // primaryColor is used only for the third row, which matches every other state.
        val colors = intArrayOf(normalColor, normalColor, primaryColor)

        return ColorStateList(states, colors)
    }
}
