/*
 * Checks network connectivity and opens a url or search text in a Custom Tab. The browser path
 * picks a target uri from the text's prefix, and any failure is reported with a toast and to
 * Crashlytics.
 */
package com.dalnobex.event.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.support.customtabs.CustomTabsIntent
import android.widget.Toast

import com.crashlytics.android.Crashlytics

object NetworkUtil {

  private const val GOOGLE_SEARCH_URL = "https://www.google.com/search?q="

  @JvmStatic
  fun isInternetConnected(context: Context): Boolean {
    val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    val info = connectivity.activeNetworkInfo

    // activeNetworkInfo is null when there is no default network, which counts as offline.
    return info != null && info.isConnected
  }

  fun openChromeBrowser(activity: Activity, url: String) {
    if (url.isEmpty()) {
      return
    }

    try {
      val uri: Uri
      // "http" also matches "https". Bare text becomes a search, for example "kotlin" gives
      // GOOGLE_SEARCH_URL + "kotlin", and the text is not encoded.
      uri = when {
        url.startsWith("http") -> Uri.parse(url)
        url.startsWith("www.") -> Uri.parse("https://$url")
        else -> Uri.parse(GOOGLE_SEARCH_URL + url)
      }

      val builder = CustomTabsIntent.Builder()
          .setToolbarColor(-1)
          .addDefaultShareMenuItem()

      builder.build().launchUrl(activity, uri)
    } catch (e: Exception) {
      Toast.makeText(activity, "Invalid URL", Toast.LENGTH_SHORT).show()
      e.printStackTrace()
      Crashlytics.logException(e)
    }
  }

}
