/*
 * Decides which screen follows app start by asking ExhibitionDao for the app editions and handling
 * the reply on the main thread. onCreate tints the spinner, builds one Handler.Callback and calls
 * initEditions, which passes that callback to the DAO; the offline dialog's retry button calls
 * initEditions again with the same callback. When the "app_show_offline_image" preference is
 * positive, an offline image is shown and no navigation happens. Otherwise, zero editions or a
 * failed load open ExhibitionSelectionActivity, a single edition is stored as the default before
 * SplashActivity opens, and several editions show the bundled splash and move on after one second.
 */
package com.dalnobex.event.ui.splash

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatImageView
import android.util.Log
import android.view.View
import android.widget.ProgressBar

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.local.ExhibitionDao
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.dao.preferences.EditionPreferences
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.exhibition.ExhibitionSelectionActivity

class AppSplashActivity : BaseActivity() {

    lateinit var progressBar: ProgressBar
    lateinit var imgBackground: AppCompatImageView

    /**
     * Built once in onCreate and reused by every initEditions call, so initEditions must not run
     * before onCreate assigns it.
     */
    private lateinit var handlerCallback: Handler.Callback

    private lateinit var splashUrl: String

    /**
     * Carries the one-second delayed navigation; onDestroy removes navigateRunnable so it cannot
     * fire after the activity is gone.
     */
    private val navigateHandler = Handler()
    private val navigateRunnable = Runnable { navigateToExhibitionSelection() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_app_splash)

        progressBar = findViewById(R.id.progress_bar)
        imgBackground = findViewById(R.id.img_bg)
        // Bundled asset image that visibleBackground loads, used whenever no remote image is
        // shown.
        splashUrl = "file:///android_asset/images/app_splash_screen.png"

        progressBar.indeterminateDrawable.
                colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(this, R.color.md_grey_700),
                PorterDuff.Mode.SRC_ATOP
        )

        // Handles the result of loading the app editions
        handlerCallback = Handler.Callback {

            // A null preference manager or an unset key counts as 0, so the edition result is
            // used.
            val showOfflineImage = appPreferenceManager?.getInt("app_show_offline_image") ?: 0

            // This branch ignores the SUCCESS flag and the editions list, hides the spinner and
            // leaves navigation to the user's choice in the dialog.
            if (showOfflineImage > 0) {

                val imageUrl = ApiServiceUtil.makeUrl(appPreferenceManager,
                        appPreferenceManager?.getString("app_offline_image"))

                // With a null or empty URL the bundled splash is shown instead and no dialog
                // appears.
                if (imageUrl.isNullOrEmpty().not()) {
                    Glide.with(this).asBitmap().load(imageUrl).listener(object : RequestListener<Bitmap> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                            Log.e("AppSplash", "####onLoadFailed " + e?.message)

                            // The bundled splash is loaded through post, after this failure
                            // callback has returned.
                            imgBackground.post { visibleBackground() }

                            // Retry runs the whole edition load again through the same callback;
                            // cancel goes back.
                            var alertDialog = AlertDialog.Builder(this@AppSplashActivity)
                                    .setTitle(R.string.info)
                                    .setMessage(R.string.app_offline)
                                    .setPositiveButton(R.string.retry, DialogInterface.OnClickListener { _, _ ->
                                        initEditions()
                                    })
                                    .setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { _, _ ->
                                        onBackPressed()
                                    }).create()

                            alertDialog.let {
                                it.setCanceledOnTouchOutside(false)
                                // Not cancelable, so the dialog can only be closed with retry or
                                // cancel.
                                it.setCancelable(false)
                                it.show()
                            }

                            // Returning false leaves Glide to finish its normal failure handling
                            // for the target.
                            return false
                        }

                        override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {

                            Log.i("AppSplash", "####onResourceReady")

                            return false
                        }
                    }).into(imgBackground)
                } else {
                    visibleBackground()
                }

                progressBar.visibility = View.GONE

            } else {
                if (it.data.getBoolean("SUCCESS")) {
                    // Unchecked cast: on success, obj must hold a list of AppEdition.
                    val editions = it.obj as MutableList<AppEdition>
                    when {
                        editions.size == 0 -> navigateToExhibitionSelection()
                        // For example, a list with one edition stores that edition as active and
                        // opens SplashActivity without the one-second wait.
                        editions.size == 1 -> setDefaultEdition(editions[0])
                        else -> {
                            visibleBackground()
                            // For example, with three editions the bundled splash shows and after
                            // 1000 ms the selection screen opens.
                            navigateHandler.postDelayed(navigateRunnable, 1000)
                        }
                    }
                } else {
                    navigateToExhibitionSelection()
                }
            }
            return@Callback false
        }

        initEditions()
    }

    fun initEditions() {
        // A new DAO per call; the Handler is bound to the main looper so handlerCallback can touch
        // views.
        val dao = ExhibitionDao(this)
        dao.getAppEditions(Handler(Looper.getMainLooper(), handlerCallback))
    }

    fun visibleBackground() {
        Glide.with(this)
                .asBitmap()
                .load(splashUrl)
                .into(imgBackground)
    }

    fun navigateToExhibitionSelection() {
        navigateTo(ExhibitionSelectionActivity::class.java)
        finish()
    }

    fun setDefaultEdition(appEdition: AppEdition) {

        // Throws if the edition has no id; the id must be known before EditionPreferences can be
        // keyed by it.
        val appEditionId = appEdition.id!!

        val appPreferences = AppPreferences(this)
        appPreferences.activeAppEditionId = appEditionId

        val editionPreferences = EditionPreferences(this, appEditionId)

        // Missing event or edition ids are stored as 0.
        editionPreferences.eventId = appEdition.eventId ?: 0
        editionPreferences.editionId = appEdition.editionId ?: 0

        navigateTo(SplashActivity::class.java)
        finish()
    }

    private fun navigateToSplashActivity() {
        val intent = Intent(this, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending one-second navigation from starting a screen after destruction.
        navigateHandler.removeCallbacks(navigateRunnable)
    }
}
