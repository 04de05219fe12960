/*
 * Tints an AppCompatImageView with one colour read from the MyImageView styleable's android:tint,
 * defaulting to md_grey_400. The constructor's attrs and defStyleAttr are kept in fields so init,
 * run from the init block, can read the styled attributes. The tint uses SRC_ATOP through the
 * platform setters from API 21 and the support setters below that.
 */
package com.dalnobex.event.custom

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

import com.dalnobex.event.R

class MyImageView @JvmOverloads constructor(context: Context,
                                            attrs: AttributeSet? = null,
                                            defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {


    private var tintColor: Int = 0

    /**
     * Declared above the init block so it is assigned before init() runs, since Kotlin runs
     * initializers and init blocks in declaration order.
     */
    private val viewAttrs: AttributeSet? = attrs

    private val viewDefStyleAttr: Int = defStyleAttr

    init {
        init()
    }


    @SuppressLint("RestrictedApi")
    fun init() {

        val context = context
        // The view's attributes are read first, then the theme's android:tint, with
        // md_grey_400 as the default.
        val array = context.theme.obtainStyledAttributes(viewAttrs, R.styleable.MyImageView, viewDefStyleAttr, 0)


        // Prints to stdout whether android:tint is set, and its resource id or, when absent, the
        // colorPrimary id.
        System.out.println("####hasValue = " +
                "${array.hasValue(R.styleable.MyImageView_android_tint)} - ${array.getResourceId(R.styleable.MyImageView_android_tint,R.color.colorPrimary)}")
        tintColor = array.getColor(R.styleable.MyImageView_android_tint, ContextCompat.getColor(context,
                R.color.md_grey_400))

        // Every state maps to the same tintColor, so the image keeps one tint whether enabled,
        // disabled or pressed.
        val states = arrayOf(
                intArrayOf(android.R.attr.state_enabled), // enabled
                intArrayOf(-android.R.attr.state_enabled), // disabled
                intArrayOf(-android.R.attr.state_checked), // unchecked
                intArrayOf(android.R.attr.state_pressed) // pressed
        )
        val colors = intArrayOf(
                tintColor,
                tintColor,
                tintColor,
                tintColor

        )
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            imageTintMode = PorterDuff.Mode.SRC_ATOP
            imageTintList = ColorStateList(states, colors)
        }
        else {
            supportImageTintMode = PorterDuff.Mode.SRC_ATOP
            supportImageTintList = ColorStateList(states, colors)
        }

        // Recycled once tintColor has been read; the array is not used again.
        array.recycle()


    }


}
