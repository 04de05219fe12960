/*
 * Keeps app-wide settings in one private preferences file: the selected exhibition edition, the
 * FCM token, a storage URL, a generated install id, per-edition download flags and tutorial-shown
 * flags. The selected edition lives both on disk and in the cached field selectedAppEdition. The
 * init block loads the cache from disk, the activeAppEditionId setter updates both, and
 * editionPreferences builds from the cache. Edition and token accessors throw WebServiceException
 * instead of returning a non-positive id or an empty token.
 */
package com.dalnobex.event.dao.preferences

import android.content.Context

import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.utils.Constants

import java.util.UUID

class AppPreferences(context: Context) : BasePreferenceManager(context, APP_PREF_NAME) {

    // getter/setter for selected app edition id
    var activeAppEditionId: Int
        /**
         * Reads storage on each call, not the cache. A missing key gives the default 0, which
         * fails the check below, so callers get the exception until an edition has been set.
         */
        @Throws(Exception::class)
        get() {
            val selectedAppEditionId = getInt(SELECTED_APP_EDITION_ID, 0)
            if (selectedAppEditionId <= 0) {
                throw WebServiceException("In-valid exhibition selection", 205)
            }
            return selectedAppEditionId
        }
        /**
         * Rejects 0 and negatives before writing, so storage never gets an invalid id from here.
         * The cache is updated after the write, so selectedAppEditionId and editionPreferences see
         * the new edition at once.
         */
        @Throws(Exception::class)
        set(selectedAppEdition) {
            if (selectedAppEdition <= 0) {
                throw WebServiceException("In-valid exhibition selection", 205)
            }
            putInt(SELECTED_APP_EDITION_ID, selectedAppEdition)
            this.selectedAppEdition = selectedAppEdition
        }

    /**
     * Returns the cached edition without validation or throwing; this is 0 when none is set.
     */
    val selectedAppEditionId: Int
        get() = selectedAppEdition

    private var selectedAppEdition: Int = 0

    /**
     * Kotlin runs initializers in declaration order, so this block must stay below the
     * selectedAppEdition declaration; placed above it, that field's = 0 initializer would
     * overwrite the loaded value.
     */
    init {
        // falls back to 0 when no valid edition has been stored yet
        selectedAppEdition = try {
            activeAppEditionId
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Uses the cache, not storage, so an edition set through another AppPreferences instance is
     * not seen here until this instance is recreated.
     */
    val editionPreferences: EditionPreferences
        @Throws(WebServiceException::class)
        get() {
            if (selectedAppEdition <= 0) {
                throw WebServiceException("In-valid exhibition selection", 205)
            }
            return EditionPreferences(mContext, selectedAppEdition)
        }

    // getter/setter for FCM token
    var fcmToken: String
        @Throws(WebServiceException::class)
        get() {
            // A missing key (null) and an empty string both count as no token.
            val token = getString(PREF_FCM_TOKEN)
            if (token == null || token.length == 0) {
                throw WebServiceException("INVALID_TOKEN", Constants.INVALID_FCM_TOKEN)
            }
            return token
        }
        @Throws(Throwable::class)
        set(value) {
            if (value.length == 0) {
                throw WebServiceException("INVALID_TOKEN", Constants.INVALID_FCM_TOKEN)
            }
            putString(PREF_FCM_TOKEN, value)
        }

    // getter/setter for storage path url
    var storageUrl: String?
        get() = getString(PREF_STORAGE_URL, null)
        set(value) {
            // A null value removes the key, so the getter returns null again.
            putString(PREF_STORAGE_URL, value)
        }


    /**
     * Synchronized so two calls on this instance cannot both find the key empty and store
     * different UUIDs. The first call creates and saves a random UUID, and later calls return it
     * until the file is cleared. The context is only null-checked, and any exception gives null.
     */
    @Synchronized
    fun getAppUniqueId(context: Context?): String? {
        if (context == null) {
            return null
        }
        try {
            var uniqueId: String? = getString(PREF_UNIQUE_ID, null)

            if (uniqueId == null || uniqueId.length == 0) {
                uniqueId = UUID.randomUUID().toString()
                putString(PREF_UNIQUE_ID, uniqueId)
            }

            return uniqueId
        } catch (ignore: Exception) {
            return null
        }

    }

    // getter/setter for data downloaded flag
    fun isDataDownloaded(appEditionId: Int): Boolean {
        // Each edition has its own key; for example, edition 7 uses "is_data_downloaded_7", and an
        // edition never set reads as false.
        return getBoolean(PREF_IS_DATA_DOWNLOADED + "_" + appEditionId, false)
    }

    fun setDataDownloaded(appEditionId: Int, value: Boolean) {
        putBoolean(PREF_IS_DATA_DOWNLOADED + "_" + appEditionId, value)
    }

    // getter/setter for session list
    var isSessionTutorialShown: Boolean
        get() = getBoolean(PREF_SESSION_LIST_IS_SHOWN, false)
        set(value) {
            putBoolean(PREF_SESSION_LIST_IS_SHOWN, value)
        }

    // getter/setter for add product button
    var isAddProdTutorialShown: Boolean
        get() = getBoolean(PREF_ADD_PROD_BTN_IS_SHOWN, false)
        set(value) {
            putBoolean(PREF_ADD_PROD_BTN_IS_SHOWN, value)
        }

    // getter/setter for Agenda
    var isAgendaTutorialShown: Boolean
        get() = getBoolean(PREF_AGENDA_BTN_IS_SHOWN, false)
        set(value) {
            putBoolean(PREF_AGENDA_BTN_IS_SHOWN, value)
        }

    // getter/setter for edit profile button
    var isEditProfileTutorialShown: Boolean
        get() = getBoolean(PREF_EDIT_PROFILE_BTN_IS_SHOWN, false)
        set(value) {
            putBoolean(PREF_EDIT_PROFILE_BTN_IS_SHOWN, value)
        }

    // getter/setter for edit product button
    var isEditButtonTutorialShown: Boolean
        get() = getBoolean(PREF_EDIT_PROD_BTN_IS_SHOWN, false)
        set(value) {
            putBoolean(PREF_EDIT_PROD_BTN_IS_SHOWN, value)
        }

    // getter/setter for fav product button
    var isFavProdTutorialShown: Boolean
        get() = getBoolean(PREF_FAV_PROD_BTN_IS_SHOWN, false)
        set(value) {
            putBoolean(PREF_FAV_PROD_BTN_IS_SHOWN, value)
        }

    // getter/setter for fav exhibitor button
    var isFavExTutorialShown: Boolean
        get() = getBoolean(PREF_FAV_EX_BTN_IS_SHOWN, false)
        set(value) {
            putBoolean(PREF_FAV_EX_BTN_IS_SHOWN, value)
        }

    companion object {

        // app preferences file name
        private const val APP_PREF_NAME = "com.dalnobex.aeedccairo122019.app_preference"
        const val PREF_FCM_TOKEN = "fcm_token"
        const val PREF_STORAGE_URL = "storage_url"
        private const val SELECTED_APP_EDITION_ID = "selected_app_edition_id"
        const val PREF_UNIQUE_ID = "pref_unique_id"
        const val PREF_IS_DATA_DOWNLOADED = "is_data_downloaded"
        const val PREF_SESSION_LIST_IS_SHOWN = "pref_session_list_is_shown"
        const val PREF_ADD_PROD_BTN_IS_SHOWN = "pref_add_prod_btn_is_shown"
        const val PREF_AGENDA_BTN_IS_SHOWN = "pref_agenda_btn_is_shown"
        const val PREF_EDIT_PROFILE_BTN_IS_SHOWN = "pref_edit_profile_btn_is_shown"
        const val PREF_EDIT_PROD_BTN_IS_SHOWN = "pref_edit_prod_btn_is_shown"
        const val PREF_FAV_PROD_BTN_IS_SHOWN = "pref_fav_prod_btn_is_shown"
        const val PREF_FAV_EX_BTN_IS_SHOWN = "pref_ex_fav_btn_is_shown"

        const val PREF_APP_STATUS = "app_status"
        const val PREF_APP_SHOW_OFFLINE_IMAGE = "app_show_offline_image"
        const val PREF_APP_OFFLINE_IMAGE_URL = "app_offline_image"

        const val USER_NAMES = "user_names"
    }
}
