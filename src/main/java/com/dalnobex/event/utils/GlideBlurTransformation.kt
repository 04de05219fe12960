/*
 * Provides a Glide transformation that blurs images cheaply.
 */
package com.dalnobex.event.utils

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Blurs by shrinking the bitmap to an eighth and scaling it back up with filtering.
 */
class GlideBlurTransformation : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Each side is divided by 8 and kept at least 1, since createScaledBitmap rejects a zero
        // size. For example, 800x600 becomes 100x75, and 5x5 becomes 1x1.
        val small = Bitmap.createScaledBitmap(toTransform,
                Math.max(1, toTransform.width / 8), Math.max(1, toTransform.height / 8), true)
        // The result has the source's size, not outWidth and outHeight.
        return Bitmap.createScaledBitmap(small, toTransform.width, toTransform.height, true)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) = messageDigest.update(ID.toByteArray(CHARSET))

    /**
     * Every instance is equal to every other and shares the same key, so Glide can reuse cached
     * blurred results across instances.
     */
    override fun equals(other: Any?) = other is GlideBlurTransformation

    override fun hashCode() = ID.hashCode()

    companion object {
        private const val ID = "com.dalnobex.event.utils.GlideBlurTransformation"
    }
}
