/*
 * Holds app-wide values shared across screens: bundle and intent keys, activity and permission
 * request codes, status numbers and the user-facing texts shown for server or session errors. All
 * members are compile-time constants except ERROR_OCCURED, a fallback text that
 * SubjectListPresenter shows when no string resource can be read.
 */
package com.dalnobex.event.utils

object Constants {
    /**
     * Declared var with a private setter, so only Constants can change it; no code in Constants
     * reassigns it, so callers see this default text.
     */
    var ERROR_OCCURED = "Something went wrong"
        private set

    const val EXHIBITOR_ID_KEY: String = "exhibitor_id"
    const val PRODUCT_ID_KEY: String = "product_id"
    const val EXHIBITOR_IN_ACTIVE = 101

    /**
     * STATUS_ALL takes 2, so it never collides with the active (1) or inactive (0) status.
     */
    const val STATUS_ACTIVE = 1
    const val STATUS_IN_ACTIVE = 0
    const val STATUS_ALL = 2

    const val BAD_REQUEST: String = "Bad request"
    /**
     * Request codes 1 and 2 must stay distinct so a result callback can tell image selection from
     * image capture.
     */
    const val REQ_SELECT_IMAGE = 1
    const val REQ_CAPTURE_IMAGE = 2

    /**
     * Permission request codes 10 to 12 are distinct for the same reason, one per permission
     * request.
     */
    const val STORAGE_PERMISSION_REQ_CODE = 10
    const val CALENDAR_PERMISSION_REQ_CODE = 11
    const val CAMERA_PERMISSION_REQ_CODE = 12
    const val APP_OFFLINE = "App is currently inactive. Please try again later."
    const val INVALID_EDITION_ID = "Invalid Edition id"
    const val INVALID_EVENT_ID = "Invalid Event id"
    const val INVALID_TOKEN = "Invalid Token"
    const val REGISTRATION_NOT_FOUND = "Registration not found"
    const val TOKEN_EXPIRED_MESSAGE = "Session expired. Please login again."
    const val IN_PROGRESS = "In progress"
    const val NOT_STARTED = "Not started"
    const val CLOSED = "Closed"

    const val HOT = "Hot"
    const val OTHER = "Other"

    const val SESSION_ID = "session_id"
    const val SESSION_LOC_ID = "session_location_id"
    const val APP_MESSAGE_ID = "app_message_id"
    const val APP_EDITION_ID = "app_edition_id"
    const val IS_CHAT = "is_chat"
    const val TITLE = "title"
    const val SORT_BY = "sort_by"
    const val CATEGORY_LIST = "category_list"
    const val MESSAGE = "MESSAGE"
    const val STATUS = "STATUS"
    const val FLOOR_PLAN_DIR = "FloorPlan"

    const val DEVICE_TYPE = "android"
    const val ASSET_URL = "file:///android_asset"
    const val IMAGE_ASSET_URL = "$ASSET_URL/images/"
    /**
     * 307 is the HTTP Temporary Redirect status code.
     */
    const val TEMPORARY_REDIRECT = 307
    const val VISITOR = "Visitor"
    const val EXHIBITOR = "Exhibitor"
    const val OTHERS = "Others"
    const val NORMAL = "Normal"
    const val INVALID_FCM_TOKEN = 4
    const val INVALID_EDITION_SELECTION: String = "In-valid exhibition selection"
    const val NOTIFICATION_GUEST_ID = 0
    const val NETWORK_SCHEDULE_ID = 12
    const val NETWORK_TRIGGER_TAG = "internet-trigger-tag"
    const val RESPONSE_CODE: String = "response_code"
    const val SUBJECT_CLOSED_STATUS: Int = 405

    const val DATA = "data"
    const val BODY = "body"
    const val SUCCESS = "SUCCESS"
}
