/*
 * Toggles the light status bar flag on a view and converts HTML strings to Spanned text, using
 * whichever API the running SDK level supports.
 */
package com.dalnobex.event.utils

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View

object ViewUtils {

  fun setLightStatusBar(view: View) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
      // OR sets the flag while keeping the other system UI flags. On versions below M, nothing
      // happens.
      view.systemUiVisibility = view.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
  }

  fun clearLightStatusBar(view: View) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
      // AND with the inverted flag clears only the light status bar bit.
      view.systemUiVisibility = view.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
  }

  fun fromHtml(html: String?): Spanned? {
    // Null or empty input returns null rather than an empty Spanned.
    if (html == null || html.isEmpty()) {
      return null
    }

    // Compact mode separates block elements with single line breaks.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Html.fromHtml(
          html,
          Html.FROM_HTML_MODE_COMPACT
      )
    } else {
      Html.fromHtml(html)
    }

  }

}
