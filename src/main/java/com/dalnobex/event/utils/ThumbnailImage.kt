package com.dalnobex.event.utils

import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions

/**
 * Call form with the image view as first argument, for the extension in ImageExtention.kt.
 */
fun onBindThumbnailImage(imageView: ImageView, thumbnailUrl: String?, requestOptions: RequestOptions) =
        imageView.onBindThumbnailImage(thumbnailUrl, requestOptions)
