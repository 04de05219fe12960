/*
 * Stores per-edition session values and settings in a preference store named PREF_NAME, an
 * underscore and the app edition id, so edition 7 and edition 8 never share a token or ids. The
 * token, event id and edition id are guarded: their getters throw instead of returning a missing
 * value, and their setters refuse empty or non-positive input before writing. Callers such as the
 * download services can therefore read them inside a try block and turn a failure into a request
 * error.
 */
package com.dalnobex.event.dao.preferences

import android.content.Context
import android.text.TextUtils

import com.dalnobex.event.dao.remote.exception.WebServiceException

class EditionPreferences(context: Context,
                         appEditionId: Int) : BasePreferenceManager(context, "${PREF_NAME}_$appEditionId") {

    /**
     * Kept for callers that need the edition this store belongs to, for example to look up the
     * registration id of the logged-in user.
     */
    val appEditionId: Int = appEditionId

    var token: String
        @Throws(Exception::class)
        get() {
            // A missing or empty token throws with code 401, so readers see an expired session
            // rather than an empty string.
            val token = getString(TOKEN, null)

            if (token == null || token.isEmpty())
                throw WebServiceException("Session expired. Please login again.", 401)

            return token
        }
        @Throws(Exception::class)
        set(token) {
            if (TextUtils.isEmpty(token))
                throw Exception("Invalid Token")

            putString(TOKEN, token)
        }

    var editionId: Int
        @Throws(Exception::class)
        get() {
            // 0 is the default for an absent key, so any value of 0 or below counts as unset and
            // throws with code 205; the setter enforces the same positive range.
            val editionId = getInt(EDITION_ID_KEY, 0)

            if (editionId <= 0)
                throw WebServiceException("Invalid Edition id", 205)

            return editionId
        }
        @Throws(Exception::class)
        set(edition) {
            if (edition <= 0)
                throw WebServiceException("Invalid Edition id", 205)

            putInt(EDITION_ID_KEY, edition)

        }

    var eventId: Int
        @Throws(Exception::class)
        get() {
            val eventId = getInt(EVENT_ID_KEY, 0)
            if (eventId <= 0)
                throw WebServiceException("Invalid Event id", 205)

            return eventId
        }
        @Throws(Exception::class)
        set(event) {
            if (event <= 0)
                throw WebServiceException("Invalid Event id", 205)

            putInt(EVENT_ID_KEY, event)
        }

    var isUserLoggedIn: Boolean
        get() = getBoolean(PREF_IS_USER_LOGGED_IN)
        set(isUserLoggedIn) = putBoolean(PREF_IS_USER_LOGGED_IN, isUserLoggedIn)

    var isGuestUser: Boolean
        get() = getBoolean(PREF_IS_GUEST)
        set(isGuestUser) = putBoolean(PREF_IS_GUEST, isGuestUser)

    var isNotificationEnabled: Boolean
        get() = getBoolean(PREF_IS_NOTIFICATION_ENABLED, true)
        set(isNotificationEnabled) = putBoolean(PREF_IS_NOTIFICATION_ENABLED, isNotificationEnabled)

    var notifyFromDate: String?
        get() = getString(PREF_NOTIFY_FROM_DATE, null)
        set(notifyFromDate) = putString(PREF_NOTIFY_FROM_DATE, notifyFromDate)

    var termsNoShowAgain: Boolean
        get() = getBoolean(PREF_TERMS_NO_SHOW_AGAIN, false)
        set(isTermsNoShowAgain) = putBoolean(PREF_TERMS_NO_SHOW_AGAIN, isTermsNoShowAgain)

    companion object {
        private const val PREF_NAME = "com.dalnobex.aeedccairo122019"

        const val EVENT_ID_KEY = "event_id"
        const val EDITION_ID_KEY = "edition_id"
        const val TOKEN = "token"
        const val PREF_IS_USER_LOGGED_IN = "is_user_logged_in"
        const val PREF_IS_GUEST = "is_guest_user"
        const val PREF_EMAIL = "user_email_address"
        const val PREF_NOTIFY_FROM_DATE = "pref_notify_from_date"
        const val PREF_IS_NOTIFICATION_ENABLED = "pref_is_notification_enabled"
        const val PREF_TERMS_NO_SHOW_AGAIN = "pref_terms_no_show_again"
    }
}
