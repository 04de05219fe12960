/*
 * Builds a compound view by inflating icon_info_item_view into this FrameLayout. It then reads the
 * icon, tint colour and text from the IconInfoView styleable attributes. Construction runs
 * initView once, which binds the two child views, applies the drawable and a single-colour tint,
 * and routes the text through setInfoText so the cached mInfo and the TextView agree. A nested
 * SavedState class writes an expanded flag and an optional bitmap to a Parcel and reads them back
 * in the same order.
 */
package com.dalnobex.event.custom

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ImageViewCompat
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import com.dalnobex.event.R

class IconInfoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs,  defStyleAttr){

    private lateinit var mImgIcon: AppCompatImageView
    private lateinit var mTextInfo: TextView
    /**
     * Property initializers and init blocks run in declaration order, so these fields must stay
     * above the init block. If placed below it, mIconDrawable = null and mTintColor = 0 would
     * overwrite what initView just set.
     */
    private var mIconDrawable:Drawable? = null
    private var mTintColor:Int = 0
    private var mInfo:String? = null




    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {

        //сохраняем свое состояние
        isSaveEnabled = true

        //строим View
        val mainView = inflate(context, R.layout.icon_info_item_view, this)

        mImgIcon = mainView.findViewById(R.id.img_icon)
        mTextInfo = mainView.findViewById(R.id.text_info)

        // The array must be recycled after the last read, which is why recycle is the final step
        // of initView.
        val typedArr = context.obtainStyledAttributes(attrs, R.styleable.IconInfoView)

        //Для окраски иконки
        mTintColor = typedArr.getColor(1,
            ContextCompat.getColor(context, R.color.md_grey_700))

        mInfo = typedArr.getString(2)

        // This is still null on first construction, so the icon comes from android:icon.
        if ( mIconDrawable == null) {
            // From API 21 TypedArray.getDrawable resolves the drawable itself; below that the
            // resource id is loaded through AppCompatResources instead.
            if (Build.VERSION.SDK_INT >= 21) {
                mIconDrawable = typedArr.getDrawable(R.styleable.IconInfoView_android_icon)
            } else {


                val drawableResId = typedArr.getResourceId(R.styleable.IconInfoView_android_icon, -1)

                // getResourceId returns the -1 default when android:icon is absent, and valid ids
                // are positive. In that case no icon is loaded and the ImageView receives null.
                if (drawableResId > 0) {

                    mIconDrawable = AppCompatResources.getDrawable(context, drawableResId)
                }
            }
        }



        mImgIcon.setImageDrawable(mIconDrawable)
        // The tint list holds a single colour, so the icon looks the same in every state. With no
        // colour attribute it is md_grey_700.
        ImageViewCompat.setImageTintList(mImgIcon, ColorStateList.valueOf(mTintColor))
        setInfoText(mInfo)
        typedArr.recycle()
    }

    /**
     * Keeps mInfo in sync with the displayed text; passing null leaves the TextView empty.
     */
    fun setInfoText(text:String?) {
        mInfo = text
        mTextInfo.text = text
    }

    /**
     * Parcel layout is one byte for isExpanded, then a Bitmap parcelable or null. The Parcel
     * constructor must read them in this same order.
     */
    class SavedState : BaseSavedState {

        var mDrawable:Drawable? = null
        var resources:Resources? = null
        var isExpanded:Boolean = false




        /**
         * Used when saving: it keeps the Resources and leaves mDrawable null until it is assigned.
         */
        constructor(resources: Resources, superState: Parcelable) : super(superState) {

            this.resources = resources
        }



        constructor(source: Parcel) : super(source) {

            // Any nonzero byte reads as true, matching the 1 or 0 written by writeToParcel; for
            // example, isExpanded = true writes 1 and reads back true.
            isExpanded = source.readByte().toInt() != 0

            val icon = source.readParcelable<Parcelable>(javaClass.classLoader) as Bitmap?
            if (icon != null) {
                mDrawable = BitmapDrawable(resources, icon)

            }


        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeByte((if (isExpanded) 1 else 0).toByte())

            // Only a BitmapDrawable's bitmap is written, and any other Drawable type makes the
            // cast below throw. A null drawable writes a null parcelable so the reader still finds
            // an entry in that slot.
            mDrawable?.run {

               val bitmap = (mDrawable as BitmapDrawable).bitmap as Bitmap
               out.writeParcelable(bitmap, flags)

            } ?: out.writeParcelable(null, flags)

        }

        companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SavedState> =
            object : Parcelable.Creator<SavedState> {

                // Rebuilds the state through the Parcel constructor, which reads the byte and then
                // the bitmap.
                override fun createFromParcel(source: Parcel):
                        SavedState {
                    return SavedState(source)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }






}
