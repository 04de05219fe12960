/*
 * Collects up to four optional drawables through chained setters and turns them into a
 * StateListDrawable, adding only those that were set.
 */
package com.dalnobex.event.helper

import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

/**
 * Builds a StateListDrawable; the first matching state wins: disabled, pressed, selected, normal.
 */
class StateDrawableBuilder {
    private var normal: Drawable? = null
    private var disabled: Drawable? = null
    private var selected: Drawable? = null
    private var pressed: Drawable? = null

    fun setNormalDrawable(drawable: Drawable) = apply { normal = drawable }
    fun setDisabledDrawable(drawable: Drawable) = apply { disabled = drawable }
    fun setSelectedDrawable(drawable: Drawable) = apply { selected = drawable }
    fun setPressedDrawable(drawable: Drawable) = apply { pressed = drawable }

    fun build(): StateListDrawable = StateListDrawable().apply {
        // A minus sign on a state attribute matches when that state is absent, so this entry
        // applies to disabled views.
        disabled?.let { addState(intArrayOf(-android.R.attr.state_enabled), it) }
        pressed?.let { addState(intArrayOf(android.R.attr.state_pressed), it) }
        selected?.let { addState(intArrayOf(android.R.attr.state_selected), it) }
        // The empty state set matches every state, so it has to be added last or it would hide the
        // entries above it.
        normal?.let { addState(intArrayOf(), it) }
    }
}
