package com.dalnobex.event.ui.session

import android.view.GestureDetector
import android.view.MotionEvent

/**
 * Reports a mostly horizontal fling of at least 100 px and 100 px/s as a left or right swipe.
 */
abstract class SwipeGestureDetector : GestureDetector.SimpleOnGestureListener() {

    abstract fun onSwipeLeft(): Boolean

    abstract fun onSwipeRight(): Boolean

    override fun onDown(e: MotionEvent) = true

    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        if (e1 == null || e2 == null) return false
        val dx = e2.x - e1.x
        if (Math.abs(dx) < Math.abs(e2.y - e1.y) || Math.abs(dx) < 100 || Math.abs(velocityX) < 100) return false
        return if (dx > 0) onSwipeRight() else onSwipeLeft()
    }
}
