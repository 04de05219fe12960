/*
 * Extends TextInputEditText so compound drawables can come from custom
 * mdrawableLeft/Top/Right/Bottom attributes and be recoloured later. Each constructor calls init,
 * which loads any given drawables and, for each side left null, keeps the drawable the superclass
 * already set from XML. It then applies all four with intrinsic bounds. setTintColor tints
 * whatever compound drawables are current, using the platform tint list from API 23 and wrapped
 * DrawableCompat drawables below it. The four drawable fields are kept so tinting can fall back to
 * them.
 */
package com.dalnobex.event.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.design.widget.TextInputEditText
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.content.res.AppCompatResources
import android.util.AttributeSet
import android.util.Log

import com.dalnobex.event.R

class MyAppCompatEditText : TextInputEditText {
    
    /**
     * This is set only from attributes in init; a null value means that side keeps the drawable
     * the superclass already had.
     */
    private var drawableLeft:Drawable? = null
    var drawableBottom:Drawable? = null
    var drawableTop:Drawable? = null
    var drawableRight:Drawable? = null
    /**
     * Initialized after the superclass constructor, so context is available. The value stays
     * md_grey_500 until setTintColor changes it, and init never applies it.
     */
    var color:Int = ContextCompat.getColor(context, R.color.md_grey_500)
    
    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }
    
    
    /**
     * Reads attributes through the theme, so a style given by defStyleAttr can also supply the
     * drawables.
     */
    internal fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {

        Log.d("MyAppCompatEditText", "####init")

        var array = context.theme.obtainStyledAttributes(attrs, R.styleable.MyAppCompatEditText, defStyleAttr,0)
        
        array?.let {
            if (Build.VERSION.SDK_INT >= 21) {
                // From API 21 TypedArray.getDrawable resolves the drawable directly and returns
                // null when the attribute is absent.
                drawableLeft = array.getDrawable(R.styleable.MyAppCompatEditText_mdrawableLeft)
                drawableRight = array.getDrawable(R.styleable.MyAppCompatEditText_mdrawableRight)
                drawableBottom = array.getDrawable(R.styleable.MyAppCompatEditText_mdrawableBottom)
                drawableTop = array.getDrawable(R.styleable.MyAppCompatEditText_mdrawableTop)
            } else {
                // Below 21 the ids are resolved through AppCompatResources; -1 means the attribute
                // is absent, and that side falls back to the XML drawable.
                array.getResourceId(R.styleable.MyAppCompatEditText_mdrawableLeft, -1).let { if (it != -1) drawableLeft = AppCompatResources.getDrawable(context, it) }
                array.getResourceId(R.styleable.MyAppCompatEditText_mdrawableRight, -1).let { if (it != -1) drawableRight = AppCompatResources.getDrawable(context, it) }
                array.getResourceId(R.styleable.MyAppCompatEditText_mdrawableBottom, -1).let { if (it != -1) drawableBottom = AppCompatResources.getDrawable(context, it) }
                array.getResourceId(R.styleable.MyAppCompatEditText_mdrawableTop, -1).let { if (it != -1) drawableTop = AppCompatResources.getDrawable(context, it) }
            }

            // The array is ordered start/left, top, end/right, bottom, and the indexes below rely
            // on that order.
            val drawables = if (Build.VERSION.SDK_INT >= 17) compoundDrawablesRelative
                            else compoundDrawables

            // Example: if only mdrawableTop is set, mTop is the custom drawable while the other
            // three sides keep whatever the superclass already had, possibly null.
            val mLeft = drawableLeft?: drawables [0]
            val mTop = drawableTop?: drawables [1]
            val mRight = drawableRight?: drawables [2]
            val mBottom = drawableBottom?: drawables [3]

            setCompoundDrawablesWithIntrinsicBounds(mLeft, mTop, mRight, mBottom)
            // The array must not be read after this call.
            array?.recycle()
        }
        
    }
    
    /**
     * Stores the colour and tints the current compound drawables. Below API 23 each drawable is
     * tinted in SRC_ATOP mode.
     */
    fun setTintColor(clr: Int) {
        color = clr
        if (Build.VERSION.SDK_INT >= 23)
            setCompoundDrawableTintList(ColorStateList.valueOf(color))
        else {
            val drawables = if (Build.VERSION.SDK_INT >= 17) compoundDrawablesRelative
            else compoundDrawables


            // The list is filled in index order, so add(index, …) appends and newdrs keeps the
            // same four slots as drawables.
            val newdrs:MutableList<Drawable?> = mutableListOf<Drawable?>()

            drawables.forEachIndexed { index, drawable ->
                if (drawable != null) {
                    var newdr = DrawableCompat.wrap(drawable)
                    DrawableCompat.setTint(newdr, color)
                    DrawableCompat.setTintMode(newdr, PorterDuff.Mode.SRC_ATOP)
                    newdrs.add(index, newdr)
                } else {

                    newdrs.add(index, drawable)
                }
            }

            // A side that is still null falls back to the stored custom drawable, which is left
            // untinted.
            val leftDrawable = newdrs[0] ?: drawableLeft
            val topDrawable = newdrs[1] ?: drawableTop
            val rightDrawable = newdrs[2] ?: drawableRight
            val bottomDrawable = newdrs[3] ?: drawableBottom

            setCompoundDrawablesWithIntrinsicBounds(leftDrawable, topDrawable, rightDrawable, bottomDrawable)
        }
    }
    
    
}
