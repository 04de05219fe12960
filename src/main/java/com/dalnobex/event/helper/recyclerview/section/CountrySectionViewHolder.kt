/*
 * Holds the views of a country section header row and loads its flag through Glide twice: once
 * sharp, scaled inside a 100 by 50 box, and once center-cropped and blurred into the background
 * view. The count, title and background views are public so the adapter can fill them.
 */
package com.dalnobex.event.helper.recyclerview.section

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalnobex.event.R
import com.dalnobex.event.utils.GlideBlurTransformation

class CountrySectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var textCount: TextView = view.findViewById<AppCompatTextView>(R.id.text_count)
    var textCountryName: TextView = view.findViewById<AppCompatTextView>(R.id.text_title)
    private var imgFlag: ImageView = view.findViewById<AppCompatImageView>(R.id.img_flag)
    var imgBgFlag: ImageView = view.findViewById<AppCompatImageView>(R.id.img_bg_flag)

    /**
     * Both requests use the same flagUrl and the same 100 by 50 size. Calling into() on a view
     * clears any earlier Glide request for that view, so a recycled holder shows the new flag and
     * not a late-arriving old one.
     */
    fun onBindFlagImage(context: Context, flagUrl: String?) {
        Glide.with(context)
                .asBitmap()
                .load(flagUrl)
                .apply(RequestOptions()
                        .override(100, 50).centerInside())
                .into(imgFlag)

        // Blurred copy of the flag used as the section background
        Glide.with(context)
                .asBitmap()
                .load(flagUrl)
                .apply(RequestOptions()
                        .override(100, 50).centerCrop().transform(GlideBlurTransformation()))
                .into(imgBgFlag)

    }

}
