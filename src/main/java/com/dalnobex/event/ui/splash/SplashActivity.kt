/*
 * Shows the selected edition's splash image, then decides from the edition's stored login or guest
 * state whether to download data, register as guest, or go straight on. The activity implements
 * SplashContract.View; SplashPresenter runs downloads and guest registration and reports back
 * through downloadSuccess, downloadFailed, guestAccessSuccess and guestAccessFailed.
 * validateCredential is reached from onResume when no edition detail fetch is running, or from the
 * Glide listener in onApplyTheme once the splash loads or fails, and credentialValidationStarted
 * lets only the first of these proceed. The delayed runnable and the download and guest callbacks
 * end in navigateToNext or navigateToLogin, which finish this activity.
 */
package com.dalnobex.event.ui.splash

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalnobex.event.BuildConfig
import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiDownloadManager
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.login.LoginActivity

import java.util.Locale

class SplashActivity : BaseActivity(), SplashContract.View {

    private lateinit var progressLayout: ViewGroup
    private lateinit var textStatus: TextView
    private lateinit var imgBackground: ImageView

    private var isGuestUser: Boolean = false
    /**
     * Set in validateCredential and read again by navigateToNext to choose home or login, so it
     * must be set before any navigation.
     */
    private var isUserLoggedIn: Boolean = false

    private var presenter: SplashContract.Presenter? = null

    private var credentialValidationStarted: Boolean = false

    private val navigateHandler = Handler()
    private val navigateRunnable = Runnable { navigateToNext() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        imgBackground = findViewById<AppCompatImageView>(R.id.img_bg)

        // The version label is shown only in debug builds.
        if (BuildConfig.BUILD_TYPE == "debug") {
            val textVersion = findViewById<AppCompatTextView>(R.id.text_version)
            textVersion.visibility = View.VISIBLE
            textVersion.text = String.format(Locale.getDefault(), "Version %s", BuildConfig.VERSION_NAME)
        }

        progressLayout = findViewById<ConstraintLayout>(R.id.progress_layout)
        textStatus = findViewById<AppCompatTextView>(R.id.text_status)

        if (presenter == null) {
            presenter = SplashPresenter(this)
        }

        getAppEditionDetail()
    }

    /**
     * Both image outcomes call validateCredential, so a splash that fails to load still continues
     * the flow.
     */
    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)

        progressLayout.setBackgroundColor(mPrimaryColor)

        val splashUrl = ApiServiceUtil.makeUrl(appPreferenceManager, appEdition.splashScreen)

        Glide.with(this)
                .asBitmap()
                .load(splashUrl)
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                        Log.e("SplashActivity", "####onLoadFailed " + e?.message)
                        validateCredential()
                        return false
                    }

                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        Log.i("SplashActivity", "####onResourceReady")
                        validateCredential()
                        return false
                    }
                })
                .into(imgBackground)
    }

    override fun onResume() {
        super.onResume()
        // The view is attached to the presenter again on each resume.
        presenter?.onViewAttached(this)

        // While an edition fetch runs, validation is left to the splash image listener in
        // onApplyTheme.
        if (fetchingEditionDetail.not()) {
            validateCredential()
        }
    }

    private fun validateCredential() {
        // Validation runs once per instance; a later resume keeps the pending navigation or download.
        if (credentialValidationStarted) {
            return
        }
        credentialValidationStarted = true

        // Reset before reading, so if the preferences throw, both stay false and the user is
        // handled as neither logged in nor guest.
        isGuestUser = false
        isUserLoggedIn = false

        try {
            isGuestUser = editionPreferences.isGuestUser
            isUserLoggedIn = editionPreferences.isUserLoggedIn

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Logged in without data downloads all services; guest without data downloads guest
        // services; either with data waits 3 s; neither registers as guest if online, else goes to
        // login.
        if (isUserLoggedIn) {
            if (appPreferenceManager.isDataDownloaded(appEditionId).not()) {
                presenter?.downloadAllData(appEditionId, ApiDownloadManager.getAllApiServices())
            } else {
                // The 3000 ms delay is cancelled in onDestroy.
                navigateHandler.postDelayed(navigateRunnable, 3000)
            }
        } else {

            if (isGuestUser) {
                if (appPreferenceManager.isDataDownloaded(appEditionId).not()) {
                    presenter?.downloadAllData(appEditionId, ApiDownloadManager.getGuestApiServices())
                } else {
                    navigateHandler.postDelayed(navigateRunnable, 3000)
                }
            } else {
                if (isNetworkConnected()) {
                    presenter?.makeAsGuestUser(appEditionId)
                } else {
                    // The offline case reuses guestAccessFailed, which ignores the message and
                    // opens login.
                    guestAccessFailed(getString(R.string.no_internet))
                }
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        navigateHandler.removeCallbacks(navigateRunnable)
        presenter?.onViewDestroy()
    }

    override fun progressLayoutVisibility(visibility: Boolean) {
        progressLayout.visibility = if (visibility) View.VISIBLE else View.INVISIBLE
    }

    override fun updateProgressStatus(message: String?) {
        textStatus.text = message
    }

    override fun downloadSuccess(appEditionId: Int) {
        // Marks this edition as downloaded, so on the next start validateCredential takes the 3 s
        // delayed path instead of downloading.
        appPreferenceManager.setDataDownloaded(appEditionId, true)
        navigateToNext()
    }

    override fun downloadFailed(message: String?) {
        Log.i("SplashActivity", "####downloadFailed " + message)
        // The downloaded flag stays unset, so the next start tries the download again; navigation
        // still proceeds.
        navigateToNext()
    }

    override fun guestAccessSuccess(appEditionId: Int) {
        // For example, a new guest gets the guest service set downloaded; isUserLoggedIn stays
        // false, so navigateToNext afterwards opens login.
        presenter?.downloadAllData(appEditionId, ApiDownloadManager.getGuestApiServices())
    }

    override fun guestAccessFailed(message: String?) {
        navigateToLogin()
    }

    private fun navigateToNext() {
        if (isUserLoggedIn) {
            navigateToHome()
        } else {
            navigateToLogin()
        }
    }

    private fun navigateToLogin() {
        navigateTo(LoginActivity::class.java)
        finish()
    }

    private fun navigateToHome() {
        navigateTo(HomePageActivity::class.java)
        // Home finishes every activity below in this task's affinity, while login only finishes
        // this one.
        finishAffinity()
    }

    companion object {

        private val TAG = "SplashActivity"

    }
}
