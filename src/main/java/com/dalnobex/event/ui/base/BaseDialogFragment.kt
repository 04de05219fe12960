/*
 * Lets a DialogFragment act as an IBaseView by forwarding progress dialogs, toasts, navigation,
 * session handling and access to storage, preferences and resources to the activity it is attached
 * to. The activity reference is captured in onAttach, so each delegated call works only after the
 * fragment is attached to a BaseActivity.
 */
package com.dalnobex.event.ui.base

import android.content.Context
import android.view.View
import android.support.v4.app.DialogFragment

import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.helper.mvp.IBaseView

/**
 * The dialog counterpart of BaseFragment: every IBaseView call goes to the hosting BaseActivity.
 */
abstract class BaseDialogFragment : DialogFragment(), IBaseView {

    /**
     * Assigned only in onAttach when the host is a BaseActivity; reading it before that, or under
     * any other host, throws UninitializedPropertyAccessException.
     */
    protected lateinit var baseActivity: BaseActivity

    /**
     * Returns the fragment's view, throwing IllegalStateException before onCreateView has produced
     * one or after the view is destroyed.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is BaseActivity) baseActivity = context
    }

    /**
     * Applies no theming of its own; subclasses override it to use the edition's colours.
     */
    override fun onApplyTheme(appEdition: AppEdition) {
    }

    override fun showProgressDialog(messageId: Int) = baseActivity.showProgressDialog(messageId)

    override fun showProgressDialog(message: String?) = baseActivity.showProgressDialog(message)

    override fun hideProgressDialog() = baseActivity.hideProgressDialog()

    override fun showInfoDialog(message: String?) = baseActivity.showInfoDialog(message)

    override fun showToastMessage(message: Int, duration: Int) = baseActivity.showToastMessage(message, duration)

    override fun showToastMessage(message: String?, duration: Int) = baseActivity.showToastMessage(message, duration)

    override fun showToastMessage(message: Int) = baseActivity.showToastMessage(message)

    override fun showToastMessage(message: String?) = baseActivity.showToastMessage(message)

    override fun closeActivity() = baseActivity.closeActivity()

    override fun forceLogOut(message: String?) = baseActivity.forceLogOut(message)

    override fun navigateToExSelectionAffinity() = baseActivity.navigateToExSelectionAffinity()

    override fun isNetworkConnected() = baseActivity.isNetworkConnected()

    override fun getSQLiteDatabase() = baseActivity.getSQLiteDatabase()

    override fun getAppPreferenceManager() = baseActivity.getAppPreferenceManager()

    override fun getEditionPreferences() = baseActivity.getEditionPreferences()

    override fun getAppUniqueId() = baseActivity.getAppUniqueId()

    override fun getAssetManager() = baseActivity.getAssetManager()

    override fun getAppContentResolver() = baseActivity.getAppContentResolver()

    override fun getStringRes(stringId: Int) = baseActivity.getStringRes(stringId)

    /**
     * Spreads the varargs back out with * so the activity receives separate format arguments
     * rather than a single array.
     */
    override fun getStringRes(stringId: Int, vararg formatArgs: Any?) = baseActivity.getStringRes(stringId, *formatArgs)
}
