/*
 * Shows an empty-state panel: a tinted icon on a colored circle, a title, a subtitle and an
 * optional action button, centered in a RelativeLayout. Attributes are read once in init,
 * including any default style passed as defStyleAttr. Afterwards callers can swap the title for an
 * error text with showException and bring back the stored title with resetMessage, attach or
 * remove the button action, and recolor the button.
 */
package com.dalnobex.event.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v4.widget.ImageViewCompat
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.utils.DrawableUtil

class EmptyStateLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var imgIcon: AppCompatImageView
    private lateinit var textTitle: TextView
    private lateinit var textSubTitle: TextView
    private lateinit var btnClick: AppCompatButton

    private var mTitle: String? = null
    private var mSubTitle: String? = null
    private var mImgSrc: Drawable? = null
    private var circleColor: Int = Color.WHITE
    private var iconColor: Int = Color.BLACK

    private var scale = 0f

    init {
        init(context, attrs, defStyleAttr)
    }

    /**
     * Views are looked up before the attributes are read because setTitle and setSubTitle below
     * write into them.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val v = View.inflate(context, R.layout.layout_empty_state, this)
        imgIcon = v.findViewById(com.dalnobex.aeedccairo122019.R.id.img_icon)
        textTitle = v.findViewById(com.dalnobex.aeedccairo122019.R.id.text_title)
        textSubTitle = v.findViewById(com.dalnobex.aeedccairo122019.R.id.text_sub_title)
        btnClick = v.findViewById(R.id.btn_click)

        gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL

        // indices into R.styleable.EmptyStateLayout
        val aa = context.obtainStyledAttributes(attrs, R.styleable.EmptyStateLayout, defStyleAttr, 0)
        mTitle = aa.getString(5)
        mSubTitle = aa.getString(4)
        // On API 21 and up the TypedArray loads the drawable itself. Below that, the resource id
        // goes through AppCompatResources, and a missing attribute (-1) leaves mImgSrc null so the
        // icon turns INVISIBLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mImgSrc = aa.getDrawable(2)
        } else {
            val sourceId = aa.getResourceId(2, -1)
            if (sourceId > 0) {
                mImgSrc = AppCompatResources.getDrawable(context, sourceId)
            }
        }
        circleColor = aa.getColor(
            0,
            ContextCompat.getColor(context, R.color.md_grey_300)
        )
        iconColor = aa.getColor(
            1,
            ContextCompat.getColor(context, R.color.md_grey_500)
        )

        scale = aa.getFloat(3, 0.4f)

        setTitle(mTitle)
        setSubTitle(mSubTitle)

        imgIcon.visibility = if (mImgSrc != null) View.VISIBLE else View.INVISIBLE
        // The icon is tinted with iconColor and sits on a circle of circleColor, which
        // DrawableUtil draws as its background.
        ImageViewCompat.setImageTintList(imgIcon, ColorStateList.valueOf(iconColor))
        imgIcon.setImageDrawable(mImgSrc)

        imgIcon.background = DrawableUtil.getCircleDrawable(circleColor)

        aa.recycle()
    }

    /**
     * A null listener hides the button with GONE and clears its listener. Any non-null listener
     * shows it.
     */
    fun setOnButtonClick(clickListener: View.OnClickListener?) {
        btnClick.visibility = if (clickListener != null) View.VISIBLE else View.GONE
        btnClick.setOnClickListener(clickListener)
    }

    fun setTitle(text: String?) {
        this.mTitle = text
        textTitle.text = text
        textTitle.visibility = if (text != null && text.isNotEmpty()) View.VISIBLE else View.GONE
    }

    fun resetMessage() {
        setTitle(mTitle)
    }

    /**
     * Unlike setTitle, this leaves mTitle untouched, which is what lets resetMessage restore the
     * original title afterwards.
     */
    fun showException(text: String?) {
        textTitle.text = text
        textTitle.visibility = if (text != null && text.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Private, so the subtitle comes only from the XML attribute at index 4.
     */
    private fun setSubTitle(subTitle: String?) {
        this.mSubTitle = subTitle
        textSubTitle.text = subTitle
        textSubTitle.visibility = if (subTitle != null && subTitle.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * On API 21 and up the color is applied as a background tint, keeping the button's own
     * background shape. On older versions setBackgroundColor replaces the background with a flat
     * color.
     */
    fun setPrimaryColor(@ColorInt primaryColor: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setBackgroundTintList(btnClick, ColorStateList.valueOf(primaryColor))
        } else {
            btnClick.setBackgroundColor(primaryColor)
        }
    }

}
