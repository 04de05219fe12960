package com.dalnobex.event.utils

import android.graphics.Outline
import android.os.Build
import android.support.annotation.RequiresApi
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Only the top corners look rounded. The radius is in pixels as given to setRoundRect, not dp.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class TopRoundedOutlineProvider(private val radius: Float = CORNER_RADIUS) : ViewOutlineProvider() {

  override fun getOutline(view: View?, outline: Outline?) {
    if (view == null) {
      return
    }
    // to hide rounded corners at the bottom, shift the bottom of the RoundRect below the view
    outline?.setRoundRect(0, 0, view.width, (view.height + radius).toInt(), radius)
  }

  companion object {
    const val CORNER_RADIUS = 20f
  }

}
