/*
 * Adds ImageView extensions for tinting and for loading images with Glide, plus a list filter
 * helper. Glide calls load the url as a bitmap or a GIF, and the thumbnail variant applies either
 * its own default options or the options the caller passes in. Tint helpers branch on SDK level,
 * because the tint APIs differ before Lollipop.
 */
package com.dalnobex.event.utils

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.annotation.ColorInt
import android.support.v4.view.ViewCompat
import android.support.v4.widget.ImageViewCompat
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * On Lollipop and later this tints the view background. Older versions apply a color filter to the
 * image instead.
 */
fun ImageView.setTintColor(@ColorInt tintColor: Int) {
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //do not call on pre lollipop apis
    ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(tintColor))
  } else {
    this.colorFilter = PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP)
  }
}

/**
 * Crops to fill the view and shows light grey if loading fails.
 */
fun ImageView.onBindThumbnailImage(thumbnailUrl: String?) {
  Glide.with(this.context)
      .asBitmap()
      .load(thumbnailUrl)
      .apply(RequestOptions()
          .error(ColorDrawable(Color.LTGRAY))
          .centerCrop())
      .into(this)
}

fun ImageView.onBindThumbnailImage(thumbnailUrl: String?, requestOptions: RequestOptions) {
  Glide.with(this.context)
    .asBitmap()
    .load(thumbnailUrl)
    .apply(requestOptions)
    .into(this)
}

fun ImageView.onBindImage(url: String?) {
  Glide.with(this.context)
        .asBitmap()
        .load(url)
        .into(this)
}

fun ImageView.onBindGifImage(url: String?){
  Glide.with(this.context)
            .asGif()
            .load(url)
            .into(this)
}

/**
 * A ColorStateList takes the first matching state, so the empty state set must come last as the
 * catch-all for unselected.
 */
fun ImageView.applyImageColorState(
  @ColorInt selectColor: Int,
  @ColorInt unSelectColor: Int
) {
  when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> imageTintList =
        ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf()
            ),
            intArrayOf(
                selectColor, unSelectColor
            )
        )

    else -> {
      // Older versions list the unselected state explicitly as a negated selected state.
      ImageViewCompat.setImageTintList(
          this,
          ColorStateList(
              arrayOf(
                  intArrayOf(android.R.attr.state_selected),
                  intArrayOf(-android.R.attr.state_selected)
              ),
              intArrayOf(
                  selectColor, unSelectColor
              )
          )
      )
    }
  }
}

/**
 * Builds a new list of the matching items in their original order and leaves the receiver
 * unchanged. An empty input gives an empty list.
 */
inline fun <T> List<T>.filterMutableList(predicate: (T) -> Boolean): List<T> {
  val destination = mutableListOf<T>()

  forEach { value ->
    if (predicate(value)) {
      destination.add(value)
    }
  }

  return destination
}
