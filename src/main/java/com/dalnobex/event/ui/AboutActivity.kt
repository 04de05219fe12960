/*
 * Shows the about screen. It sets the layout, passes the toolbar to the base activity's setup and
 * gives it a title. It loads the header image into the logo view with Glide and writes a version
 * line.
 */
package com.dalnobex.event.ui

import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.Toolbar

import com.bumptech.glide.Glide
import com.dalnobex.event.R
import com.dalnobex.event.ui.base.BaseActivity

import java.util.Locale

class AboutActivity : BaseActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_about)

    setUpToolbar(findViewById(R.id.toolbar))
    findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.about_app)

    val url = "file:///android_asset/images/icon_header.png"
    Glide.with(this).asBitmap().load(url).into(findViewById<AppCompatImageView>(R.id.img_logo))

    findViewById<AppCompatTextView>(R.id.text_version).text =
      String.format(Locale.getDefault(), "Version %s", "1.0.0")
  }
}
