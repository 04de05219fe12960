/*
 * Renders a row with an optional left icon, a title, a subtitle and an optional right icon, all
 * set from XML attributes when the view is built. The init block calls init, which inflates the
 * layout, reads the styled attributes, then routes each value through the same setters a caller
 * would use later, so XML and code share one path. A missing icon becomes INVISIBLE and keeps its
 * space, while an empty title becomes GONE and collapses.
 */
package com.dalnobex.event.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ImageViewCompat
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.dalnobex.event.R

class CardInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var imgIcon: AppCompatImageView
    private lateinit var rightIcon: AppCompatImageView
    private lateinit var textTitle: TextView
    private lateinit var textSubTitle: TextView

    private var mLeftIconDrawable: Drawable? = null
    private var mRightIconDrawable: Drawable? = null

    private var mLeftTintColor: Int = 0
    private var mRightTintColor: Int = 0

    private var mTitle: String? = null
    private var mSubTitle: String? = null

    private var titleSize = 0f
    private var subtitleSize = 0f

    init {
        init(context, attrs)
    }

    /**
     * Called from the init block. The view lookups must come first because every setter called
     * below writes into those views.
     */
    fun init(context: Context, attrs: AttributeSet?) {

        val v = View.inflate(context, R.layout.card_info_view, this)
        imgIcon = v.findViewById(com.dalnobex.aeedccairo122019.R.id.img_icon)
        rightIcon = v.findViewById(R.id.img_right_icon)
        textTitle = v.findViewById(android.R.id.text1)
        textSubTitle = v.findViewById(android.R.id.text2)

        // indices into R.styleable.CardInfoView
        val aa = context.obtainStyledAttributes(attrs, R.styleable.CardInfoView)

        // Both tints default to md_grey_700 and are applied even when no icon drawable is set.
        mLeftTintColor = aa.getColor(
            1,
            ContextCompat.getColor(context, R.color.md_grey_700)
        )

        mRightTintColor = aa.getColor(
            3,
            ContextCompat.getColor(context, R.color.md_grey_700)
        )

        mTitle = aa.getString(5)
        mSubTitle = aa.getString(4)

        // Sizes are read in pixels and 0 means unset. The later > 0 checks then leave the layout's
        // own text size in place.
        titleSize = aa.getDimensionPixelSize(7, 0).toFloat()
        subtitleSize = aa.getDimensionPixelSize(6, 0).toFloat()

        // On API 21 and up the TypedArray loads the drawable directly. Below that, the resource id
        // is resolved through AppCompatResources. The -1 default with the > 0 check leaves the
        // drawable null when the attribute is absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mLeftIconDrawable = aa.getDrawable(0)
        } else {
            val sourceId = aa.getResourceId(0, -1)
            if (sourceId > 0) {
                mLeftIconDrawable = AppCompatResources.getDrawable(context, sourceId)
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRightIconDrawable = aa.getDrawable(2)
        } else {
            val sourceId = aa.getResourceId(2, -1)
            if (sourceId > 0) {
                mRightIconDrawable = AppCompatResources.getDrawable(context, sourceId)
            }
        }

        if (titleSize > 0.0f) {
            setTitleSize(titleSize)
        }

        if (subtitleSize > 0.0f) {
            setSubTitleSize(subtitleSize)
        }

        aa.recycle()

        setTitle(mTitle)
        setSubTitle(mSubTitle)

        imgIcon.visibility = if (mLeftIconDrawable != null) View.VISIBLE else View.INVISIBLE
        imgIcon.setImageDrawable(mLeftIconDrawable)

        rightIcon.visibility = if (mRightIconDrawable != null) View.VISIBLE else View.INVISIBLE
        rightIcon.setImageDrawable(mRightIconDrawable)

        setLeftIconColor(mLeftTintColor)
        setRightIconColor(mRightTintColor)

    }


    /**
     * Stores the color and tints the left icon with a single-color list, so the tint is the same
     * in every state.
     */
    private fun setLeftIconColor(@ColorInt color: Int) {
        mLeftTintColor = color
        ImageViewCompat.setImageTintList(imgIcon, ColorStateList.valueOf(color))
    }

    private fun setRightIconColor(@ColorInt color: Int) {
        mRightTintColor = color
        ImageViewCompat.setImageTintList(rightIcon, ColorStateList.valueOf(color))
    }

    fun setIconColor(@ColorInt color: Int) {
        setLeftIconColor(color)
        setRightIconColor(color)
    }

    fun setTitle(text: String?) {
        this.mTitle = text
        textTitle.text = text
        // Null and empty text both hide the title. For example, setTitle("") sets it GONE, while
        // setTitle("Hall A") shows it.
        textTitle.visibility = if (text != null && text.isNotEmpty()) View.VISIBLE else View.GONE
    }

    fun setTitleSize(titleSize: Float) {
        // The size is treated as raw pixels, so a value read with getDimensionPixelSize is not
        // scaled again. Zero or negative sizes are ignored.
        if (titleSize > 0) textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
    }

    fun setSubTitle(subTitle: String?) {
        this.mSubTitle = subTitle
        textSubTitle.text = subTitle
        textSubTitle.visibility = if (subTitle != null && subTitle.isNotEmpty()) View.VISIBLE else View.GONE
    }

    fun setSubTitleSize(subtitleSize: Float) {
        if (subtitleSize > 0) textSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize)
    }

}
