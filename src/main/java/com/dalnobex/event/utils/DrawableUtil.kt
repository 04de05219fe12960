/*
 * Builds and recolors Android drawables and bitmaps in code: text stamped onto a resource bitmap,
 * theme-attribute lookups, solid, rounded, outlined and stroked rectangles, circles, a rotating
 * wrapper and a layered round progress drawable. Each method is a stateless static helper on a
 * singleton object, so calls can come in any order. Methods that recolor a loaded drawable call
 * mutate() first, so the change stays on that instance instead of spreading to other drawables
 * that share its constant state. Recolor helpers return null when the input is null or of a type
 * they don't handle.
 */
package com.dalnobex.event.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.graphics.drawable.shapes.Shape
import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import com.dalnobex.event.R

object DrawableUtil {

  private const val TAG = "DrawableUtil"

  /**
   * Returns a mutable copy of the decoded resource with the text drawn on it, or null if any step
   * throws, for example when the resource does not decode to a bitmap.
   */
  @JvmStatic
  fun drawTextToBitmap(mContext: Context, resourceId: Int, mText: String): Bitmap? {
    try {
      val resources = mContext.resources
      val scale = resources.displayMetrics.density
      val bitmap = BitmapFactory.decodeResource(resources, resourceId)

      // Bitmap.config can be null for some decoded formats, and copy() needs a concrete config.
      var bitmapConfig = bitmap.config
      // set default bitmap config if none
      if (bitmapConfig == null) {
        bitmapConfig = Bitmap.Config.ARGB_8888
      }
      // resource bitmaps are imutable,
      // so we need to convert it to mutable one
      val bitmapCopy = bitmap.copy(bitmapConfig, true)

      val canvas = Canvas(bitmapCopy)

      // new antialised Paint
      val paint = Paint(Paint.ANTI_ALIAS_FLAG)
      // text color - #6E6E6E
      paint.color = Color.rgb(110, 110, 110)
      // text size in pixels
      paint.textSize = (12 * scale).toInt().toFloat()
      // text shadow
      paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY)

      // draw text to the Canvas
      val bounds = Rect()
      // Measures the text so the draw position can be offset by its size.
      paint.getTextBounds(mText, 0, mText.length, bounds)
      // Integer division happens before scaling; for example, width 120, text width 60 and scale 2
      // give (60 / 6) * 2 = 20.
      val x = (bitmapCopy.width - bounds.width()) / 6 * scale
      // For example, height 100, text height 20 and scale 2 give (120 / 5) * 2 = 48, which is the
      // text baseline.
      val y = (bitmapCopy.height + bounds.height()) / 5 * scale

      canvas.drawText(mText, x, y, paint)

      return bitmapCopy
    } catch (e: Exception) {
      return null
    }
  }

  /**
   * get Drawable of attribute
   * @param context Context
   * @param attributeId theme attribute id
   * @return Drawable (if present or else null)
   */
  @JvmStatic
  fun getAttributeDrawable(
      context: Context,
      attributeId: Int
  ): Drawable? {
    // The attribute ID will now contain the resource ID
    val typedValue = TypedValue()
    // The return value is ignored. If the attribute does not resolve, resourceId stays 0 and the
    // lookup below fails into the catch.
    context.theme.resolveAttribute(attributeId, typedValue, true)
    val resId = typedValue.resourceId

    // Resolve the resource id to an actual color or image
    var drawable: Drawable? = null
    // A missing resource is logged and yields null instead of crashing the caller.
    try {
      drawable = context.resources.getDrawable(resId)
    } catch (e: Resources.NotFoundException) {
      Log.w(TAG, "Not found drawable resource by id: " + resId)
    }

    return drawable
  }

  /**
   * Only a GradientDrawable is recolored. Null or any other drawable type returns null, so callers
   * must keep their original drawable in that case.
   */
  @JvmStatic
  fun applyDrawableColor(
      drawable: Drawable?,
      color: Int
  ): Drawable? {
    drawable?.let {
      when (drawable) {
        is GradientDrawable -> {
          val wrappedDrawable = it.mutate() as GradientDrawable
          wrappedDrawable.setColor(color)
          return wrappedDrawable
        }
      }
    }

    return null
  }

  /**
   * The later setColor call makes the oval a solid fill in the given color.
   */
  @JvmStatic
  fun getCircleDrawable(color: Int): Drawable {
    val drawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
        intArrayOf(color))
    drawable.shape = GradientDrawable.OVAL
    drawable.setColor(color)

    return drawable
  }

  /**
   * Uses a dark grey stroke when enabled and a light grey one when disabled. If the shape resource
   * is not a GradientDrawable, it is returned untouched, and it may be null.
   */
  @JvmStatic
  fun getOutlineDrawable(
      context: Context,
      enabled: Boolean
  ): Drawable? {
    val color = ContextCompat.getColor(context, if (enabled) R.color.md_grey_800 else R.color.md_grey_400)
    val drawable = ContextCompat.getDrawable(context, R.drawable.login_button_shape)
            if (drawable is GradientDrawable) {
            val wrappedDrawable = drawable.mutate() as GradientDrawable
            // The stroke width is 1 pixel, not dp.
            wrappedDrawable.setStroke(1, color)
            return wrappedDrawable
            }
            return drawable
  }

  /**
   * SRC_ATOP paints the color only where the bitmap has pixels, keeping its transparency.
   */
  @JvmStatic
  private fun applyBitmapDrawableColor(
      drawable: Drawable?,
      color: Int
  ): Drawable? {
    drawable?.let {
      if (drawable is BitmapDrawable) {
        val wrappedDrawable = drawable.mutate() as BitmapDrawable
        wrappedDrawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        return wrappedDrawable
      }
    }

    return null
  }

  /**
   * The eight radii are x/y pairs for each corner, so a single radius gives every corner the same
   * circular rounding.
   */
  @JvmStatic
  fun getShapeDrawable(
      radius: Float,
      @ColorInt color: Int
  ): Drawable {
    val shape = GradientDrawable()
    shape.shape = GradientDrawable.RECTANGLE
    //radii are in clockwise order starting from the top left
    shape.cornerRadii = floatArrayOf(
        radius, radius,
        radius, radius,
        radius, radius,
        radius, radius
    )
    shape.setColor(color)

    return shape
  }

  @JvmStatic
  fun getShapeDrawable(
      radius: Float,
      @ColorInt fillColor: Int,
      strokeWidth: Int,
      @ColorInt strokeColor: Int
  ): Drawable {
    val gradientDrawable = GradientDrawable()
    gradientDrawable.shape = GradientDrawable.RECTANGLE
    //radii are in clockwise order starting from the top left
    gradientDrawable.cornerRadii = floatArrayOf(
        radius, radius,
        radius, radius,
        radius, radius,
        radius, radius
    )

    gradientDrawable.setColor(fillColor)

    // A width of zero or less skips the stroke, leaving only the rounded fill.
    if (strokeWidth > 0) {
      gradientDrawable.setStroke(strokeWidth, strokeColor)
    }

    return gradientDrawable
  }

  /**
   * The fill is fixed to white; only the border takes the given color.
   */
  @JvmStatic
  fun getStrokeDrawable(
      strokeWidth: Int,
      color: Int
  ): Drawable {
    val shapeDrawable = GradientDrawable()
    shapeDrawable.shape = GradientDrawable.RECTANGLE
    shapeDrawable.setColor(Color.WHITE)
    shapeDrawable.setStroke(strokeWidth, color)

    return shapeDrawable
  }

  /**
   * Wraps d in a single-layer LayerDrawable and rotates the canvas by angle degrees around the
   * point at half of d's bounds width and height.
   */
  @JvmStatic
  fun getRotateDrawable(
      d: Drawable,
      angle: Int
  ): Drawable {
    val arD = object : LayerDrawable(arrayOf(d)) {
      override fun draw(canvas: Canvas) {
        // Saving and restoring keeps the rotation from affecting anything drawn on this canvas
        // afterward.
        canvas.save()
        canvas.rotate(angle.toFloat(), d.bounds.width() / 2f, d.bounds.height() / 2f)

        super.draw(canvas)
        canvas.restore()
      }
    }

    return arD
  }

  /**
   * ProgressBar looks up these three layer ids. Each ClipDrawable shows its oval from the bottom
   * up in proportion to its level, from 0 to 10000.
   */
  @JvmStatic
  private fun getRoundProgressDrawable(primaryColor: Int): Drawable {
    val shape: Shape = OvalShape()
    val backgroundDrawable = ShapeDrawable(shape)
    val progressDrawable = ShapeDrawable(shape)
    val secondaryProgressDrawable = ShapeDrawable(shape)

    backgroundDrawable.paint.color = Color.parseColor("#E0E0E0")
    progressDrawable.paint.color = primaryColor
    secondaryProgressDrawable.paint.color = primaryColor

    val clipProgressDrawable = ClipDrawable(progressDrawable, Gravity.BOTTOM, ClipDrawable.VERTICAL)
    val clipSecondaryProgressDrawable = ClipDrawable(secondaryProgressDrawable, Gravity.BOTTOM, ClipDrawable.VERTICAL)

    // Layer order sets paint order: background first, then secondary progress, with primary
    // progress drawn on top.
    val drawableArray = arrayOf(
        backgroundDrawable,
        clipSecondaryProgressDrawable,
        clipProgressDrawable
    )

    val layerDrawable = LayerDrawable(drawableArray)
    layerDrawable.setId(0, android.R.id.background)
    layerDrawable.setId(1, android.R.id.secondaryProgress)
    layerDrawable.setId(2, android.R.id.progress)

    return layerDrawable
  }

}
