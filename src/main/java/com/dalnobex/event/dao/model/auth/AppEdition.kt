/*
 * Holds one app edition's settings (branding colors, logo, splash and slider images, login flags)
 * together with its Event and Edition, filled either by Gson from JSON or from a joined local
 * database row by parseCursorDetail. The two color getters turn the stored color strings into
 * Android color ints on every read and never throw. parseCursorDetail also builds fresh Event and
 * Edition objects and precomputes Edition's display date strings, so the start and end columns
 * must be read before that formatting runs.
 */
package com.dalnobex.event.dao.model.auth

import android.database.Cursor
import android.graphics.Color

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dalnobex.event.utils.DateTimeUtil

class AppEdition {
    @SerializedName("edition")
    @Expose
    var edition: Edition? = null

    @SerializedName("edition_id")
    @Expose
    var editionId: Int? = null

    @SerializedName("enable_login_button")
    @Expose
    var enableLoginButton: Int = 0

    @SerializedName("enable_login_message")
    @Expose
    var enableLoginMessage: Int = 0

    @SerializedName("event")
    @Expose
    var event: Event? = null

    @SerializedName("event_id")
    @Expose
    var eventId: Int? = null

    @SerializedName("exhibitor_action_color")
    @Expose
    var exhibitorActionColor: String? = null

    @SerializedName("home_slider_1")
    @Expose
    var homeSlider1: String? = null

    @SerializedName("home_slider_2")
    @Expose
    var homeSlider2: String? = null

    @SerializedName("home_slider_3")
    @Expose
    var homeSlider3: String? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("login_message")
    @Expose
    var loginMessage: String? = null

    @SerializedName("logo")
    @Expose
    var logo: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("order")
    @Expose
    var order: Int? = null

    @SerializedName("primary_color")
    @Expose
    var primaryColor: String? = null

    @SerializedName("splash_screen")
    @Expose
    var splashScreen: String? = null

    /**
     * Parses exhibitorActionColor on every access: a string Color.parseColor accepts, such as
     * #FF5722, becomes its int; a null value uses the fixed #9E9E9E fallback, and an unparseable
     * one such as abc throws inside the try and also falls back, so callers always get a usable
     * color.
     */
    val actionColorInt: Int get() {
        return try {
            if (exhibitorActionColor != null) Color.parseColor(exhibitorActionColor) else Color
                    .parseColor("#9E9E9E")
        } catch (e: Exception) {
            Color.parseColor("#9E9E9E")
        }
    }

    /**
     * Same rule as actionColorInt, applied to primaryColor with the same fallback.
     */
    val primaryColorInt: Int get() {
        return try {
            if (primaryColor != null) Color.parseColor(primaryColor) else Color
                    .parseColor("#9E9E9E")
        } catch (e: Exception) {
            Color.parseColor("#9E9E9E")
        }
    }

    /**
     * Overwrites this instance from the cursor's current row and returns it; the cursor must
     * already be positioned on a row that has every column named below.
     */
    fun parseCursorDetail(cursor: Cursor): AppEdition {
        with(this) {
            // getColumnIndexOrThrow throws IllegalArgumentException as soon as a column is absent
            // from the query.
            id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
            eventId = cursor.getInt(cursor.getColumnIndexOrThrow("event_id"))
            editionId = cursor.getInt(cursor.getColumnIndexOrThrow("edition_id"))
            // The display order comes from the ae_order column.
            order = cursor.getInt(cursor.getColumnIndexOrThrow("ae_order"))
            name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
            logo = cursor.getString(cursor.getColumnIndexOrThrow("logo"))
            splashScreen = cursor.getString(cursor.getColumnIndexOrThrow("splash_screen"))
            // The column names here run in the opposite word order to the JSON keys:
            // login_button_enable feeds enableLoginButton and login_message_enable feeds
            // enableLoginMessage.
            enableLoginButton = cursor.getInt(cursor.getColumnIndexOrThrow("login_button_enable"))
            enableLoginMessage = cursor.getInt(cursor.getColumnIndexOrThrow("login_message_enable"))
            loginMessage = cursor.getString(cursor.getColumnIndexOrThrow("login_message"))
            primaryColor = cursor.getString(cursor.getColumnIndexOrThrow("primary_color"))
            exhibitorActionColor = cursor.getString(cursor.getColumnIndexOrThrow("action_color"))

            homeSlider1 = cursor.getString(cursor.getColumnIndexOrThrow("home_slider_1"))
            homeSlider2 = cursor.getString(cursor.getColumnIndexOrThrow("home_slider_2"))
            homeSlider3 = cursor.getString(cursor.getColumnIndexOrThrow("home_slider_3"))

            // A new Event replaces any existing one, so after loading only these four event fields
            // come from the row and the rest hold whatever a new Event starts with.
            this.event = Event()
            event?.description = cursor.getString(cursor.getColumnIndexOrThrow("event_description"))
            event?.fullName = cursor.getString(cursor.getColumnIndexOrThrow("event_full_name"))
            event?.website = cursor.getString(cursor.getColumnIndexOrThrow("event_website"))
            event?.logo = cursor.getString(cursor.getColumnIndexOrThrow("event_logo"))

            // Likewise a fresh Edition replaces any previous one and receives the edition and
            // manager columns.
            this.edition = Edition()
            edition?.editionManagerName = cursor.getString(cursor.getColumnIndexOrThrow("edition_manager_name"))
            edition?.editionManagerEmail = cursor.getString(cursor.getColumnIndexOrThrow("edition_manager_email"))
            edition?.editionManagerPhone = cursor.getString(cursor.getColumnIndexOrThrow("edition_manager_phone"))
            edition?.description = cursor.getString(cursor.getColumnIndexOrThrow("edition_description"))
            edition?.addressLine1 = cursor.getString(cursor.getColumnIndexOrThrow("edition_add_line_1"))
            edition?.addressLine2 = cursor.getString(cursor.getColumnIndexOrThrow("edition_add_line_2"))
            edition?.footerInformation = cursor.getString(cursor.getColumnIndexOrThrow("edition_footer_info"))
            // The raw start and end strings must be set before the formatting calls below, which
            // read edition?.start and edition?.end.
            edition?.start = cursor.getString(cursor.getColumnIndexOrThrow("start_date_time"))
            edition?.end = cursor.getString(cursor.getColumnIndexOrThrow("end_date_time"))
            edition?.twitterMention = cursor.getString(cursor.getColumnIndexOrThrow("twitter_mention"))
            edition?.logo = cursor.getString(cursor.getColumnIndexOrThrow("edition_logo"))
            edition?.termsUrl = cursor.getString(cursor.getColumnIndexOrThrow("terms_url"))

            //Prepared Date format
            edition?.startDateMonth = DateTimeUtil.getInstance().getServiceDateAsString(edition?.start, "dd MMM")
            // Each date is formatted by DateTimeUtil's shared instance into separate display
            // fields using the patterns dd MMM, dd MMMM, yyyy and hh:mm aa; startDateMonth just
            // above uses the first.
            edition?.startDateFullMonth = DateTimeUtil.getInstance().getServiceDateAsString(edition?.start, "dd MMMM")
            edition?.startYear = DateTimeUtil.getInstance().getServiceDateAsString(edition?.start, "yyyy")
            edition?.startTime = DateTimeUtil.getInstance().getServiceDateAsString(edition?.start, "hh:mm aa")
            // The end fields repeat the same four patterns on end.
            edition?.endDateMonth = DateTimeUtil.getInstance().getServiceDateAsString(edition?.end, "dd MMM")
            edition?.endDateFullMonth = DateTimeUtil.getInstance().getServiceDateAsString(edition?.end, "dd MMMM")
            edition?.endYear = DateTimeUtil.getInstance().getServiceDateAsString(edition?.end, "yyyy")
            edition?.endTime = DateTimeUtil.getInstance().getServiceDateAsString(edition?.end, "hh:mm aa")
        }
        return this
    }

}
