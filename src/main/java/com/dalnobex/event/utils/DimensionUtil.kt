/*
 * Converts dp to pixels, reads the status bar height and logs the display metrics.
 */
package com.dalnobex.event.utils

import android.content.Context
import android.util.Log

object DimensionUtil {

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
     * 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
     */
    fun convertDpToPixel(dp: Int, context: Context): Int =
            (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // Returns 0 when the platform has no status_bar_height dimension.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    fun printConfig(context: Context) {
        val metrics = context.resources.displayMetrics
        Log.d("DimensionUtil", "density ${metrics.density}, dpi ${metrics.densityDpi}, " +
                "${metrics.widthPixels}x${metrics.heightPixels} px")
    }
}
