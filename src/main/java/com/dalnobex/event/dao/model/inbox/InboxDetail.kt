/*
 * Holds one inbox message, filled either by Gson from JSON keys or from a database cursor row
 * through parseInboxDetail. The cursor path reads the ib_ columns, then derives a display date, a
 * time and a duration label from the raw created timestamp, so createdDateTime must be set before
 * calculateDuration runs. Gson never calls parseInboxDetail, so objects built from JSON keep the
 * derived fields null.
 */
package com.dalnobex.event.dao.model.inbox

import android.database.Cursor
import android.text.TextUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dalnobex.event.utils.DateTimeUtil
import java.text.ParseException
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class InboxDetail {
    @SerializedName("date_time")
    @Expose
    var createdDateTime: String? = null
    /**
     * Derived only in parseInboxDetail from createdDateTime; these three fields have no JSON key.
     */
    var createdDate: String? = null
    var createdTime: String? = null
    var duration: String? = null

    @SerializedName("inbox_id")
    @Expose
    var inboxId: Int? = null

    var inboxType = 0

    @SerializedName("title")
    @Expose
    var title: String? = null
        private set

    @SerializedName("description")
    @Expose
    var message: String? = null
        private set

    @SerializedName("read")
    @Expose
    private var isRead: Int? = null

    /**
     * True only for the value 1, so null, 0 and -1 all count as unread.
     */
    fun isRead(): Boolean {
        return null != isRead && 1 == isRead
    }

    /**
     * Overwrites this instance's fields from the cursor's current row and returns the same object;
     * getColumnIndexOrThrow throws if any ib_ column is absent from the query.
     */
    fun parseInboxDetail(cursor: Cursor): InboxDetail {
        inboxId = cursor.getInt(cursor.getColumnIndexOrThrow("ib_inbox_id"))
        title = cursor.getString(cursor.getColumnIndexOrThrow("ib_title"))
        message = cursor.getString(cursor.getColumnIndexOrThrow("ib_message"))
        val isIsReadColIndex = cursor.getColumnIndexOrThrow("ib_is_read")
        isRead = if (cursor.isNull(isIsReadColIndex)) -1 else cursor.getInt(isIsReadColIndex)
        createdDateTime = cursor.getString(cursor.getColumnIndexOrThrow("ib_created_on"))
        createdDate =
            DateTimeUtil.getInstance().getServiceDateAsString(createdDateTime, "dd MMM yyyy")
        createdTime =
            DateTimeUtil.getInstance().getServiceDateAsString(createdDateTime, "hh:mm aa")
        calculateDuration()
        return this
    }

    private fun calculateDuration() {
        try {
            // Parses the stored timestamp as yyyy-MM-dd HH:mm:ss, then reformats it and today as
            // dd-MM-yyyy so the comparison is by calendar day only.
            val notificationDate: Date = DateTimeUtil.getInstance().getDateTime(createdDateTime, "yyyy-MM-dd HH:mm:ss")
            val notificationDateString = DateTimeUtil.getInstance().getDate("dd-MM-yyyy", notificationDate.time)
            val todayDateString = DateTimeUtil.getInstance().getTodayDate("dd-MM-yyyy")

            // An earlier day, or either formatted string coming back empty, gives the
            // day-and-month label in dd MMM form.
            if (TextUtils.isEmpty(notificationDateString) || TextUtils.isEmpty(todayDateString) || notificationDateString != todayDateString) {
                this.duration = DateTimeUtil.getInstance().getServiceDateAsString(createdDateTime, "dd MMM")
                return
            }

            // if date is today's date then find seconds between now and notification_on date time
            val notificationTime: String? = DateTimeUtil.getInstance().getServiceDateAsString(createdDateTime, "hh:mm aa")
            val currentDate: Date = Calendar.getInstance().time
            // Milliseconds from creation to now; a timestamp ahead of the device clock gives a
            // negative value and lands in the first branch.
            val timeDifference: Long = currentDate.time - notificationDate.time
            val diffInSeconds = TimeUnit.SECONDS.convert(timeDifference, TimeUnit.MILLISECONDS)
            if (diffInSeconds < 59) {
                this.duration = notificationTime
                return
            }
            // if seconds > 59 then find minutes
            val diffInMinutes = TimeUnit.MINUTES.convert(timeDifference, TimeUnit.MILLISECONDS)
            if (diffInMinutes < 59) {
                this.duration = "${diffInMinutes.toString()}m"
                this.duration = notificationTime
                return
            }
            // if minutes > 59 then find hours
            val diffInHours = TimeUnit.HOURS.convert(timeDifference, TimeUnit.MILLISECONDS)
            if (diffInHours < 23) {
                this.duration = notificationTime
                return
            }
            // if hours > 23 then find days
            val diffInDays = TimeUnit.DAYS.convert(timeDifference, TimeUnit.MILLISECONDS)
            // Within the same calendar day the difference stays under 24 hours, so diffInDays is 0
            // and the time string is used here as well.
            if (diffInDays > 1) this.duration = DateTimeUtil.getInstance().getServiceDateAsString(createdDateTime, "dd MMM")
            else this.duration = notificationTime

        } catch (e: ParseException) {
            // On a parse failure duration keeps its previous value, which is null for a fresh
            // object.
            e.printStackTrace()
        }
    }
}
