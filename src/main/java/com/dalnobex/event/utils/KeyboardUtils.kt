/*
 * Hides the soft keyboard for the window that holds the given view.
 */
package com.dalnobex.event.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    @JvmStatic
    fun hideSoftInput(context: Context, view: View) {
        // If the input method service is unavailable, nothing is hidden.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
