/*
 * Gives an AppCompatAutoCompleteTextView the same custom compound-drawable attributes as
 * MyAppCompatEditText. Every constructor runs init, which loads each side's drawable from the
 * attributes. For any side left null it reuses the drawable the superclass already set, then
 * applies all four with intrinsic bounds. There is no tint support here.
 */
package com.dalnobex.event.custom

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.AppCompatAutoCompleteTextView
import android.util.AttributeSet
import android.util.Log

import com.dalnobex.event.R

class MyAutoCompleteEditText : AppCompatAutoCompleteTextView {

    /**
     * Stays null until init finds the matching attribute; a null value means that side keeps its
     * existing drawable.
     */
    private var drawableLeft:Drawable? = null
    var drawableBottom:Drawable? = null
    var drawableTop:Drawable? = null
    var drawableRight:Drawable? = null

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }

    internal fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {

        Log.d("MyAutoCompleteEditText", "####init")

        // Shares the MyAppCompatEditText attribute set, so both views accept the same mdrawable*
        // names in XML.
        var array = context.theme.obtainStyledAttributes(attrs, R.styleable.MyAppCompatEditText, defStyleAttr,0)

        array?.let {
            if (Build.VERSION.SDK_INT >= 21) {
                drawableLeft = array.getDrawable(R.styleable.MyAppCompatEditText_mdrawableLeft)
                drawableRight = array.getDrawable(R.styleable.MyAppCompatEditText_mdrawableRight)
                drawableBottom = array.getDrawable(R.styleable.MyAppCompatEditText_mdrawableBottom)
                drawableTop = array.getDrawable(R.styleable.MyAppCompatEditText_mdrawableTop)

            } else {
                // -1 is the default returned when an attribute is absent, and is used below to
                // skip loading that side.
                val mLeftId = array.getResourceId(R.styleable.MyAppCompatEditText_mdrawableLeft, -1)
                val mRightId = array.getResourceId(R.styleable.MyAppCompatEditText_mdrawableRight, -1)
                val mBottomId = array.getResourceId(R.styleable.MyAppCompatEditText_mdrawableBottom, -1)
                val mTopId = array.getResourceId(R.styleable.MyAppCompatEditText_mdrawableTop, -1)

                if (mLeftId != -1) {
                    drawableLeft = AppCompatResources.getDrawable(context, mLeftId)
                }
                if (mRightId != -1) {
                    drawableRight = AppCompatResources.getDrawable(context, mRightId)
                }
                if (mBottomId != -1) {
                    drawableBottom = AppCompatResources.getDrawable(context, mBottomId)
                }
                if (mTopId != -1) {
                    drawableTop = AppCompatResources.getDrawable(context, mTopId)
                }
            }
            // Recycled before the drawable lookup below, which does not read the array.
            array?.recycle()
        }

        // The order is start, top, end, bottom on API 17 and above, and left, top, right, bottom
        // before that.
        val drawables = if (Build.VERSION.SDK_INT >= 17) compoundDrawablesRelative
        else compoundDrawables

        //Если указаны свои то присвоить их, если нет то использовать те из XML
        val mLeft = drawableLeft?: drawables [0]
        val mTop = drawableTop?: drawables [1]
        val mRight = drawableRight?: drawables [2]
        val mBottom = drawableBottom?: drawables [3]


        // Runs after both branches, so even with no custom drawables it re-applies the existing
        // ones with intrinsic bounds.
        setCompoundDrawablesWithIntrinsicBounds(mLeft, mTop, mRight, mBottom)


    }


}
