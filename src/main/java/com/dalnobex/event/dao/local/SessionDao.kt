/*
 * Reads conference sessions, lectures, tracks, locations and personal agenda entries from a local
 * SQLite database and delivers them to UI code through an Android Handler. Each public fetch
 * method starts its own background Thread, builds a Message whose data Bundle carries keys such as
 * "SUCCESS", "MESSAGE" and "response_code", puts the result in message.obj or the Bundle, and
 * sends it to the given handler. Private helpers run raw queries that join sessions,
 * session_course, lecture, session_locations, session_tracks and my_agenda, parse each row into
 * model objects, and add per-lecture track, location and registration lookups. Some entry points
 * first sync remote data through ApiDownloadManager when asked to refresh or when the local table
 * is empty. Most queries are limited to one app edition id, usually the active one from
 * AppPreferences.
 */
package com.dalnobex.event.dao.local

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.SparseArray

import com.google.gson.reflect.TypeToken
import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiDownloadManager
import com.dalnobex.event.dao.model.agenda.RegistrationLecture
import com.dalnobex.event.dao.model.session.ItemDetail
import com.dalnobex.event.dao.model.session.LectureDetail
import com.dalnobex.event.dao.model.session.SessionDetail
import com.dalnobex.event.dao.model.session.SessionFilterDetail
import com.dalnobex.event.dao.model.session.SessionLocation
import com.dalnobex.event.dao.model.session.SessionTrack
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.dao.remote.MyAgendaDownload
import com.dalnobex.event.dao.remote.SessionDownload
import com.dalnobex.event.dao.remote.SpeakerDownload
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.ui.agenda.AgendaGroup
import com.dalnobex.event.ui.session.list.adapter.SessionSection
import com.dalnobex.event.utils.DateTimeUtil
import com.dalnobex.event.utils.JSONUtil

import java.io.IOException

/**
 * Builds session and lecture data for screens by pairing a background query with a Handler
 * callback; the public methods can run at the same time on separate threads, and all of them use
 * the one SQLiteDatabase taken from dataManager.
 */
class SessionDao(private val dataManager: IDataManager) {

    /**
     * Taken from dataManager once, when this object is built; every query in this class, on any of
     * its worker threads, goes through this same instance.
     */
    private val db: SQLiteDatabase = dataManager.sqLiteDatabase
    /**
     * Source of activeAppEditionId; the entry points read it at the start of each call rather than
     * keeping a copy in this object.
     */
    private val appPreferences: AppPreferences = dataManager.appPreferenceManager

    /**
     * Loads one session by id with its course, speakers and lectures on a worker thread, then
     * posts a Message whose obj is the SessionDetail or null. SUCCESS is written only in the
     * non-exception path, so after a failure the Bundle has just MESSAGE and, for a
     * WebServiceException, response_code.
     */
    fun getSessionDetail(sessionId: Int, handler: Handler) {
        val thread = Thread(Runnable {
            val bundle = Bundle()
            // Message.obtain() creates a message with no target; handler.sendMessage sets the
            // target when it enqueues it.
            val message = Message.obtain()
            message.data = bundle
            var itemDetail: SessionDetail? = null
            try {
                // The edition id is used for the speaker and lecture lookups below; the session
                // query itself matches on se_session_id alone.
                val appEditionId = appPreferences.activeAppEditionId
                val getItemDetailSQL = "SELECT * FROM sessions SE  INNER JOIN session_course SC ON SE.se_session_course_id = SC.session_course_id  WHERE se_session_id = $sessionId "
                val cursor = db.rawQuery(getItemDetailSQL, null)
                try {
                    // When no row matches, itemDetail stays null, which becomes SUCCESS false with
                    // "Session details not found".
                    if (cursor.moveToFirst()) {
                        val speakerDao = SpeakerDao(dataManager)
                        // SessionDetail and ItemDetail are each parsed from the same current row
                        // of the sessions/session_course join, and the ItemDetail is nested inside
                        // the session.
                        itemDetail = SessionDetail().parseCursorDetail(cursor)
                        val agendaDetail = ItemDetail().parseCursorDetail(cursor)
                        itemDetail.itemDetail = agendaDetail
                        itemDetail.speakers = speakerDao.getSpeakersBySession(appEditionId, sessionId)
                        // getLecturesBySessionId returns only active lectures (lt_status = 1) of
                        // this session for the active edition, with one entry per lecture id.
                        itemDetail.lectures = getLecturesBySessionId(appEditionId, sessionId)
                    }
                } finally {
                    // Closing in finally frees the cursor even when the speaker or lecture lookup
                    // throws; the outer catch then reports that exception.
                    cursor.close()
                }

                message.obj = itemDetail
                // SUCCESS is true exactly when a row was found above, and MESSAGE is set to match.
                bundle.putBoolean("SUCCESS", itemDetail != null)
                bundle.putString("MESSAGE", if (itemDetail != null) "Success" else "Session details not found")
            } catch (e: Exception) {
                // Only a WebServiceException supplies a status code, which is passed as
                // "response_code"; any other exception contributes just its message.
                if (e is WebServiceException) {
                    bundle.putInt("response_code", e.statusCode)
                }
                bundle.putString("MESSAGE", e.message)
            }

            // Reached after both the success path and the catch, so each call posts a single
            // message to the handler.
            handler.sendMessage(message)
        })
        thread.start()
    }

    /**
     * Builds the list shown for one grouping chosen by the sortBy view id: course, date and
     * location give SessionDetail lists, track gives a LectureDetail list, so the result is typed
     * List<Any?>. Any unknown id falls back to course. Reading the edition id, building the list
     * and posting the result each have their own try block, so each kind of failure posts one
     * message and ends the thread.
     */
    fun getLectureList(sortBy: Int, sessionFilterDetail: SessionFilterDetail,
                    handler: Handler) {
        val thread = Thread(Runnable {
            val bundle = Bundle()
            val message = Message.obtain()
            message.data = bundle
            var agendaList: List<Any?> = ArrayList()
            val appEditionId: Int
            try {
                appEditionId = appPreferences.activeAppEditionId
            } catch (e: Exception) {
                if (e is WebServiceException) {
                    message.what = e.statusCode
                }
                bundle.putString("MESSAGE", e.message)
                handler.sendMessage(message)
                // Leaves the Runnable so no later block runs after the failure message has been
                // sent.
                return@Runnable
            }

            try {
                // sortBy is compared with R.id values of the sort options, so callers pass the
                // selected sort control's id directly.
                agendaList = when (sortBy) {
                    R.id.sort_by_course -> {
                        getSessionsByCourse(appEditionId, sessionFilterDetail)
                    }
                    R.id.sort_by_date -> {
                        getSessionsByDate(appEditionId, sessionFilterDetail)
                    }
                    R.id.sort_by_track -> {
                        getLecturesByTrack(appEditionId, sessionFilterDetail)
                    }
                    R.id.sort_by_location -> {
                        getSessionsByLocation(appEditionId, sessionFilterDetail)
                    }
                    else -> getSessionsByCourse(appEditionId, sessionFilterDetail)//Default Course
                }
            } catch (e: Exception) {
                bundle.putString("MESSAGE", e.message)
                handler.sendMessage(message)
                return@Runnable
            }

            // If anything in this block throws, the catch puts the exception's class name into
            // MESSAGE and sends the message.
            try {
                message.obj = agendaList
                bundle.putBoolean("SUCCESS", true)
                bundle.putString("MESSAGE", "Success")
                handler.sendMessage(message)
            } catch (e: Exception) {
                bundle.putString("MESSAGE", "${e.javaClass.simpleName} - Failed to sort session detail")
                handler.sendMessage(message)
            }

        })
        thread.start()
    }

    /**
     * Only R.id.sort_by_location produces data here, a LectureDetail list from
     * getLecturesByLocation; any other sortBy leaves message.obj null while SUCCESS is still true.
     * Error handling follows the same three stages as getLectureList.
     */
    fun getLectureListForDialog(sortBy: Int, sessionFilterDetail: SessionFilterDetail,
                                handler: Handler) {
        val thread = Thread(Runnable {
            val bundle = Bundle()
            val message = Message.obtain()
            message.data = bundle
            var agendaList: List<Any?>? = ArrayList()
            val appEditionId: Int
            try {
                appEditionId = appPreferences.activeAppEditionId
            } catch (e: Exception) {
                if (e is WebServiceException) {
                    message.what = e.statusCode
                }
                bundle.putString("MESSAGE", e.message)
                handler.sendMessage(message)
                return@Runnable
            }

            try {
                agendaList = when (sortBy) {
                    R.id.sort_by_location -> {
                        // Unlike getSessionsByLocation, this path accepts an id of 0 and then
                        // returns lectures that have no location.
                        getLecturesByLocation(appEditionId, sessionFilterDetail)
                    }
                    else -> null
                }
            } catch (e: Exception) {
                bundle.putString("MESSAGE", e.message)
                handler.sendMessage(message)
                return@Runnable
            }

            try {
                message.obj = agendaList
                bundle.putBoolean("SUCCESS", true)
                bundle.putString("MESSAGE", "Success")
                handler.sendMessage(message)
            } catch (e: Exception) {
                bundle.putString("MESSAGE", "${e.javaClass.simpleName} - Failed to sort session detail")
                handler.sendMessage(message)
            }

        })
        thread.start()
    }

    /**
     * Returns active sessions of one course with their lectures. An id above 0 matches that
     * course, e.g. id 5 adds "SE.se_session_course_id = 5"; 0 or a negative id matches sessions
     * whose course id is NULL or 0. Each session's lectures are sorted by start time, and the
     * final list is sorted by session start time.
     */
    private fun getSessionsByCourse(appEditionId: Int,
                                    filterDetail: SessionFilterDetail): MutableList<SessionDetail> {
        val sessionList = ArrayList<SessionDetail>()
        val filter = filterDetail.id
        // The course filter is written into the SQL text, while the edition id limits both
        // sessions and the joined course rows.
        val lectureSQL = StringBuilder().append("SELECT * FROM sessions SE ")
                .append("  INNER JOIN session_course SC ON SE.se_session_course_id = SC.session_course_id ").append(" AND SE.app_edition_id = SC.app_edition_id ")
                .append(" WHERE SE.app_edition_id = ")
                .append(appEditionId)
                .append("  ")
                .append(" AND ")
                .append(if (filter > 0) "SE.se_session_course_id = $filter" else " (SE.se_session_course_id IS NULL OR SE.se_session_course_id = 0) ")
                .append(" ")
                .append(" AND SE.se_status = 1 ")
                .append(" ORDER BY SE.se_start_date ASC")
                .toString()
        val cursor = db.rawQuery(lectureSQL, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val sessionDetail = SessionDetail().parseCursorDetail(cursor)
                val agendaDetail = ItemDetail().parseCursorDetail(cursor)
                sessionDetail.itemDetail = agendaDetail

                // A null session id makes !! throw, which ends the whole list build and reaches
                // getLectureList's catch as a MESSAGE.
                val sessionId = sessionDetail.id!!
                val lectures = getLecturesBySessionId(appEditionId, sessionId)
                // Sorts through DateTimeUtil.compareDate on the starttime strings with the pattern
                // "yyyy-MM-dd HH:mm:ss"; sortWith on an ArrayList is stable, so lectures that
                // compare equal keep their SQL order.
                lectures.sortWith(Comparator { lecture1, lecture2 ->
                    DateTimeUtil.getInstance().compareDate(
                            lecture1.starttime, lecture2.starttime, "yyyy-MM-dd HH:mm:ss"
                    )
                })
                sessionDetail.lectures = lectures

                sessionList.add(sessionDetail)
                cursor.moveToNext()
            }
        }
        cursor.close()

        // The final order comes from this comparator on starttime, not from the ORDER BY on
        // se_start_date alone.
        sessionList.sortWith(Comparator { session1, session2 ->
            DateTimeUtil.getInstance().compareDate(
                    session1.starttime, session2.starttime, "yyyy-MM-dd HH:mm:ss"
            )
        })
        return sessionList
    }

    /**
     * Returns active sessions that have at least one active lecture at the given location, each
     * holding only those lectures. The query leaves out sessions whose se_break_session is set,
     * and sessions without a matching lecture are dropped.
     */
    private fun getSessionsByLocation(appEditionId: Int,
                                      filterDetail: SessionFilterDetail): MutableList<SessionDetail> {
        val locationId = filterDetail.id

        // getCategoryListByLocation can offer an "Others" entry with id 0; passed here through
        // getLectureList, that entry yields an empty list, while getLectureListForDialog uses id 0
        // to list lectures with no location.
        if (locationId <= 0) return mutableListOf()
        val sessionList = ArrayList<SessionDetail>()

        // The location is not part of this query; it is applied per session in
        // getLecturesBySessionLocationId below.
        val sessionSQL = "SELECT * FROM sessions SE   INNER JOIN session_course SC ON SE.se_session_course_id = SC.session_course_id  AND SE.app_edition_id = SC.app_edition_id  " +
                "WHERE SE.app_edition_id = $appEditionId   " +
                "AND SE.se_status = 1  AND (SE.se_break_session IS NULL OR SE.se_break_session = 0)  ORDER BY SE.se_start_date ASC"

        val sessionCursor = db.rawQuery(sessionSQL, null)
        if (sessionCursor.moveToFirst()) {
            while (!sessionCursor.isAfterLast) {
                val sessionDetail = SessionDetail().parseCursorDetail(sessionCursor)
                val agendaDetail = ItemDetail().parseCursorDetail(sessionCursor)
                sessionDetail.itemDetail = agendaDetail

                // Break sessions are listed without their lectures
                if(sessionDetail.breakSession > 0){
                    sessionList.add(sessionDetail)
                }else{
                    val sessionId = sessionDetail.id!!
                    // FETCH LECTURES OF CURRENT SESSION FOR LOCATION ID...
                    val lectureDetails = getLecturesBySessionLocationId(appEditionId, sessionId, locationId)
                    // A session with no lecture at this location is not added, so the result holds
                    // only sessions that have content for the chosen place.
                    if (lectureDetails.isNotEmpty()) {
                        lectureDetails.sortWith(Comparator { lecture1, lecture2 ->
                            DateTimeUtil.getInstance().compareDate(
                                    lecture1.starttime, lecture2.starttime, "yyyy-MM-dd HH:mm:ss"
                            )
                        })
                        sessionDetail.lectures = lectureDetails
                        sessionList.add(sessionDetail)
                    }
                }

                sessionCursor.moveToNext()
            }
        }
        sessionCursor.close()

        sessionList.sortWith(Comparator { session1, session2 ->
            DateTimeUtil.getInstance().compareDate(
                    session1.starttime, session2.starttime, "yyyy-MM-dd HH:mm:ss"
            )
        })

        return sessionList
    }

    /**
     * Returns active sessions that start on one day, each with its sorted lectures.
     * filterDetail.name is expected in the "dd MMM yyyy" form produced by getCategoryListByDate;
     * it is rewritten as "yyyy-MM-dd" and used as a LIKE prefix against se_start_date.
     */
    private fun getSessionsByDate(appEditionId: Int,
                                  filterDetail: SessionFilterDetail): MutableList<SessionDetail> {
        val sessionList = ArrayList<SessionDetail>()

        val lectureSQL = "SELECT * FROM sessions SE  INNER JOIN session_course SC ON SE.se_session_course_id = SC.session_course_id  " +
                "WHERE SE.app_edition_id = $appEditionId  AND SE.se_start_date LIKE ?  " +
                "AND SE.se_status = 1  ORDER BY SE.se_start_date ASC"

        // The converted date with "%" appended matches any time on that day, since se_start_date
        // values begin with the date part, which getCategoryListByDate also relies on when it
        // splits them at the space.
        val formatedservicedate = DateTimeUtil.getInstance().getServiceDateAsString(filterDetail.name, "dd MMM yyyy", "yyyy-MM-dd")
        // The value is passed as a selection argument for the "?" placeholder; a null conversion
        // result makes !! throw, and getLectureList reports that as MESSAGE.
        val cursor = db.rawQuery(lectureSQL, arrayOf(formatedservicedate!! + "%"))
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val sessionDetail = SessionDetail().parseCursorDetail(cursor)
                val agendaDetail = ItemDetail().parseCursorDetail(cursor)
                sessionDetail.itemDetail = agendaDetail

                val sessionId = sessionDetail.id!!
                val lectures = getLecturesBySessionId(appEditionId, sessionId)
                lectures.sortWith(Comparator { lecture1, lecture2 ->
                    DateTimeUtil.getInstance().compareDate(
                            lecture1.starttime, lecture2.starttime, "yyyy-MM-dd HH:mm:ss"
                    )
                })
                sessionDetail.lectures = lectures
                sessionList.add(sessionDetail)

                cursor.moveToNext()
            }
        }
        cursor.close()

        sessionList.sortWith(Comparator { session1, session2 ->
            DateTimeUtil.getInstance().compareDate(
                    session1.starttime, session2.starttime, "yyyy-MM-dd HH:mm:ss"
            )
        })

        return sessionList
    }

    /**
     * Returns active lectures for one location, or, when the id is 0 or less, lectures whose
     * location id is NULL or 0. Each row yields a LectureDetail with its SessionDetail and
     * ItemDetail, and the order is the SQL order by lecture start date, with no later sort.
     */
    private fun getLecturesByLocation(appEditionId: Int, sessionFilterDetail: SessionFilterDetail)
    : MutableList<LectureDetail> {
        val lectureList = ArrayList<LectureDetail>()

        val selectQuery: String
        // Only the positive-id query joins session_locations, so a lecture must point at an
        // existing location row of the same edition to appear.
        if (sessionFilterDetail.id > 0) {
            selectQuery = "SELECT * FROM sessions SE " +
                          " INNER JOIN session_course SC ON SE.se_session_course_id = SC.session_course_id " +
                          " AND SE.app_edition_id = SC.app_edition_id " +
                          " INNER JOIN lecture LT ON SE.se_session_id = LT.lt_session_id " +
                          " AND SE.app_edition_id = LT.app_edition_id " +
                          " INNER JOIN session_locations SL ON LT.lt_se_location_id = SL.session_location_id " +
                          " AND LT.app_edition_id = SL.app_edition_id " +
                          " WHERE LT.lt_se_location_id = ${sessionFilterDetail.id}" +
                          " AND LT.app_edition_id = $appEditionId" +
                          " AND SE.se_status = 1 AND LT.lt_status = 1 " +
                          " ORDER BY LT.lt_start_date ASC"

        } else {
            selectQuery = "SELECT * FROM sessions SE " +
                          " INNER JOIN session_course SC ON SE.se_session_course_id = SC.session_course_id " +
                          " AND SE.app_edition_id = SC.app_edition_id " +
                          " INNER JOIN lecture LT ON SE.se_session_id = LT.lt_session_id " +
                          " AND SE.app_edition_id = LT.app_edition_id " +
                          " WHERE (LT.lt_se_location_id IS NULL OR LT.lt_se_location_id = 0) " +
                          " AND LT.app_edition_id = $appEditionId" +
                          " AND SE.se_status = 1 AND LT.lt_status = 1 " +
                          " ORDER BY LT.lt_start_date ASC"
        }

        val cursor = db.rawQuery(selectQuery, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val lectureDetail = LectureDetail().parseCursorDetail(cursor)
                val sessionDetail = SessionDetail().parseCursorDetail(cursor)
                val agendaDetail = ItemDetail().parseCursorDetail(cursor)
                sessionDetail.itemDetail = agendaDetail
                val lectureId = lectureDetail.id!!
                // Each lecture then triggers three more single-row queries for its location, track
                // and registration, so the query count grows with the number of lectures.
                lectureDetail.sessionLocation = getSessionLocation(appEditionId, lectureId)
                lectureDetail.sessionTrack = getSessionTrack(appEditionId, lectureId)
                lectureDetail.registrationLecture = getRegistrationLecture(appEditionId, lectureId)
                lectureDetail.sessionDetail =  sessionDetail
                lectureList.add(lectureDetail)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return lectureList
    }

    /**
     * Same shape as getLecturesByLocation, but filtered by track: a positive id joins
     * session_tracks and matches that track, and 0 or less matches lectures whose track id is NULL
     * or 0. getLectureList routes R.id.sort_by_track here.
     */
    private fun getLecturesByTrack(appEditionId: Int,
                             sessionFilterDetail: SessionFilterDetail): MutableList<LectureDetail> {
        val lectureList = ArrayList<LectureDetail>()

        val selectQuery: String
        if (sessionFilterDetail.id > 0) {
            selectQuery = "SELECT * FROM sessions SE " +
                    " INNER JOIN session_course SC ON SE.se_session_course_id = SC.session_course_id " +
                    " AND SE.app_edition_id = SC.app_edition_id " +
                    " INNER JOIN lecture LT ON SE.se_session_id = LT.lt_session_id " +
                    " AND SE.app_edition_id = LT.app_edition_id " +
                    " INNER JOIN session_tracks TK ON LT.lt_se_track_id = TK.session_track_id " +
                    " AND LT.app_edition_id = TK.app_edition_id " +
                    " WHERE LT.lt_se_track_id = ${sessionFilterDetail.id}" +
                    " AND LT.app_edition_id = $appEditionId" +
                    " AND SE.se_status = 1 AND LT.lt_status = 1 " +
                    " ORDER BY LT.lt_start_date ASC"
        } else {
            selectQuery = "SELECT * FROM sessions SE " +
                    " INNER JOIN session_course SC ON SE.se_session_course_id = SC.session_course_id " +
                    " AND SE.app_edition_id = SC.app_edition_id " +
                    " INNER JOIN lecture LT ON SE.se_session_id = LT.lt_session_id " +
                    " AND SE.app_edition_id = LT.app_edition_id " +
                    " WHERE (LT.lt_se_track_id IS NULL OR LT.lt_se_track_id = 0) " +
                    " AND LT.app_edition_id = $appEditionId" +
                    " AND SE.se_status = 1 AND LT.lt_status = 1 " +
                    " ORDER BY LT.lt_start_date ASC"
        }

        val cursor = db.rawQuery(selectQuery, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val lectureDetail = LectureDetail().parseCursorDetail(cursor)
                val sessionDetail = SessionDetail().parseCursorDetail(cursor)
                val agendaDetail = ItemDetail().parseCursorDetail(cursor)
                sessionDetail.itemDetail = agendaDetail
                // A null lecture id makes !! throw, which ends the list build and reaches the
                // caller's catch.
                lectureDetail.sessionLocation = getSessionLocation(appEditionId, lectureDetail.id!!)
                lectureDetail.sessionTrack = getSessionTrack(appEditionId, lectureDetail.id!!)
                lectureDetail.registrationLecture = getRegistrationLecture(appEditionId, lectureDetail.id!!)
                lectureDetail.sessionDetail =  sessionDetail
                lectureList.add(lectureDetail)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return lectureList
    }

    /**
     * Returns the active lectures of one active session in the given edition, in lecture start
     * order. GROUP BY lt_lecture_id keeps one row per lecture id, and rows whose parsed id is null
     * or 0 are skipped rather than failing. An empty list comes back when the session has no such
     * lectures.
     */
    private fun getLecturesBySessionId(appEditionId: Int, sessionId: Int): MutableList<LectureDetail> {
        val lectureList = ArrayList<LectureDetail>()
        val selectQuery = "SELECT * FROM sessions SE  INNER JOIN session_course SC ON SE.se_session_course_id = SC.session_course_id  " +
                "AND SE.app_edition_id = SC.app_edition_id  INNER JOIN lecture LT ON LT.lt_session_id = SE.se_session_id  " +
                "AND SE.app_edition_id = LT.app_edition_id  WHERE SE.se_session_id = $sessionId  AND LT.app_edition_id = $appEditionId  " +
                "AND SE.se_status = 1 AND LT.lt_status = 1  GROUP BY LT.lt_lecture_id  ORDER BY LT.lt_start_date ASC"

        val cursor = db.rawQuery(selectQuery, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val lectureDetail = LectureDetail().parseCursorDetail(cursor)
                // Treating a null id as 0 sends such rows to the skip branch instead of throwing,
                // unlike the other lecture loaders that use !!.
                val lectureId = lectureDetail.id ?: 0
                if (lectureId > 0) {
                    val sessionDetail = SessionDetail().parseCursorDetail(cursor)
                    val agendaDetail = ItemDetail().parseCursorDetail(cursor)
                    sessionDetail.itemDetail = agendaDetail
                    lectureDetail.sessionDetail = sessionDetail
                    lectureDetail.sessionTrack = getSessionTrack(appEditionId, lectureId)
                    lectureDetail.sessionLocation = getSessionLocation(appEditionId, lectureId)
                    lectureDetail.registrationLecture = getRegistrationLecture(appEditionId, lectureId)
                    lectureList.add(lectureDetail)
                }
                cursor.moveToNext()
            }
        }
        cursor.close()
        return lectureList
    }

    /**
     * Returns active lectures of one session held at one location, one row per lecture id, ordered
     * by lecture start date. Each lecture gets its session, track, location and registration, the
     * same way as in getLecturesBySessionId.
     */
    private fun getLecturesBySessionLocationId(appEditionId: Int, sessionId: Int, locationId: Int): MutableList<LectureDetail> {
        val lectureList = ArrayList<LectureDetail>()
        val selectQuery = "SELECT * FROM sessions SE  INNER JOIN session_course SC ON SE.se_session_course_id = SC.session_course_id " +
                " AND SE.app_edition_id = SC.app_edition_id  INNER JOIN lecture LT ON LT.lt_session_id = SE.se_session_id " +
                " AND SE.app_edition_id = LT.app_edition_id  INNER JOIN session_locations SL ON LT.lt_se_location_id = SL.session_location_id " +
                " AND LT.app_edition_id = SL.app_edition_id " +
                " WHERE SE.se_session_id = $sessionId  AND SL.session_location_id = $locationId" +
                " AND LT.app_edition_id = $appEditionId  AND SE.se_status = 1  " +
                " AND LT.lt_status = 1  GROUP BY LT.lt_lecture_id  ORDER BY LT.lt_start_date ASC"
        val cursor = db.rawQuery(selectQuery, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val lectureDetail = LectureDetail().parseCursorDetail(cursor)
                val sessionDetail = SessionDetail().parseCursorDetail(cursor)
                val agendaDetail = ItemDetail().parseCursorDetail(cursor)
                sessionDetail.itemDetail = agendaDetail
                lectureDetail.sessionDetail = sessionDetail

                // Here a null id makes !! throw, unlike getLecturesBySessionId which skips such
                // rows.
                val lectureId = lectureDetail.id!!
                lectureDetail.sessionTrack = getSessionTrack(appEditionId, lectureId)
                lectureDetail.sessionLocation = getSessionLocation(appEditionId, lectureId)
                lectureDetail.registrationLecture = getRegistrationLecture(appEditionId, lectureId)
                lectureList.add(lectureDetail)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return lectureList
    }

    /**
     * Returns the track of one lecture, or null when the lecture has no track id or the track is
     * not in the given edition. Both the lecture and the track rows must belong to appEditionId,
     * and only the first row is parsed.
     */
    fun getSessionTrack(appEditionId: Int, lectureId: Int): SessionTrack? {
        var trackDetail: SessionTrack? = null
        val selectQuery = "SELECT * FROM lecture LT  INNER JOIN session_tracks TK ON TK.session_track_id = LT.lt_se_track_id " +
                " AND TK.app_edition_id = LT.app_edition_id " +
                " WHERE LT.lt_lecture_id = $lectureId" +
                " AND TK.app_edition_id = $appEditionId AND LT.app_edition_id = $appEditionId"
        val cursor = db.rawQuery(selectQuery, null)
        if (cursor.moveToFirst()) {
            trackDetail = SessionTrack().parseDetail(cursor)
        }
        cursor.close()
        return trackDetail
    }

    /**
     * Returns the my_agenda entry for a lecture in the given edition, or null when there is none.
     * ma_status is not checked here, so an entry is returned whatever its status, while
     * getAgendaLectureList keeps only ma_status = 1.
     */
    fun getRegistrationLecture(appEditionId: Int, lectureId: Int): RegistrationLecture? {
        var agendaDetail: RegistrationLecture? = null
        val selectQuery = "SELECT * FROM lecture LT " +
                " INNER JOIN my_agenda MA ON MA.ma_lecture_id = LT.lt_lecture_id " +
                "AND MA.app_edition_id = LT.app_edition_id " +
                "WHERE LT.lt_lecture_id = $lectureId AND MA.app_edition_id = $appEditionId"
        val cursor = db.rawQuery(selectQuery, null)
        if (cursor.moveToFirst()) {
            agendaDetail = RegistrationLecture().parseCursorDetail(cursor)
        }
        cursor.close()
        return agendaDetail
    }

    /**
     * Returns the location of one lecture parsed with parseFloorDetail, or null when the lecture
     * has no location in the given edition; both the lecture and the location rows are filtered by
     * appEditionId.
     */
    fun getSessionLocation(appEditionId: Int, lectureId: Int): SessionLocation? {
        var sessionLocation: SessionLocation? = null
        val selectQuery = "SELECT * FROM lecture LT  INNER JOIN session_locations SL ON SL.session_location_id = LT.lt_se_location_id WHERE LT.lt_lecture_id = $lectureId AND SL.app_edition_id = $appEditionId AND LT.app_edition_id = $appEditionId"
        val cursor = db.rawQuery(selectQuery, null)
        if (cursor.moveToFirst()) {
            sessionLocation = SessionLocation().parseFloorDetail(cursor)
        }
        cursor.close()
        return sessionLocation
    }

    /**
     * Builds the filter categories for one grouping and posts them as "category_list". It syncs
     * speakers, sessions and agenda first when refresh is requested or no session rows exist in
     * any edition. An unauthorized sync error is posted at once with its status in message.what;
     * any other sync error is kept and reported only if the category list then comes out empty, so
     * local data still shows after a failed sync.
     */
    fun getCategoryListByType(filterType: Int,  isRefresh: Boolean, handler: Handler) {
        Thread(Runnable {
            // handler.obtainMessage sets this handler as the message target.
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle
            // Stays -1 when the count query fails, which the check below treats like an empty
            // table and so forces a sync.
            var eventLectures = -1L
            try {
                eventLectures = DatabaseUtils.longForQuery(db, "SELECT COUNT(se_session_id) FROM sessions", null)
            } catch (e: Exception) {}

            try {
                var exception: Exception? = null
                // Example: with refresh false and 12 session rows, no sync runs; with refresh
                // false and 0 rows, or refresh true, the sync runs.
                if (isRefresh || eventLectures <= 0L) {
                    try {
                        val apiDownloadManager = ApiDownloadManager(dataManager)
                        apiDownloadManager.syncData(arrayOf(SpeakerDownload::class.java,
                                SessionDownload::class.java, MyAgendaDownload::class.java))
                    } catch (e: Exception) {
                        exception = e
                        // Only an unauthorized WebServiceException stops here, posting a message
                        // that has message.what set but no SUCCESS or MESSAGE keys.
                        if (e is WebServiceException && e.isUnAuthorized) {
                            message.what = e.statusCode
                            handler.sendMessage(message)
                            return@Runnable
                        }
                    }
                }
                val appEditionId = appPreferences.activeAppEditionId

                var categoryList: List<SessionFilterDetail> = ArrayList()
                // An unmatched filterType leaves the list empty, and without a sync error that
                // still posts SUCCESS true with an empty "category_list".
                when (filterType) {
                    R.id.sort_by_course -> categoryList = getCourseList(appEditionId)
                    R.id.sort_by_date -> categoryList = getCategoryListByDate(appEditionId)
                    R.id.sort_by_location -> categoryList = getCategoryListByLocation(appEditionId)
                    R.id.sort_by_track -> categoryList = getCategoryListByTrack(appEditionId)
                }

                // Example: a network error during sync followed by an empty local list posts that
                // error's message; the same error with a non-empty list is dropped and the list is
                // posted as a success.
                if (exception != null && categoryList.isEmpty()){
                    bundle.putString("MESSAGE", exception.message)
                    handler.sendMessage(message)
                    return@Runnable
                }

                // putParcelableArrayList requires an ArrayList of Parcelable items, hence the copy
                // of the List into an ArrayList.
                val arrayList = ArrayList(categoryList)
                bundle.putParcelableArrayList("category_list", arrayList)
                bundle.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                bundle.putString("MESSAGE", e.message)
            }
            handler.sendMessage(message)
        }).start()
    }

    /**
     * Builds one date category per distinct day that has an active session in the edition. Each
     * se_start_date is cut at the first space and reformatted from "yyyy-MM-dd" to "dd MMM yyyy",
     * so two sessions on the same day at different times give a single entry. The categories are
     * then sorted by that date.
     */
    private fun getCategoryListByDate(appEditionId: Int)
            : MutableList<SessionFilterDetail> {
        val filterDetailList: MutableList<SessionFilterDetail> = ArrayList()

        // A HashSet removes repeated days after reformatting, since DISTINCT in SQL only removes
        // identical full date-time strings.
        val dates = HashSet<String>()
        val datesSQL = "SELECT DISTINCT(se_start_date) AS date_column " +
                "FROM sessions WHERE app_edition_id = $appEditionId " +
                "AND se_status = 1 ORDER BY se_start_date ASC"
        val cursor = db.rawQuery(datesSQL, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val date = cursor.getString(cursor.getColumnIndexOrThrow("date_column"))
                if (!TextUtils.isEmpty(date)) {
                    // Splitting on a space separates the date from the time; dropLastWhile removes
                    // trailing empty pieces, and element 0 is the date part.
                    val serviceDate = date.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (serviceDate.isNotEmpty()) {
                        val formattedDate = DateTimeUtil.getInstance().getServiceDateAsString(
                                serviceDate[0], "yyyy-MM-dd", "dd MMM yyyy"
                        )
                        if (!TextUtils.isEmpty(formattedDate)) {
                            dates.add(formattedDate)
                        }
                    }
                }
                cursor.moveToNext()
            }

            // Ids 1, 2, 3 follow HashSet iteration order and are assigned before the sort, so they
            // need not follow calendar order; getSessionsByDate reads the name, not the id.
            var index = 1
            for (date in dates) {
                filterDetailList.add(SessionFilterDetail(index++, date))
            }
        }
        cursor.close()
        // compareDate with "dd MMM yyyy" orders the entries by their date, independent of the ids
        // assigned above.
        filterDetailList.sortWith(Comparator { filter1, filter2 ->
            DateTimeUtil.getInstance().compareDate(
                    filter1.name, filter2.name, "dd MMM yyyy"
            )
        })
        return filterDetailList
    }

    /**
     * Lists the edition's locations by name, then appends an "Others" entry with id 0 when any
     * lecture of the edition has no location. The count behind "Others" has no lt_status
     * condition, so inactive lectures also count.
     */
    private fun getCategoryListByLocation(appEditionId: Int)
            : MutableList<SessionFilterDetail> {
        val filterDetailList: MutableList<SessionFilterDetail> = ArrayList()

        val sessionCategorySQL = "SELECT * FROM session_locations " +
                "WHERE app_edition_id = $appEditionId  ORDER BY sl_name ASC"
        val cursor = db.rawQuery(sessionCategorySQL, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val sessionFilterDetail = SessionFilterDetail().parseLocationDetail(cursor)
                filterDetailList.add(sessionFilterDetail)
                cursor.moveToNext()
            }
        }
        cursor.close()

        val locationQuery = "SELECT COUNT(lt_lecture_id) FROM lecture WHERE app_edition_id = $appEditionId " +
                "AND (lt_se_location_id = 0 OR lt_se_location_id IS NULL)"
        val sessionLocationCount = DatabaseUtils.longForQuery(db, locationQuery, null)
        // Id 0 is the value getLecturesByLocation treats as lectures with a NULL or 0 location id.
        if (sessionLocationCount > 0) filterDetailList.add(SessionFilterDetail(0, "Others"))

        return filterDetailList
    }

    /**
     * Lists the edition's tracks sorted by track_name. No id-0 entry is added here, although
     * getLecturesByTrack does accept id 0 for lectures without a track.
     */
    private fun getCategoryListByTrack(appEditionId: Int)
            : MutableList<SessionFilterDetail> {
        val filterDetailList: MutableList<SessionFilterDetail> = ArrayList()

        val sessionCategorySQL = "SELECT * FROM session_tracks WHERE app_edition_id = $appEditionId ORDER BY track_name ASC"
        val cursor = db.rawQuery(sessionCategorySQL, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val sessionFilterDetail = SessionFilterDetail().parseTrackDetail(cursor)
                filterDetailList.add(sessionFilterDetail)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return filterDetailList
    }

    /**
     * Lists courses that have at least one active session in the edition, sorted by name. The join
     * with sessions hides courses with no active session, and GROUP BY sc_name merges courses that
     * share a name into one entry, with SQLite taking the other columns from one of the grouped
     * rows.
     */
    private fun getCourseList(appEditionId: Int)
            : MutableList<SessionFilterDetail> {
        val filterDetailList: MutableList<SessionFilterDetail> = ArrayList()
        val courseSQL = "SELECT * FROM session_course SC " +
                " INNER JOIN sessions SE ON SE.se_session_course_id = SC.session_course_id " +
                " AND SE.app_edition_id = SC.app_edition_id " +
                " WHERE SC.app_edition_id = $appEditionId " +
                " AND SE.se_status = 1 " +
                " GROUP BY SC.sc_name " +
                " ORDER BY SC.sc_name ASC"

        val cursor = db.rawQuery(courseSQL, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val detail = SessionFilterDetail().parseCourseDetail(cursor)
                filterDetailList.add(detail)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return filterDetailList
    }

    /**
     * Builds the personal agenda grouped by day and posts it as a list of AgendaGroup. It syncs
     * sessions and agenda first when the device is online and either refresh is set or the edition
     * has no sessions. A sync error other than unauthorized is recorded in the Bundle and
     * processing continues, so a successful local read can arrive with SUCCESS true alongside the
     * MESSAGE and response_code of the failed sync.
     */
    fun getAgendaGroupByDate(refresh: Boolean, handler: Handler) {
        val thread = Thread(Runnable {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle
            // Stays 0 if reading the active edition throws, and the agenda query below then runs
            // for edition 0.
            var appEditionId = 0
            try {
                appEditionId = appPreferences.activeAppEditionId
                val sessionCount = DatabaseUtils.longForQuery(db, "SELECT COUNT(se_session_id) " +
                        "FROM sessions  WHERE app_edition_id = $appEditionId", null)
                    .toInt()
                // Without a network connection no sync is attempted, even when refresh is
                // requested or the table is empty.
                if (dataManager.isNetworkConnected && (refresh || sessionCount <= 0)) {
                    val apiDownloadManager = ApiDownloadManager(dataManager)
                    apiDownloadManager.syncData(arrayOf(SessionDownload::class.java, MyAgendaDownload::class.java))
                }
            } catch (e: Exception) {
                bundle.putString("MESSAGE", e.message)
                if (e is WebServiceException) {
                    bundle.putInt("response_code", e.statusCode)
                    // An unauthorized error is posted straight away, without the local agenda.
                    if (e.isUnAuthorized) {
                        handler.sendMessage(message)
                        return@Runnable
                    }
                }
            }
            try {
                val calendarList: MutableList<LectureDetail> = getAgendaLectureList(appEditionId)
                val agendaGroup = ArrayList<AgendaGroup>()

                // LinkedHashMap keeps the order in which days first appear, so groups follow the
                // time-sorted lecture list from getAgendaLectureList.
                val groupByDateMap = LinkedHashMap<String, ArrayList<LectureDetail>>()
                for (lecture in calendarList) {
                    val date = lecture.startUIDate
                    if (date != null && groupByDateMap.containsKey(date)) {
                        groupByDateMap.getValue(date).add(lecture)
                    } else {
                        val newEventLectures = ArrayList<LectureDetail>()
                        newEventLectures.add(lecture)
                        groupByDateMap[date ?: ""] = newEventLectures
                    }
                }
                for ((key, value) in groupByDateMap.entries) {
                    val group = AgendaGroup()
                    group.startDate = key
                    // Each key is taken as a "dd MMM yyyy" date and split into its day, month name
                    // and year strings for display.
                    group.day = DateTimeUtil.getInstance().getServiceDateAsString(key, "dd MMM yyyy", "dd")
                    group.month = DateTimeUtil.getInstance().getServiceDateAsString(key, "dd MMM yyyy", "MMM")
                    group.year = DateTimeUtil.getInstance().getServiceDateAsString(key, "dd MMM yyyy", "yyyy")
                    group.lectureDetails = value
                    agendaGroup.add(group)
                }

                message.obj = agendaGroup
                bundle.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                if (e is WebServiceException) {
                    bundle.putInt("response_code", e.statusCode)
                }
                bundle.putString("MESSAGE", e.message)
            }
            handler.sendMessage(message)
        })
        thread.start()
    }

    /**
     * Adds (status 1) or removes (any other status) a lecture in the user's agenda through
     * MyAgendaDownload.updateAgenda and posts the result. A lectureId of 0 or less is rejected
     * before any request, by throwing a WebServiceException with code 500 that the catch turns
     * into MESSAGE and response_code 500.
     */
    fun updateAgenda(lectureId: Int, status: Int, handler: Handler) {
        val thread = Thread(Runnable {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle
            val successMessage = if (status == 1) "Lecture added to your agenda" else "Lecture removed from your agenda"

            try {
                if (lectureId <= 0) throw WebServiceException("In-valid Lecture ID", 500)

                val result = MyAgendaDownload(dataManager).updateAgenda(lectureId, status)

                message.obj = result
                bundle.putBoolean("SUCCESS", true)
                bundle.putString("MESSAGE", successMessage)
                // On success response_code is always 201, whatever the remote call returned.
                bundle.putInt("response_code", 201)
            } catch (e: Exception) {
                bundle.putString("MESSAGE", e.message)
                if (e is WebServiceException) {
                    bundle.putInt("response_code", e.statusCode)
                }
            }

            handler.sendMessage(message)
        })
        thread.start()
    }

    /**
     * Returns the lectures in the user's agenda (ma_status = 1) that are active, for the given
     * edition, sorted by lecture start time. Location and track are LEFT JOINed and parsed from
     * the same row, so lectures without them are still listed, and no further per-lecture queries
     * are made.
     */
    private fun getAgendaLectureList(appEditionId: Int): MutableList<LectureDetail> {
        val lectureList = ArrayList<LectureDetail>()

        val selectQuery = "SELECT * FROM sessions SE " +
                " INNER JOIN session_course SC ON SE.se_session_course_id = SC.session_course_id " +
                " AND SE.app_edition_id = SC.app_edition_id " +
                " INNER JOIN lecture LT ON LT.lt_session_id = SE.se_session_id " +
                " AND LT.app_edition_id = SE.app_edition_id " +
                " INNER JOIN my_agenda MA ON MA.ma_lecture_id = LT.lt_lecture_id " +
                " AND MA.app_edition_id = LT.app_edition_id " +
                " LEFT JOIN session_locations SL ON SL.session_location_id = LT.lt_se_location_id " +
                " AND SL.app_edition_id = LT.app_edition_id " +
                " LEFT JOIN session_tracks TK ON TK.session_track_id = LT.lt_se_track_id " +
                " AND TK.app_edition_id = LT.app_edition_id " +
                " WHERE MA.ma_status = 1 " +
                " AND LT.lt_status = 1 " +
                " AND MA.app_edition_id = $appEditionId " +
                " ORDER BY SE.se_start_date ASC"

        val cursor = db.rawQuery(selectQuery, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                // Here the variable sessionDetail holds the LectureDetail that is returned, and
                // lectureDetail holds the SessionDetail nested in it.
                val sessionDetail = LectureDetail().parseCursorDetail(cursor)
                val agendaDetail = ItemDetail().parseCursorDetail(cursor)
                val lectureDetail = SessionDetail().parseCursorDetail(cursor)
                lectureDetail.itemDetail = agendaDetail
                sessionDetail.sessionDetail = lectureDetail
                // Location and track are read from this row's joined columns instead of calling
                // getSessionLocation and getSessionTrack.
                sessionDetail.sessionLocation = SessionLocation().parseFloorDetail(cursor)
                sessionDetail.sessionTrack = SessionTrack().parseDetail(cursor)
                lectureList.add(sessionDetail)
                cursor.moveToNext()
            }
        }
        cursor.close()
        // The SQL orders by session start; this sort re-orders by each lecture's own starttime,
        // which the grouping by day in getAgendaGroupByDate depends on.
        lectureList.sortWith(Comparator { lecture1, lecture2 ->
            DateTimeUtil.getInstance().compareDate(
                    lecture1.starttime, lecture2.starttime, "yyyy-MM-dd HH:mm:ss"
            )
        })
        return lectureList
    }

    /**
     * Returns the locations placed on one floor plan, meaning rows with positive sl_fp_x and
     * sl_fp_y in the given edition. A null floorPlanId is written into the SQL as the text null,
     * and "sl_fp_id = null" is never true in SQL, so the result is then an empty list.
     */
    fun getSessionLocationList(appEditionId: Int, floorPlanId: Int?): List<SessionLocation> {
        val sessionLocationList = ArrayList<SessionLocation>()
        val query = "SELECT * FROM session_locations  WHERE sl_fp_id = $floorPlanId " +
                " AND sl_fp_x > 0 " +
                " AND sl_fp_y > 0  " +
                " AND app_edition_id = $appEditionId "
        val cursor = db.rawQuery(query, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val sessionLocation = SessionLocation().parseFloorDetail(cursor)
                sessionLocationList.add(sessionLocation)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return sessionLocationList
    }

    /**
     * Loads one lecture by id with its session, course, location, track, registration and
     * speakers, and posts it as message.obj. The main query has no edition filter, while the
     * follow-up lookups use the active edition. Any exception is reported only as the fixed text
     * "Failed fetching lecture detail".
     */
    fun getLectureDetail(lectureId: Int, handler: Handler) {
        val thread = Thread(Runnable {
            val bundle = Bundle()
            val message = Message.obtain()
            message.data = bundle

            try {
                val appEditionId = appPreferences.activeAppEditionId

                val getItemDetailSQL = "SELECT * FROM sessions SE " +
                        " INNER JOIN session_course SC ON SE.se_session_course_id = SC.session_course_id " +
                        "INNER JOIN lecture LT ON SE.se_session_id = LT.lt_session_id " +
                        "LEFT JOIN my_agenda MA ON MA.ma_lecture_id = LT.lt_lecture_id " +
                        "LEFT JOIN session_tracks TK ON TK.session_track_id = LT.lt_se_track_id " +
                        "LEFT JOIN session_locations SL ON SL.session_location_id = LT.lt_se_location_id " +
                        "WHERE LT.lt_lecture_id = $lectureId"
                val cursor = db.rawQuery(getItemDetailSQL, null)
                // The LEFT JOINs can return several rows for one lecture; only the first is read.
                if (cursor.moveToFirst()) {
                    val sessionDetail = LectureDetail()
                    val parsedSessionDetail = sessionDetail.parseCursorDetail(cursor)
                    val lectureDetail = SessionDetail().parseCursorDetail(cursor)
                    parsedSessionDetail.sessionDetail = lectureDetail
                    val agendaDetail = ItemDetail().parseCursorDetail(cursor)
                    lectureDetail.itemDetail = agendaDetail

                    // Location, track and registration are fetched by separate queries filtered by
                    // edition, rather than taken from the LEFT JOINed columns of this row.
                    parsedSessionDetail.sessionLocation = getSessionLocation(appEditionId, lectureId)
                    parsedSessionDetail.sessionTrack = getSessionTrack(appEditionId, lectureId)
                    parsedSessionDetail.registrationLecture = getRegistrationLecture(appEditionId, lectureId)

                    // Speakers come from SpeakerDao, filtered by the active edition and this
                    // lecture id.
                    parsedSessionDetail.lectureSpeakers = SpeakerDao(dataManager).getSpeakersByLectureId(appEditionId, lectureId)

                    message.obj = parsedSessionDetail
                    bundle.putBoolean("SUCCESS", true)
                    bundle.putString("MESSAGE", "Success")
                } else {
                    bundle.putString("MESSAGE", "Session Item detail not found")
                }
                cursor.close()
            } catch (ex: Exception) {
                System.out.println("SessionItemDetail.e = " + ex.message)
                bundle.putString("MESSAGE", "Failed fetching lecture detail")
                ex.printStackTrace()
            }

            handler.sendMessage(message)
        })
        thread.start()
    }

    /**
     * Counts the tracks of an edition and posts the count in message.what, with no Bundle keys
     * set. A failed count leaves it at 0, so the receiver sees the same value for a failure as for
     * an edition with no tracks.
     */
    fun isTrackAvailable(appEditionId: Int, handler: Handler) {
        val thread = Thread(Runnable {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle
            var trackAvailability = 0
            try {
                val query = "SELECT COUNT(session_track_id) FROM session_tracks WHERE app_edition_id = $appEditionId"
                trackAvailability = DatabaseUtils.longForQuery(db, query, null).toInt()
            }catch (e : Exception){}

            // Example: 3 tracks post what = 3; no tracks or a query error post what = 0.
            message.what = trackAvailability
            handler.sendMessage(message)
        })
        thread.start()
    }

    /**
     * Reads a session list from the "sessions" JSON asset, sorts it by the raw starttime strings,
     * and builds date sections for a sectioned list. Each SessionSection records the first
     * position of its date and a sectioned position that adds one header row per earlier section.
     * Start and end times are replaced with "hh:mm aa" display strings, and the sessions and
     * sections are posted together.
     */
    private fun getAssetSessionList(handler: Handler) {
        val thread = Thread(Runnable {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle

            try {

                val sessionListType = object : TypeToken<ArrayList<SessionDetail>>() {

                }.type
                val sessionList = JSONUtil.getInstance()
                        .getJSONList<SessionDetail>(dataManager.assetManager, "sessions", sessionListType)
                // compareTo on the raw strings orders them character by character, which follows
                // time order when all starttime values share one fixed-width format.
                sessionList.sortWith(Comparator { lecture1, lecture2 ->
                    lecture1.starttime!!.compareTo(lecture2.starttime!!)
                })

                // Counts the sections created so far; each earlier header shifts later rows down
                // by one.
                var sectionedIndex = 0
                val sectionHolderList = SparseArray<SessionSection>()
                val dateSet = HashSet<String>()
                val totalSessions = sessionList.size
                for (position in 0 until totalSessions) {
                    val session = sessionList[position]
                    val rawStartDate = session.starttime
                    // The display date must be read from the raw starttime before the next line
                    // overwrites it with a time-only string.
                    val displayDate = DateTimeUtil.getInstance().getServiceDateAsString(rawStartDate,
                            "dd MMM yyyy")
                    session.starttime = DateTimeUtil.getInstance().getServiceDateAsString(rawStartDate, "hh:mm aa")
                    session.endtime = DateTimeUtil.getInstance().getServiceDateAsString(session.endtime, "hh:mm aa")

                    // A new section starts at the first session of each date
                    if (dateSet.add(displayDate)) {
                        // Example: dates A, A, B give section A with firstPosition 0 and
                        // sectionedPosition 0, then section B with firstPosition 2 and
                        // sectionedPosition 2 + 1 = 3.
                        val sessionSection = SessionSection(position, displayDate!!)
                        sessionSection.sectionedPosition = sessionSection.firstPosition + sectionedIndex
                        // Sections are keyed in the SparseArray by sectioned position, so a lookup
                        // by adapter row finds the header at that row.
                        sectionHolderList.append(sessionSection.sectionedPosition, sessionSection)
                        sectionedIndex++
                        dateSet.add(displayDate)
                    }
                }

                message.obj = sessionList
                // The sections travel in the Bundle under "data", while the session list itself
                // goes in message.obj.
                bundle.putSparseParcelableArray("data", sectionHolderList)
                bundle.putBoolean("SUCCESS", true)
                bundle.putString("MESSAGE", "Success")

                handler.sendMessage(message)
            } catch (ex: IOException) {
                System.out.println("getAssetSessionItemList.e = " + ex)
                bundle.putString("MESSAGE", "Failed to fetch session list")
                ex.printStackTrace()
            }
        })
        thread.start()
    }

    /**
     * Loads a list of SessionDetail from a JSON asset through JSONUtil and posts it as message.obj
     * with SUCCESS true; unlike getAssetSessionList, it does no sorting, time formatting or
     * sectioning.
     */
    private fun getAssetSessionItems(handler: Handler) {
        val thread = Thread(Runnable {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle

            try {
                val sessionListType = object : TypeToken<ArrayList<SessionDetail>>() {

                }.type
                val sessionDetails = JSONUtil.getInstance().getJSONList<SessionDetail>(dataManager.assetManager,
                        "", sessionListType)

                message.obj = sessionDetails
                bundle.putBoolean("SUCCESS", true)
                bundle.putString("MESSAGE", "Success")

                handler.sendMessage(message)
            } catch (ex: IOException) {
                System.out.println("getAssetSessionItemList.e = " + ex)
                bundle.putString("MESSAGE", "Failed to fetch agenda list item")
                ex.printStackTrace()
            }
        })
        thread.start()
    }

    companion object {
        private val TAG = SessionDao::class.java.simpleName
    }
}
