/*
 * Runs the settings screen, which has a notification switch and a logout row. On create it looks
 * up the selected app edition asynchronously. On success, onApplyTheme tints the icons and the
 * switch thumb and wires up the logout row; on failure the user is sent to edition selection. The
 * switch starts from editionPreferences, and only user toggles send a registration request through
 * InboxDao. The reply to that request sets both the switch and the stored preference to the status
 * the server returns.
 */
package com.dalnobex.event.ui.setting

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.dalnobex.event.R
import com.dalnobex.event.dao.local.ExhibitionDao
import com.dalnobex.event.dao.local.InboxDao
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.ui.base.BaseActivity

class SettingActivity : BaseActivity() {

    private lateinit var layoutLogout: ViewGroup

    private lateinit var layoutNotification: ViewGroup
    private lateinit var switchNotification: SwitchCompat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolBar)

        layoutLogout = findViewById(R.id.layout_logout)
        layoutNotification = findViewById(R.id.layout_notification)
        switchNotification = findViewById(R.id.switch_notification)

        // Check for the selected Exhibition appearance
        val exhibitionDao = ExhibitionDao(this)
        // The reply comes back on the main looper, so onApplyTheme can touch views directly, and
        // nothing is themed until it arrives.
        exhibitionDao.getSelectedAppEditionDetail(
            Handler(
                Looper.getMainLooper(),
                object : MyHandlerImpl(this) {
                    override fun receiveMessage(msg: Message) {
                        super.receiveMessage(msg)
                        if (isSuccess)
                            onApplyTheme(msg.obj as AppEdition)
                        else
                            navigateToExSelectionAffinity()
                    }

                }
            )
        )

        // The stored state is set before the listener is attached, so starting the switch does not
        // send a registration request.
        val isNotificationEnabled = editionPreferences.isNotificationEnabled
        switchNotification.isChecked = isNotificationEnabled
        switchNotification.setOnCheckedChangeListener(onCheckedChangedListener)

        val loggedIn = isLoggedIn

        // The logout row is hidden for guests. For logged-in users it only starts responding once
        // onApplyTheme wires its click.
        layoutLogout.visibility = if (loggedIn) View.VISIBLE else View.GONE
    }

    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        val themeColor = appEdition.primaryColorInt
        val ic_notification = findViewById<AppCompatImageView>(R.id.ic_notification)
        // imageTintList exists only from API 21, so older devices get an SRC_ATOP color filter
        // with the same color instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ic_notification.imageTintList = ColorStateList.valueOf(themeColor)
        else
            ic_notification.setColorFilter(PorterDuffColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP))
        val ic_logout = findViewById<AppCompatImageView>(R.id.ic_logout)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ic_logout.imageTintList = ColorStateList.valueOf(themeColor)
        else
            ic_logout.setColorFilter(PorterDuffColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP))

        // The first matching state set wins: a checked thumb takes the theme color, and any other
        // (the negated state_checked) takes grey.
        val colorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ), intArrayOf(
                themeColor,
                ContextCompat.getColor(this, R.color.md_grey_200)
            )
        )
        switchNotification.setThumbTintList(colorStateList)

        // The click is wired here and not in onCreate, so the logout row does nothing until an
        // edition has loaded.
        layoutLogout.setOnClickListener {
            onLogoutClick()
        }

    }

    /**
     * The result is read from the message bundle. A missing STATUS counts as false, so the switch
     * and the preference both end up off. The programmatic isChecked does not re-send the request,
     * because the switch is not pressed at that point. This handler also closes the progress
     * dialog that the listener opened.
     */
    private fun inValidateRegNotification(checked: Boolean) {
        val inboxDao = InboxDao(this)
        inboxDao.registerNotificationUser(editionPreferences, checked,
            Handler(
                Looper.getMainLooper(), object : MyHandlerImpl(this) {
                    override fun receiveMessage(msg: Message) {
                        val b = msg.data
                        Log.i("Settings", "####RegisterNotificationUser = " + b.getString("MESSAGE"))
                        val status = b.getBoolean("STATUS", false)
                        switchNotification.isChecked = status
                        editionPreferences.isNotificationEnabled = status
                        this@SettingActivity.hideProgressDialog()
                    }
                }
            )
        )
    }

    /**
     * A user toggle while offline is reverted at once with a toast. Otherwise a progress dialog is
     * shown and the new value is sent for registration.
     */
    private val onCheckedChangedListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Only react to changes made by the user
            if (!buttonView.isPressed)
                return
            if (!isNetworkConnected) {
                buttonView.isChecked = !isChecked
                showToastMessage(R.string.no_internet)
                return
            }
            showProgressDialog(R.string.loading)
            inValidateRegNotification(isChecked)
        }
    }

    /**
     * Cancel only dismisses the dialog. Touching outside it does not close it, so the user must
     * choose an answer.
     */
    private fun onLogoutClick() {
        val alertBuilder = AlertDialog.Builder(this)
        alertBuilder
            .setMessage(R.string.logout_confirmation)
            .setPositiveButton(R.string.sure) { _, _ ->
                logOut()
            }
            .setNegativeButton(R.string.cancel, null)
        val alertDialog = alertBuilder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

}
