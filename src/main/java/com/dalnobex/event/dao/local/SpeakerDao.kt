/*
 * Loads speaker data for the active app edition from the local SQLite database and hands it to
 * callers. Each public method that takes a Handler runs its work on a new background thread and
 * posts one Message back: the result goes in obj, and status goes in the data Bundle under
 * "SUCCESS" and "MESSAGE", sometimes with "response_code" or "data". The speaker list path may
 * first sync speakers and sessions from the network. It then gathers the speakers linked to a
 * session course through sessions and lectures, and builds header sections for a sectioned list by
 * one of three sort modes. The other public methods query on the calling thread and return joined
 * rows directly.
 */
package com.dalnobex.event.dao.local

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.SparseArray

import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiDownloadManager
import com.dalnobex.event.dao.model.session.ItemDetail
import com.dalnobex.event.dao.model.session.LectureDetail
import com.dalnobex.event.dao.model.session.LectureSpeaker
import com.dalnobex.event.dao.model.session.SessionDetail
import com.dalnobex.event.dao.model.session.SessionSpeaker
import com.dalnobex.event.dao.model.sessioncourse.SessionCourse
import com.dalnobex.event.dao.model.speaker.SpeakerDetail
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.dao.remote.SessionDownload
import com.dalnobex.event.dao.remote.SpeakerDownload
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.ui.speaker.list.adapter.SpeakerSection

import java.util.Locale

/**
 * Every query filters by an app edition id, read from AppPreferences at call time or passed in,
 * and every join also matches edition ids, so results stay within one edition.
 */
class SpeakerDao(private val dataManager: IDataManager) {

    companion object {
        private const val TAG = "SpeakerDao"

    }

    /**
     * The database and preference handles are taken from the data manager once, at construction,
     * and are then used from every background thread this class starts.
     */
    private val db: SQLiteDatabase = dataManager.sqLiteDatabase
    private val appPreferences: AppPreferences = dataManager.appPreferenceManager

    /**
     * @param handler will call back with message.data containing the object named as "data" of type [SparseArray] instance
     * which contain a key [Int] and value [SpeakerSection] and key will be globalPosition of header
     */
    fun getSpeakerList(itemId: Int, sortBy: Int, isRefresh: Boolean, handler: Handler) {

        // The whole body runs on a new thread, so the calling thread is not blocked by the count
        // query, a possible network sync or the section building; the caller hears back only
        // through the handler message.
        Thread {
            val bundle = Bundle()
            val message = Message.obtain()
            message.data = bundle
            var exception: Exception? = null

            // Stays 0 if reading the preference throws, and in that case the later local query
            // runs for edition 0.
            var activeEditionId = 0
            try {
                activeEditionId = appPreferences.activeAppEditionId

                // Counts the local speakers for the edition; a count of zero forces a download
                // even when isRefresh is false, so a first open with network fills an empty table.
                val count = DatabaseUtils.longForQuery(
                    db, "SELECT COUNT(sp_speaker_id) FROM speaker ".plus(
                        " WHERE sp_app_edition_id = $activeEditionId"
                    ), null
                ).toInt()

                // Without network no sync is attempted and the method goes straight to local data;
                // speakers and sessions are synced together because the list below is built
                // through session and lecture links.
                if (dataManager.isNetworkConnected) {
                    if (isRefresh || count <= 0) {
                        val apiDownloadManager = ApiDownloadManager(dataManager)
                        apiDownloadManager.syncData(
                            arrayOf(
                                SpeakerDownload::class.java,
                                SessionDownload::class.java
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                // A sync or count failure is kept instead of reported at once, so cached local
                // data can still be shown; the stored exception matters only if the local list
                // later comes back empty.
                exception = e
                bundle.putString("MESSAGE", e.message)
                if (e is WebServiceException) {
                    bundle.putInt("response_code", e.statusCode)
                    // An unauthorized web-service error ends the method early: the message goes
                    // out with only MESSAGE and response_code, SUCCESS is absent, and no local
                    // data is read.
                    if (e.isUnAuthorized) {
                        handler.sendMessage(message)
                        return@Thread
                    }
                }
            }

            try {

                val listSpeakerWithSections: SparseArray<SpeakerSection>
                val speakerList: MutableList<SpeakerDetail> =
                    getSpeakersOnBasisOfSessionCourseID(itemId, activeEditionId)

                // sortBy is matched against the three menu ids; any other value yields an empty
                // section array while obj still carries the speakers.
                if (speakerList.isNotEmpty()) {

                    listSpeakerWithSections = when (sortBy) {
                        R.id.sort_by_alphabet -> createSectionByAlphabet(speakerList)
                        R.id.sort_by_country -> createSectionByCountry(speakerList)
                        R.id.sort_by_item_id -> createSectionByItemID(speakerList)
                        else -> SparseArray()
                    }

                    // obj holds the same list that the section builder sorted in place, so the
                    // positions stored in the section array refer to this list's order.
                    message.obj = speakerList
                    bundle.putSparseParcelableArray("data", listSpeakerWithSections)
                    bundle.putString("MESSAGE", "Speaker Detail Received successful")
                    bundle.putBoolean("SUCCESS", true)
                } else {
                    // With no local speakers, a stored sync error is rethrown into the catch
                    // below, so the caller sees that error and its response code instead of an
                    // empty success; with no earlier error, an empty list is reported as success.
                    exception?.let { throw it }
                    message.obj = speakerList
                    bundle.putSparseParcelableArray("data", SparseArray())
                    bundle.putString("MESSAGE", "Speaker Detail Received successful")
                    bundle.putBoolean("SUCCESS", true)
                }
            } catch (e: Exception) {
                // On this path SUCCESS is never set, so a reader using Bundle's default of false
                // sees a failure, and obj stays null because it is only set on the success paths
                // above.
                bundle.putString("MESSAGE", e.message)
                if (e is WebServiceException) {
                    bundle.putInt("response_code", e.statusCode)
                }
            }

            handler.sendMessage(message)
        }.start()

    }

    private fun getSpeakersSorted(activeEditionId: Int): MutableList<SpeakerDetail> {
        val speakerList = mutableListOf<SpeakerDetail>()

        val query =
            "SELECT * FROM speaker ".plus(" WHERE sp_app_edition_id = $activeEditionId ")
                .plus(
                    " ORDER BY sp_first_name ASC"
                )
        var speakerCursor = db.rawQuery(query, null)
        if (speakerCursor.moveToFirst()) {

            while (!speakerCursor.isAfterLast) {
                speakerList.add(SpeakerDetail().parseCursorDetail(speakerCursor))
                speakerCursor.moveToNext()
            }

        }
        speakerCursor.close()

        return speakerList

    }

    private fun getSpeakersUnsorted(activeEditionId: Int): MutableList<SpeakerDetail> {
        val speakerList = mutableListOf<SpeakerDetail>()

        val query =
            "SELECT * FROM speaker "
                .plus(" WHERE sp_app_edition_id = $activeEditionId ")

        val cursor = db.rawQuery(query, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                speakerList.add(SpeakerDetail().parseCursorDetail(cursor))
                cursor.moveToNext()
            }
        }
        cursor.close()

        return speakerList
    }

    /**
     * Resolves a session course's speakers by two routes: direct session_speaker links of the
     * course's sessions, and lecture_speaker links of lectures inside those sessions; both id
     * lists are merged into a set so a speaker linked several times appears once.
     */
    private fun getSpeakersOnBasisOfSessionCourseID(sessionCourseId: Int, activeEditionId: Int): MutableList<SpeakerDetail> {
        val speakerList = mutableListOf<SpeakerDetail>()

        val sessionSpeakerIds = ArrayList<Int>()
        var sessionIdList = ArrayList<Int>()
        var lectureIdList = ArrayList<Int>()
        val lectureSpeakerIdList = ArrayList<Int>()
        val speakerIds = HashSet<Int>()

        // ids of the sessions belonging to the session course
        var query: String = "SELECT * FROM sessions "
            .plus(
                " WHERE se_session_course_id = $sessionCourseId "
            )
            .plus(" AND app_edition_id = $activeEditionId")

        // Only the session ids are collected from these rows; other columns are ignored.
        var cursor = db.rawQuery(query, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                sessionIdList.add(cursor.getInt(cursor.getColumnIndexOrThrow("se_session_id")))
                cursor.moveToNext()
            }
        }
        cursor.close()

        // The id list is joined into an IN clause; SQLite accepts an empty IN () and matches
        // nothing, so a course without sessions ends with no session or lecture speakers.
        query = "SELECT * FROM session_speaker ".plus(
            " WHERE sp_se_session_id IN (${TextUtils.join(
                ",",
                sessionIdList
            )})".plus(
                " AND app_edition_id = $activeEditionId"
            )
        )

        cursor = db.rawQuery(query, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                sessionSpeakerIds.add(cursor.getInt(cursor.getColumnIndexOrThrow("sp_se_speaker_id")))
                cursor.moveToNext()
            }
        }
        cursor.close()

        // Lectures are found through the same session ids, which keeps lectures of other courses
        // out.
        query = "SELECT * FROM lecture "
            .plus(
                " WHERE lt_session_id IN (${TextUtils.join(
                    ",",
                    sessionIdList
                )})"
            )
            .plus(" AND app_edition_id = $activeEditionId")

        cursor = db.rawQuery(query, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                lectureIdList.add(cursor.getInt(cursor.getColumnIndexOrThrow("lt_lecture_id")))
                cursor.moveToNext()
            }
        }
        cursor.close()

        query = "SELECT * FROM lecture_speaker ".plus(
            " WHERE lt_sp_lecture_id IN (${TextUtils.join(
                ",",
                lectureIdList
            )})".plus(
                "AND app_edition_id = $activeEditionId"
            )
        )

        cursor = db.rawQuery(query, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                lectureSpeakerIdList.add(
                    cursor.getInt(cursor.getColumnIndexOrThrow("lt_sp_speaker_id"))
                )
                cursor.moveToNext()
            }
        }
        cursor.close()

        // Example: session speakers [4, 7] and lecture speakers [7, 9] merge to {4, 7, 9}, which
        // becomes IN (4,7,9) after sorting.
        speakerIds.addAll(sessionSpeakerIds)
        speakerIds.addAll(lectureSpeakerIdList)

        query = "SELECT * FROM speaker "
            .plus(
                " WHERE sp_app_edition_id = $activeEditionId"
            )
            .plus(
                " AND sp_speaker_id IN (${TextUtils.join(
                    ",",
                    speakerIds.sorted()
                )})"
            )

        // The query has no ORDER BY, so rows arrive in SQLite's order; each section builder then
        // reorders the list, and the item-title mode keeps this order within each group.
        cursor = db.rawQuery(query, null)

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                speakerList.add(SpeakerDetail().parseCursorDetail(cursor))
                cursor.moveToNext()
            }
        }
        cursor.close()
        speakerIds.clear()

        return speakerList
    }

    /**
     * Groups speakers by the uppercase first letter of their first name; each SpeakerSection is
     * keyed in the SparseArray by sectionedPosition, the row its header takes once headers are
     * placed between the speakers.
     */
    private fun createSectionByAlphabet(speakerDetails: MutableList<SpeakerDetail>): SparseArray<SpeakerSection> {
        var listSpeakerWithSections: SparseArray<SpeakerSection> = SparseArray()

        try {
            if (speakerDetails.size > 1) {
                // Sorting by the uppercased name makes speakers with the same first letter
                // contiguous; null names sort first because sortBy puts null keys before others,
                // so they sit next to empty names and both fall under "Other".
                speakerDetails.sortBy { it.speakerFirstName?.uppercase(Locale.getDefault()) }
            }
            var letterHeaderCount = 0
            var speakerSection: SpeakerSection? = null
            var sectionHeaderCount = 0
            val uniqueHeaderTitleSet = HashSet<String>()
            // Relies on equal headers being contiguous after the sort: the first time a title is
            // seen it opens a new section, and each repeat only raises the count of the most
            // recent section.
            for (speakerPos in speakerDetails.indices) {
                val speakerName = speakerDetails[speakerPos].speakerFirstName
                val headerTitle: String = if (speakerName.isNullOrEmpty()) "Other" else {
                    speakerName.substring(0, 1).uppercase(Locale.getDefault())
                }

                if (uniqueHeaderTitleSet.add(headerTitle)) {
                    speakerSection = SpeakerSection(speakerPos, headerTitle, 1)
                    // Example: the sorted names Alex, Anna, Bob give A with firstPosition 0,
                    // sectionedPosition 0 and count 2, then B with firstPosition 2 and
                    // sectionedPosition 2 + 1 = 3, because one header row already comes before it.
                    speakerSection.sectionedPosition = speakerSection.firstPosition + sectionHeaderCount
                    listSpeakerWithSections.append(speakerSection.sectionedPosition, speakerSection)
                    sectionHeaderCount++
                    letterHeaderCount = 1
                } else {
                    letterHeaderCount++
                    speakerSection?.count = letterHeaderCount
                }
            }
        } catch (e: Exception) {
            // A failure partway through the loop throws away any partial sections and returns an
            // empty array rather than a wrong layout.
            listSpeakerWithSections = SparseArray()
        }

        return listSpeakerWithSections
    }

    private fun createSectionByCountry(speakerDetails: MutableList<SpeakerDetail>): SparseArray<SpeakerSection> {
        var listSpeakerWithSections: SparseArray<SpeakerSection> = SparseArray()

        try {
            // Sorts by country name, then by first name; speakers whose country or country name is
            // null sort first, because compareBy puts null keys first, and they share the "Other"
            // header.
            speakerDetails.sortWith(compareBy({ it.country?.country }, { it.speakerFirstName }))
            var letterHeaderCount = 0
            var speakerSection: SpeakerSection? = null

            var sectionHeaderCount = 0
            val uniqueHeaderTitleSet = HashSet<String>()

            for (i in speakerDetails.indices) {
                val headerTitle = speakerDetails[i].country?.country ?: "Other"

                if (uniqueHeaderTitleSet.add(headerTitle)) {
                    speakerSection = SpeakerSection(i, headerTitle)
                    // The section's flag comes from the first speaker in its group.
                    speakerSection.flagUrl = speakerDetails[i].country?.flagImage
                    speakerSection.count = 1

                    // Uses the same position rule as the alphabet mode: three speakers from one
                    // country followed by two from another give keys 0 and 4, that is
                    // firstPosition 3 plus one earlier header.
                    speakerSection.sectionedPosition =
                        speakerSection.firstPosition + sectionHeaderCount
                    listSpeakerWithSections.append(
                        speakerSection.sectionedPosition,
                        speakerSection
                    )
                    sectionHeaderCount++
                    letterHeaderCount = 1
                } else {
                    letterHeaderCount++
                    speakerSection?.count = letterHeaderCount
                }
            }
        } catch (e: Exception) {
            listSpeakerWithSections = SparseArray()
        }

        return listSpeakerWithSections
    }

    /**
     * Groups equal titles together, keeping the query order of each title's first appearance and
     * of speakers within a title.
     */
    private fun createSectionByItemID(speakerDetails: MutableList<SpeakerDetail>): SparseArray<SpeakerSection> {
        var listSpeakerWithSections: SparseArray<SpeakerSection> = SparseArray()

        try {
            // titleOrder lists each distinct title in the order it first appears in the query
            // result; sortBy is stable, so sorting by that index brings equal titles together and
            // keeps query order inside each group. Example: titles Dr, Prof, Dr become Dr, Dr,
            // Prof, with sections keyed 0 (count 2) and 3 (count 1).
            val titleOrder = speakerDetails.map { it.speakerTitle.toString() }.distinct()
            speakerDetails.sortBy { titleOrder.indexOf(it.speakerTitle.toString()) }
            var letterHeaderCount = 0
            var speakerSection: SpeakerSection? = null

            var sectionHeaderCount = 0
            val uniqueHeaderTitleSet = HashSet<String>()

            for (i in speakerDetails.indices) {
                val headerTitle = speakerDetails[i].speakerTitle.toString()

                if (uniqueHeaderTitleSet.add(headerTitle)) {
                    speakerSection = SpeakerSection(i, headerTitle)
                    // The flag is taken from the first speaker of the title group, as in the
                    // country mode.
                    speakerSection.flagUrl = speakerDetails[i].country?.flagImage
                    speakerSection.count = 1

                    speakerSection.sectionedPosition = speakerSection.firstPosition + sectionHeaderCount
                    listSpeakerWithSections.append(speakerSection.sectionedPosition, speakerSection)
                    sectionHeaderCount++
                    letterHeaderCount = 1
                } else {
                    letterHeaderCount++
                    speakerSection?.count = letterHeaderCount
                }
            }
        } catch (e: Exception) {
            listSpeakerWithSections = SparseArray()
        }

        return listSpeakerWithSections
    }


    /**
     * @param handler Handle instance receiving a message whose obj is the [SpeakerDetail];
     * on failure the message data carries the error text
     */
    fun getSpeakerDetail(speakerId: Int, handler: Handler) {
        // Fetches one speaker of the active edition off the calling thread; obj holds the
        // SpeakerDetail, and SUCCESS is true only when a row was found.
        Thread {
            val message = handler.obtainMessage()
            val bundleResult = Bundle()
            message.data = bundleResult
            try {
                val speakerDetail = getSpeakerDetail(speakerId)
                message.obj = speakerDetail
                bundleResult.putBoolean("SUCCESS", true)
                handler.sendMessage(message)
            } catch (e: Exception) {
                // A missing speaker arrives here as the NullPointerException thrown by the private
                // lookup, so MESSAGE carries "Speaker Details not found" and obj stays null.
                bundleResult.putString("MESSAGE", e.message)
                handler.sendMessage(message)
            }


        }.start()
    }

    private fun getSpeakerDetail(speakerId: Int): SpeakerDetail {
        var speakerDetail: SpeakerDetail? = null
        val query =
            "SELECT * FROM speaker WHERE sp_speaker_id = $speakerId AND sp_app_edition_id = ?"
        // Only the first row is read; the edition id is bound as a query argument, while the
        // speaker id is written into the SQL text.
        val cursor = db.rawQuery(query, arrayOf(appPreferences.activeAppEditionId.toString()))
        if (cursor.moveToFirst()) {
            speakerDetail = SpeakerDetail().parseCursorDetail(cursor)
        }
        cursor.close()
        // Turns "no row" into an exception so the threaded caller's catch can report it.
        return speakerDetail
            ?: throw NullPointerException("Speaker Details not found")
    }

    /**
     * Posts the speaker's active sessions; any failure, including a null pivot, is reported only
     * as "Session details not found" with SUCCESS left unset.
     */
    fun getSessionsBySpeakerId(speakerId: Int, handler: Handler) {
        Thread {
            val message = handler.obtainMessage()
            val bundleResult = Bundle()
            message.data = bundleResult
            try {
                val activeEditionId = appPreferences.activeAppEditionId
                val sessionList = getSessionsBySpeakerId(activeEditionId, speakerId)
                message.obj = sessionList
                bundleResult.putString("MESSAGE", "Success")
                bundleResult.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                bundleResult.putString("MESSAGE", "Session details not found")
            }
            handler.sendMessage(message)
        }.start()
    }

    /**
     * Joins each session_speaker link of the speaker to its session in the same edition, keeps
     * sessions with se_status 1, and orders them by start date, earliest first.
     */
    private fun getSessionsBySpeakerId(activeEditionId: Int, speakerId: Int): MutableList<SessionSpeaker> {


        val list = ArrayList<SessionSpeaker>()
        var query =
            ("SELECT * FROM session_speaker SP_SE "
                .plus(
                    " INNER JOIN sessions SE ON SE.se_session_id = SP_SE.sp_se_session_id "
                        .plus(
                            " AND SE.app_edition_id = SP_SE.app_edition_id "
                        )

                )
                .plus(" WHERE SP_SE.app_edition_id = $activeEditionId")
                .plus(" AND SE.se_status = 1 ")
                .plus(" AND SP_SE.sp_se_speaker_id = $speakerId")
                .plus(" ORDER BY SE.se_start_date ASC")
                    )
        val cursor = db.rawQuery(query, null)
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val sessionSpeakerDetail = SessionSpeaker()
                    val sessionDetail = SessionDetail().parseCursorDetail(cursor)
                    sessionSpeakerDetail.setSessionDetail(sessionDetail)
                    // The pivot's session id is copied from the parsed session; a null pivot
                    // throws here, and that fails the whole list.
                    sessionSpeakerDetail.getPivot()!!.sessionId = sessionDetail.id
                    list.add(sessionSpeakerDetail)
                    cursor.moveToNext()
                }

            }
        } finally {
            cursor.close()
        }
        return list
    }

    private fun getItemName(itemId: Int?, appEditionId: Int): List<SessionCourse> {
        val list = ArrayList<SessionCourse>()
        val query =
            "SELECT * FROM session_course".plus(" WHERE app_edition_id = $appEditionId")
                .plus(" AND sc_status = 1 ")
        val cursor = db.rawQuery(query, null)
        cursor?.apply {
            if (this.moveToFirst()) {
                while (!isAfterLast) {
                    val sessionCourse = SessionCourse().parseCursorDetail(cursor)
                    list.add(sessionCourse)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return list
    }

    /**
     * Runs on the caller's thread. Each joined row is parsed twice at the same cursor position,
     * once as the lecture_speaker link and once as the speaker, so each link carries its speaker;
     * only links whose speaker and lecture exist in the same edition are returned.
     */
    fun getSpeakersByLectureId(appEditionId: Int, lectureId: Int): List<LectureSpeaker> {
        val list = ArrayList<LectureSpeaker>()
        var query =
            "SELECT * FROM lecture_speaker LT_SP "
                .plus(" INNER JOIN speaker SP ON " .plus(" SP.sp_speaker_id = LT_SP.lt_sp_speaker_id " )
                .plus(" AND SP.sp_app_edition_id = LT_SP.app_edition_id "))
                .plus(" INNER JOIN lecture LT ON LT.lt_lecture_id = LT_SP.lt_sp_lecture_id ")
                .plus(" AND LT.app_edition_id = LT_SP.app_edition_id ")
                .plus(" WHERE LT_SP.app_edition_id = $appEditionId ")
                .plus(" AND LT_SP.lt_sp_lecture_id = $lectureId ")

        val cursor = db.rawQuery(query, null)
        cursor?.let {
            if (it.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val lectureSpeaker = LectureSpeaker().parseCursorDetail(cursor)
                    lectureSpeaker.speakerDetail = SpeakerDetail().parseCursorDetail(cursor)
                    list.add(lectureSpeaker)
                    it.moveToNext()
                }
            }
        }
        cursor.close()
        return list
    }

    /**
     * Threaded wrapper: obj receives the lecture list, and any failure is reported only as
     * "Lectures not found".
     */
    fun getSpeakerLectureList(speakerId: Int, handler: Handler) {
        Thread {
            val message = handler.obtainMessage()
            val bundleResult = Bundle()
            message.data = bundleResult
            try {
                val activeEditionId = appPreferences.activeAppEditionId
                val getSessionsBySpeakerId = getSpeakerLectureList(activeEditionId, speakerId)
                message.obj = getSessionsBySpeakerId
                bundleResult.putString("MESSAGE", "Success")
                bundleResult.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                bundleResult.putString("MESSAGE", "Lectures not found")
            }
            handler.sendMessage(message)
        }.start()
    }

    /**
     * Walks from the speaker's lecture links to the lecture, session and session course, all
     * matched within one edition, keeps lectures with lt_status 1, and orders them by lecture
     * start date.
     */
    private fun getSpeakerLectureList(activeEditionId: Int, speakerId: Int): MutableList<LectureSpeaker> {

        val list = ArrayList<LectureSpeaker>()

        var query =
            "SELECT * FROM lecture_speaker LT_SP "
                .plus(
                    " INNER JOIN lecture LT ON LT_SP.lt_sp_lecture_id = LT.lt_lecture_id " +
                            " AND LT_SP.app_edition_id = LT.app_edition_id "
                )
                .plus(
                    " INNER JOIN sessions SE ON SE.se_session_id = LT.lt_session_id " +
                            " AND SE.app_edition_id = LT.app_edition_id "
                )
                .plus(
                    " INNER JOIN session_course SC ON SC.session_course_id = SE.se_session_course_id " +
                            " AND SC.app_edition_id = SE.app_edition_id "
                )
                .plus(" WHERE LT_SP.app_edition_id = $activeEditionId ")
                .plus("  AND LT_SP.lt_sp_speaker_id = $speakerId ")
                .plus(" AND LT.lt_status = 1")
                .plus(" ORDER BY LT.lt_start_date ASC")

        val cursor = db.rawQuery(query, null)
        try {
            if (cursor.moveToFirst()) {
                // Created only when at least one row exists; it serves the three lookups made for
                // each lecture below, so every row costs three more queries.
                val daoSession = SessionDao(dataManager)
                while (!cursor.isAfterLast) {
                    val lectureSpeaker = LectureSpeaker()
                    val lectureDetail = LectureDetail().parseCursorDetail(cursor)

                    val sessionDetail = SessionDetail().parseCursorDetail(cursor)
                    // One joined row feeds three parsers at the same cursor position; the course
                    // is attached to the session, and the session is later attached to the
                    // lecture.
                    val sessionCourse = ItemDetail().parseCursorDetail(cursor)
                    sessionDetail.itemDetail = sessionCourse

                    // lectureDetail.id!! throws for a row without an id, which stops the whole
                    // list and reaches the caller as "Lectures not found".
                    lectureDetail.sessionLocation =
                        daoSession.getSessionLocation(activeEditionId, lectureDetail.id!!)
                    lectureDetail.sessionTrack =
                        daoSession.getSessionTrack(activeEditionId, lectureDetail.id!!)
                    lectureDetail.registrationLecture =
                        daoSession.getRegistrationLecture(activeEditionId, lectureDetail.id!!)
                    lectureDetail.sessionDetail = sessionDetail

                    lectureSpeaker.lectureDetail = lectureDetail
                    // Unlike the session path, a null pivot here is skipped by the safe call
                    // instead of failing the list.
                    lectureSpeaker.getPivot()?.lectureId = lectureDetail.id
                    list.add(lectureSpeaker)
                    cursor.moveToNext()

                }
            }
        } finally {
            cursor.close()
        }
        return list
    }

    /**
     * Runs on the caller's thread and returns the speakers of one active session (se_status 1) in
     * the edition; each link carries its session, its speaker, and a pivot holding the session id,
     * speaker id and role id from the same row; with no ORDER BY, the order follows SQLite.
     */
    fun getSpeakersBySession(activeEditionId: Int, sessionId: Int): MutableList<SessionSpeaker> {
        val list = mutableListOf<SessionSpeaker>()
        var query =
            ("SELECT * FROM session_speaker SP_SE "
                .plus(
                    " INNER JOIN sessions SE ON SE.se_session_id = SP_SE.sp_se_session_id " +
                            " AND SE.app_edition_id = SP_SE.app_edition_id "
                )
                .plus(
                    " INNER JOIN speaker SP ON " +
                            " SP.sp_speaker_id = SP_SE.sp_se_speaker_id " +
                            " AND SP.sp_app_edition_id = SP_SE.app_edition_id "
                )
                .plus(" WHERE SP_SE.app_edition_id = $activeEditionId ")
                .plus(" AND SE.se_status = 1 ")
                .plus(" AND SP_SE.sp_se_session_id = $sessionId")
                    )

        val cursor = db.rawQuery(query, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val sessionSpeaker = SessionSpeaker().parseCursorDetail(cursor)
                val sessionDetail = SessionDetail().parseCursorDetail(cursor)
                sessionSpeaker.setSessionDetail(sessionDetail)
                val speakerDetail = SpeakerDetail().parseCursorDetail(cursor)
                sessionSpeaker.setSpeakerDetail(speakerDetail)
                sessionSpeaker.getPivot()!!.sessionId = sessionDetail.id
                // The speaker id comes from the SpeakerDetail just attached, and the role id on
                // the next line is read directly from the link column sp_se_speaker_role_id.
                sessionSpeaker.getPivot()!!.speakerId = sessionSpeaker.getSpeakerDetail()!!.id
                sessionSpeaker.getPivot()!!.speakerRoleId = cursor.getInt(cursor.getColumnIndex("sp_se_speaker_role_id"))
                list.add(sessionSpeaker)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return list
    }

}
