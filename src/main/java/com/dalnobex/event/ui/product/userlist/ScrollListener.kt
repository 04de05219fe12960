package com.dalnobex.event.ui.product.userlist

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewConfiguration

/** Asks to hide the floating button while the list scrolls down, and to show it again on the way up. */
abstract class ScrollListener(private val context: Context) : RecyclerView.OnScrollListener() {
    private val touchSlop by lazy { ViewConfiguration.get(context).scaledTouchSlop }

    abstract fun showFab(show: Boolean)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy > touchSlop) showFab(false) else if (dy < -touchSlop) showFab(true)
    }
}
