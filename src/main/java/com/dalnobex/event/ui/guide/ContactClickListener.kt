package com.dalnobex.event.ui.guide

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView

/** Opens the dialer with the phone number that the clicked contact row shows as its title. */
class ContactClickListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(view: View) {
        val phone = view.findViewById<TextView>(android.R.id.text1)?.text?.toString()
        if (!phone.isNullOrEmpty()) activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }
}
