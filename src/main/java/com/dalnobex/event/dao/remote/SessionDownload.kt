/*
 * Downloads one edition's session catalogue from the web API and mirrors it into local SQLite
 * tables. downloadData builds the request from the edition preferences, runs the call
 * synchronously, checks the response and hands the body to saveSession. saveSession walks courses,
 * then their sessions, then each session's speakers and lectures, then each lecture's speakers,
 * upserting one row per entry keyed by its id together with the app edition id; locations and
 * tracks go through two helpers. After every upsert, each table loses the rows of this edition
 * whose ids were absent from the download, so entries the server no longer returns disappear
 * locally.
 */
package com.dalnobex.event.dao.remote

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

import com.dalnobex.event.dao.api.ApiDownloadService
import com.dalnobex.event.dao.api.ApiService
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.model.session.ItemDetail
import com.dalnobex.event.dao.model.session.ItemSessionData
import com.dalnobex.event.dao.model.session.LectureDetail
import com.dalnobex.event.dao.model.session.LectureSpeaker
import com.dalnobex.event.dao.model.session.SessionDetail
import com.dalnobex.event.dao.model.session.SessionSpeaker
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.utils.ServiceValidationUtil

import java.net.HttpURLConnection

class SessionDownload : ApiDownloadService {

    constructor() : super()
    /**
     * Passes the IDataManager on to the ApiDownloadService constructor; saveSession later reads
     * its SQLiteDatabase through dataManager.
     */
    constructor(dataManager: IDataManager) : super(dataManager)

    /**
     * Every failure inside the try is caught and rethrown through
     * ServiceValidationUtil.validateDownloadException. That covers the network call, response
     * validation, a null body, and the "Failed to save" exceptions thrown from saveSession.
     */
    @Throws(WebServiceException::class)
    override fun downloadData() {
        try {
            // The active app edition id is only used to tag and scope the stored rows; event,
            // edition and token only go into the request.
            val activeAppEditionId = appPreferences.activeAppEditionId
            val editionPreferences = appPreferences.editionPreferences
            val eventId = editionPreferences.eventId
            val editionId = editionPreferences.editionId
            val token = editionPreferences.token
            // Request parameters are strings, so numeric ids are sent in decimal form, e.g. an
            // eventId of 12 becomes "12".
            val dataRequest = HashMap<String?, String?>()
            dataRequest["event"] = eventId.toString()
            dataRequest["edition"] = editionId.toString()
            dataRequest["token"] = token
            val apiService = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)
            // execute() performs the call synchronously and returns the response, so this method
            // blocks the calling thread until the server answers or the call fails.
            val response = apiService.getItemSessions(dataRequest).execute()
            // Must run before body() is read; if a body were still null, the !! below would throw
            // NullPointerException, which the catch also converts.
            ServiceValidationUtil.validateDownloadResponse(response, "Failed to download sessions")
            val data = response.body()!!
            saveSession(activeAppEditionId, data)
        } catch (e: Exception) {
            e.printStackTrace()
            // HTTP 500 is the code handed to validateDownloadException for every failure caught
            // here, whatever its cause.
            val errorCode = HttpURLConnection.HTTP_INTERNAL_ERROR
            throw ServiceValidationUtil.validateDownloadException(e, "Failed to download sessions", errorCode)
        }

    }

    /**
     * Upserts four nested levels of the download, then locations and tracks, and only afterwards
     * prunes stale rows. That order matters: the id lists are complete only once all loops finish,
     * so a delete run earlier would remove rows still to be written. Any write that reports
     * nothing saved throws and stops the method before any delete runs.
     */
    private fun saveSession(appEditionId: Int, itemSessionData: ItemSessionData) {
        val db = dataManager.sqLiteDatabase
        var itemValues: ContentValues
        var sessionValues: ContentValues
        var sessionSpeakerValues: ContentValues
        var lectureValues: ContentValues
        var lectureSpeakerValues: ContentValues
        var lectureSpeakers: List<LectureSpeaker>
        var speakers: List<SessionSpeaker>
        var sessions: List<SessionDetail>
        var lectures: List<LectureDetail>
        // Each list gathers, as strings, every positive id written at its level across the whole
        // download, not per parent. They feed the NOT IN deletes at the end.
        val courseIds = ArrayList<String?>()
        val sessionIds = ArrayList<String?>()
        val sessionSpeakerIds = ArrayList<String?>()
        val lectureIds = ArrayList<String?>()
        val lectureSpeakerIds = ArrayList<String?>()
        var itemId: Long
        var sessionId: Long
        var sessionSpeakerId: Long
        var lectureId: Long
        var lectureSpeakerId: Long
        // A null items list is handled as empty, which later makes the course, session, lecture
        // and speaker deletes clear every row of this edition.
        val items = itemSessionData.items ?: emptyList()
        for (item in items) {
            val itemDetail = item as ItemDetail
            // A course with a null or non-positive id is skipped with all its sessions, lectures
            // and speakers; since its id never reaches courseIds, an existing local row with that
            // id is deleted at the end.
            if (itemDetail.id == null || itemDetail.id!! <= 0) {
                continue
            }
            courseIds.add(itemDetail.id!!.toString())
            itemValues = ContentValues()
            itemValues.put("session_course_id", itemDetail.id)
            itemValues.put("app_edition_id", appEditionId)
            itemValues.put("sc_name", itemDetail.name)
            itemValues.put("sc_desc", itemDetail.description)
            itemValues.put("sc_price", itemDetail.price)
            itemValues.put("sc_start_dt", itemDetail.startdatetime)
            itemValues.put("sc_end_dt", itemDetail.enddatetime)
            itemValues.put("sc_status", itemDetail.status)
            itemValues.put("sc_created_at", itemDetail.createdAt)
            // Counts rows for this edition and course id; the count only chooses insert versus
            // update and is then overwritten by the write result.
            val sqlCount = "SELECT COUNT(session_course_id) FROM session_course "+"WHERE app_edition_id = " + appEditionId+ " AND session_course_id = " + itemDetail.id
            itemId = DatabaseUtils.longForQuery(db, sqlCount , null)
            // insertWithOnConflict returns the new rowid or -1 on error, and updateWithOnConflict
            // returns the number of rows changed, so in both branches a value of 0 or less means
            // nothing was stored. Example: count 1 leads to an update, which changes 1 row, so
            // itemId becomes 1 and the check passes.
            itemId = if (itemId <= 0) {
                db.insertWithOnConflict("session_course", null, itemValues, SQLiteDatabase.CONFLICT_REPLACE)
            } else {
                db.updateWithOnConflict("session_course", itemValues,
                        "app_edition_id = " + appEditionId + " AND session_course_id = " + itemDetail.id, null, SQLiteDatabase.CONFLICT_REPLACE).toLong()
            }
            // A plain Exception aborts the whole save, including the later deletes; downloadData
            // converts it.
            if (itemId <= 0) {
                throw Exception("Failed to save - " + itemDetail.name)
            } else {
                // Sessions are written only after their course row was stored; a null sessions
                // list means none.
                sessions = itemDetail.sessions ?: emptyList()
                for (session in sessions) {
                    val sessionDetail = session as SessionDetail
                    // Same skip rule as courses: the session, its speakers and its lectures are
                    // not written, and the id is left out of sessionIds.
                    if (sessionDetail.id == null || sessionDetail.id!! <= 0) {
                        continue
                    }
                    sessionIds.add(sessionDetail.id!!.toString())
                    sessionValues = ContentValues()
                    sessionValues.put("se_session_id", sessionDetail.id)
                    sessionValues.put("app_edition_id", appEditionId)
                    sessionValues.put("se_name", sessionDetail.name)
                    sessionValues.put("se_heading", sessionDetail.heading)
                    sessionValues.put("se_description", sessionDetail.description)
                    sessionValues.put("se_start_date", sessionDetail.starttime)
                    sessionValues.put("se_end_date", sessionDetail.endtime)
                    sessionValues.put("se_break_session", sessionDetail.breakSession)
                    // The course link comes from the enclosing item's id, not from a field of the
                    // session. se_created_on is filled from the course's createdAt.
                    sessionValues.put("se_session_course_id", itemDetail.id)
                    sessionValues.put("se_status", sessionDetail.status)
                    sessionValues.put("se_created_on", itemDetail.createdAt)
                    // Scoped by edition and session id, matching the WHERE clause of the update
                    // below, so the update touches exactly the rows this count saw.
                    val sqlCountSession = "SELECT COUNT(se_session_id) FROM sessions " +
                            "WHERE app_edition_id = " + appEditionId + " AND se_session_id = " + sessionDetail.id
                    sessionId = DatabaseUtils.longForQuery(db, sqlCountSession, null)
                    sessionId = if (sessionId <= 0) {
                        db.insertWithOnConflict("sessions", null, sessionValues, SQLiteDatabase.CONFLICT_REPLACE)
                    } else {
                        db.updateWithOnConflict("sessions", sessionValues,
                                "app_edition_id = " + appEditionId + " AND se_session_id = " + sessionDetail.id, null, SQLiteDatabase.CONFLICT_REPLACE).toLong()
                    }
                    if (sessionId <= 0) {
                        throw Exception("Failed to save - " + sessionDetail.name)
                    } else {
                        // Session speakers are keyed by their pivot id, not by a speaker id; the
                        // speaker id, session id and role id all come from the pivot, and only the
                        // role text comes from the speaker itself.
                        speakers = sessionDetail.speakers ?: emptyList()
                        for (speaker in speakers) {
                            // An entry is skipped when its pivot is missing or the pivot id is
                            // null or not positive.
                            if (speaker.getPivot() == null || speaker.getPivot()!!.id == null || speaker.getPivot()!!.id!! <= 0) {
                                continue
                            }
                            sessionSpeakerIds.add(speaker.getPivot()!!.id!!.toString())
                            sessionSpeakerValues = ContentValues()
                            sessionSpeakerValues.put("session_speaker_id", speaker.getPivot()!!.id)
                            sessionSpeakerValues.put("app_edition_id", appEditionId)
                            sessionSpeakerValues.put("sp_se_speaker_id", speaker.getPivot()!!.speakerId)
                            sessionSpeakerValues.put("sp_se_session_id", speaker.getPivot()!!.sessionId)
                            sessionSpeakerValues.put("sp_se_speaker_role_id", speaker.getPivot()!!.speakerRoleId)
                            sessionSpeakerValues.put("sp_se_speaker_role", speaker.role)
                            val sqlCountSpeaker = "SELECT COUNT(session_speaker_id) FROM session_speaker " +
                                   "WHERE app_edition_id = "+ appEditionId +" AND session_speaker_id = "+ speaker.getPivot()!!.id
                            sessionSpeakerId = DatabaseUtils.longForQuery(db, sqlCountSpeaker, null)
                            // status holds either the new rowid or the changed-row count, read
                            // with the same 0-or-less failure rule as above.
                            val status: Long = if (sessionSpeakerId <= 0) {
                                db.insertWithOnConflict("session_speaker", null, sessionSpeakerValues, SQLiteDatabase.CONFLICT_REPLACE)
                            } else {
                                db.updateWithOnConflict("session_speaker", sessionSpeakerValues,
                                        "app_edition_id = " + appEditionId + " AND session_speaker_id = " + speaker.getPivot()!!.id!!, null,
                                        SQLiteDatabase.CONFLICT_REPLACE).toLong()
                            }
                            if (status <= 0) {
                                // The failure message names the enclosing session, not the
                                // speaker.
                                throw Exception("Failed to save - " + sessionDetail.name)
                            }
                        }
                        // Lectures are handled after all speakers of the same session.
                        // lt_session_id is taken from the lecture's own sessionId rather than from
                        // the enclosing session.
                        lectures = sessionDetail.lectures ?: emptyList()
                        for (lecture in lectures) {
                            // A lecture with a null or non-positive id is skipped along with its
                            // speakers and is left out of lectureIds.
                            if (lecture.id == null || lecture.id!! <= 0) {
                                continue
                            }
                            lectureIds.add(lecture.id!!.toString())
                            lectureValues = ContentValues()
                            lectureValues.put("lt_lecture_id", lecture.id)
                            lectureValues.put("lt_session_id", lecture.sessionId)
                            lectureValues.put("app_edition_id", appEditionId)
                            lectureValues.put("lt_name", lecture.name)
                            lectureValues.put("lt_heading", lecture.heading)
                            lectureValues.put("lt_description", lecture.description)
                            lectureValues.put("lt_se_location_id", lecture.sessionLocationId)
                            lectureValues.put("lt_se_track_id", lecture.sessionTrackId)
                            lectureValues.put("lt_add_to_agenda", lecture.addToAgenda)
                            lectureValues.put("lt_start_date", lecture.starttime)
                            lectureValues.put("lt_end_date", lecture.endtime)
                            lectureValues.put("lt_created_on", lecture.createdAt)
                            lectureValues.put("lt_status", lecture.status)
                            val sqlCountLecture = "SELECT COUNT(lt_lecture_id) FROM lecture " +
                                    "WHERE app_edition_id = "+ appEditionId +" AND lt_lecture_id = "+ lecture.id
                            lectureId = DatabaseUtils.longForQuery(db,sqlCountLecture, null)
                            // Same insert-or-update choice and result meaning as for courses and
                            // sessions.
                            lectureId = if (lectureId <= 0) {
                                db.insertWithOnConflict("lecture", null, lectureValues, SQLiteDatabase.CONFLICT_REPLACE)
                            } else {
                                db.updateWithOnConflict("lecture", lectureValues,  "app_edition_id = "
                                        + appEditionId + " AND lt_lecture_id = " + lecture.id, null, SQLiteDatabase.CONFLICT_REPLACE).toLong()
                            }
                            if (lectureId <= 0) {
                                throw Exception("Failed to save - " + lecture.name)
                            } else {
                                // Lecture speakers are written only after their lecture row was
                                // stored; a null list means none.
                                lectureSpeakers = lecture.lectureSpeakers ?: emptyList()
                                for (lectureSpeaker in lectureSpeakers) {
                                    // The key is the pivot's lectureSpeakerId, so an entry without
                                    // a pivot or with a non-positive key is skipped.
                                    if (lectureSpeaker.getPivot() == null || lectureSpeaker.getPivot()!!.lectureSpeakerId == null
                                            || lectureSpeaker.getPivot()!!.lectureSpeakerId!! <= 0) {
                                        continue
                                    }
                                    lectureSpeakerIds.add(lectureSpeaker.getPivot()!!.lectureSpeakerId!!.toString())
                                    lectureSpeakerValues = ContentValues()
                                    lectureSpeakerValues.put("lt_sp_lecture_speaker_id", lectureSpeaker.getPivot()!!.lectureSpeakerId)
                                    lectureSpeakerValues.put("app_edition_id", appEditionId)
                                    // The speaker id comes from the lecture speaker itself, while
                                    // the lecture id and role id come from its pivot.
                                    lectureSpeakerValues.put("lt_sp_speaker_id", lectureSpeaker.speakerId)
                                    lectureSpeakerValues.put("lt_sp_lecture_id", lectureSpeaker.getPivot()!!.lectureId)
                                    lectureSpeakerValues.put("lt_sp_speaker_role_id", lectureSpeaker.getPivot()!!.speakerRoleId)
                                    lectureSpeakerValues.put("lt_sp_speaker_role", lectureSpeaker.role)
                                    val sqlCountLectureSpeaker = "SELECT COUNT(lt_sp_lecture_speaker_id) FROM lecture_speaker "+ "" +
                                            "WHERE app_edition_id = "+ appEditionId +" AND lt_sp_lecture_speaker_id = "+ lectureSpeaker.getPivot()!!.lectureSpeakerId
                                    lectureSpeakerId = DatabaseUtils.longForQuery(db, sqlCountLectureSpeaker, null)
                                    val id: Long = if (lectureSpeakerId <= 0) {
                                        db.insertWithOnConflict("lecture_speaker", null, lectureSpeakerValues, SQLiteDatabase.CONFLICT_REPLACE)
                                    } else {
                                        db.updateWithOnConflict("lecture_speaker", lectureSpeakerValues,
                                                "app_edition_id = " + appEditionId + " AND lt_sp_lecture_speaker_id = " + lectureSpeaker.getPivot()!!.lectureSpeakerId,
                                                null, SQLiteDatabase.CONFLICT_REPLACE).toLong()
                                    }
                                    if (id <= 0) {
                                        // The failure message names the lecture, not the speaker.
                                        throw Exception("Failed to save - " + lecture.name)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Locations and tracks are saved after the nested loops and before the deletes below. Each
        // helper keeps its own id list and prunes its own table.
        saveSessionLocations(db, appEditionId, itemSessionData)
        saveSessionTracks(db, appEditionId, itemSessionData)
        // Remove rows of this edition that are no longer in the downloaded data
        val sessionDeleteAttributes: Array<String>
        val sessionCourseDeleteAttributes: Array<String>
        val lectureDeleteAttributes: Array<String>
        val sessionSpeakerDeleteAttributes: Array<String>
        val lectureSpeakerDeleteAttributes: Array<String>
        var attributeIds: String?
        if (sessionIds.size > 0) {
            // The ids are passed as selection arguments while prepareInArgument's result sits
            // inside NOT IN (...), so that string must hold one ? per id for the argument count to
            // match. Example: if sessions 4 and 9 were downloaded, rows of this edition with
            // se_session_id 4 or 9 stay and any other, such as 6, is deleted.
            sessionDeleteAttributes = sessionIds.toTypedArray() as Array<String>
            attributeIds = prepareInArgument(sessionDeleteAttributes)
            // When prepareInArgument returns null, no delete runs for this table and existing rows
            // of this edition are kept.
            if (attributeIds != null) {
                db.delete("sessions",
                        "app_edition_id = " + appEditionId + " AND se_session_id NOT IN (" + attributeIds + ")",
                        sessionDeleteAttributes)
            }
        } else {
            // No session ids were collected, so every session row of this edition is removed.
            db.delete("sessions", "app_edition_id = $appEditionId", null)
        }
        if (courseIds.size > 0) {
            // The course table is pruned the same way, using the ids of courses that passed the id
            // check.
            sessionCourseDeleteAttributes = courseIds.toTypedArray() as Array<String>
            attributeIds = prepareInArgument(sessionCourseDeleteAttributes)
            if (attributeIds != null) {
                db.delete("session_course",
                        "app_edition_id = " + appEditionId + " AND session_course_id NOT IN (" + attributeIds + ")",
                        sessionCourseDeleteAttributes)
            }
        } else {
            // No course ids were collected, so every course row of this edition is removed.
            db.delete("session_course", "app_edition_id = $appEditionId", null)
        }
        if (lectureIds.size > 0) {
            // Lecture ids span all sessions, so a lecture survives if it appeared under any
            // session in the download.
            lectureDeleteAttributes = lectureIds.toTypedArray() as Array<String>
            attributeIds = prepareInArgument(lectureDeleteAttributes)
            if (attributeIds != null) {
                db.delete("lecture",
                        "app_edition_id = " + appEditionId + " AND lt_lecture_id NOT IN (" + attributeIds + ")",
                        lectureDeleteAttributes)
            }
        } else {
            // No lecture ids were collected, so every lecture row of this edition is removed.
            db.delete("lecture", "app_edition_id = $appEditionId", null)
        }
        if (sessionSpeakerIds.size > 0) {
            // Session speaker rows are pruned by pivot id across all sessions.
            sessionSpeakerDeleteAttributes = sessionSpeakerIds.toTypedArray() as Array<String>
            attributeIds = prepareInArgument(sessionSpeakerDeleteAttributes)
            if (attributeIds != null) {
                db.delete("session_speaker",
                        "app_edition_id = " + appEditionId + " AND session_speaker_id NOT IN (" + attributeIds + ")",
                        sessionSpeakerDeleteAttributes)
            }
        } else {
            // No session speaker ids were collected, so every session speaker row of this edition
            // is removed.
            db.delete("session_speaker", "app_edition_id = $appEditionId", null)
        }
        if (lectureSpeakerIds.size > 0) {
            // Lecture speaker rows are pruned by the pivot's lectureSpeakerId across all lectures.
            lectureSpeakerDeleteAttributes = lectureSpeakerIds.toTypedArray() as Array<String>
            attributeIds = prepareInArgument(lectureSpeakerDeleteAttributes)

            if (attributeIds != null) {
                db.delete("lecture_speaker",
                        "app_edition_id = " + appEditionId + " AND lt_sp_lecture_speaker_id NOT IN (" + attributeIds + ")",
                        lectureSpeakerDeleteAttributes)
            }
        } else {
            // No lecture speaker ids were collected, so every lecture speaker row of this edition
            // is removed.
            db.delete("lecture_speaker", "app_edition_id = $appEditionId", null)
        }
    }

    /**
     * Upserts the downloaded session tracks for this edition, then deletes the edition's tracks
     * whose ids were not downloaded. A null or empty track list clears every track row of the
     * edition.
     */
    private fun saveSessionTracks(db: SQLiteDatabase, appEditionId: Int, itemSessionData: ItemSessionData) {
        val tracks = itemSessionData.sessionTracks
        var e: Long
        val ids = ArrayList<String>()
        if (tracks != null && !tracks.isEmpty()) {
            // Only tracks with a positive id are written and recorded; the others are neither
            // stored nor protected from the delete below.
            tracks
                    .filter { it.sessionTrackId != null && it.sessionTrackId!! > 0 }
                    .forEach { track ->
                        ids.add(track.sessionTrackId!!.toString())
                        val values = ContentValues()
                        values.put("session_track_id", track.sessionTrackId)
                        values.put("track_name", track.trackName)
                        values.put("app_edition_id", appEditionId)
                        values.put("track_status", track.status)
                        values.put("track_created_date", track.createdAt)
                        // The count chooses insert versus update, and e is then reused for the
                        // write result.
                        e = DatabaseUtils.longForQuery(db,"SELECT COUNT(session_track_id) FROM session_tracks WHERE app_edition_id = "
                                        +appEditionId+" AND session_track_id= "+track.sessionTrackId, null)
                        // e is either a rowid or -1 from the insert, or the number of changed rows
                        // from the update; 0 or less means the track was not stored.
                        e = if (e <= 0) {
                            db.insertWithOnConflict("session_tracks", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                        } else {
                            db.updateWithOnConflict("session_tracks", values, "app_edition_id = "
                                    +appEditionId+" AND session_track_id = "+ track.sessionTrackId,null,
                                    SQLiteDatabase.CONFLICT_REPLACE).toLong()
                        }
                        if (e <= 0) {
                            // The exception passes through saveSession before any of its deletes,
                            // reaching downloadData's catch.
                            throw Exception("Failed to save - " + track.trackName)
                        }
                    }
        }
        if (ids.size > 0) {
            // The same NOT IN pruning as in saveSession: the ids serve as selection arguments, and
            // prepareInArgument's string must carry a matching number of placeholders.
            val deleteAttributes = ids.toTypedArray() as Array<String>?
            val attrIds = prepareInArgument(deleteAttributes!!)
            if (attrIds != null) {
                db.delete("session_tracks",
                        "app_edition_id = $appEditionId AND session_track_id NOT IN ($attrIds)",
                        deleteAttributes)
            }
        } else {
            // No valid track ids were collected, so all tracks of this edition are removed.
            db.delete("session_tracks", "app_edition_id = " + appEditionId, null)
        }
    }

    /**
     * Applies the same upsert-then-prune cycle to session locations, including floor plan id and
     * x/y position. Any location that fails to save aborts the whole download.
     */
    private fun saveSessionLocations(db: SQLiteDatabase, appEditionId: Int, itemSessionData: ItemSessionData) {
        val sessionLocations = itemSessionData.sessionLocations
        var values: ContentValues
        var e: Long
        var id: Long
        val ids = ArrayList<String>()
        if (sessionLocations != null && !sessionLocations.isEmpty()) {
            for (location in sessionLocations) {
                // Locations with a null or non-positive id are ignored, so they are neither
                // written nor kept from the delete below.
                if (location.sessionLocationId != null && location.sessionLocationId!! > 0) {
                    // The count is taken before the id is recorded; it only decides insert versus
                    // update.
                    id = DatabaseUtils.longForQuery(db, "SELECT COUNT(session_location_id) FROM session_locations "+
                                     "WHERE app_edition_id = "+appEditionId+" AND session_location_id = "+location.sessionLocationId, null)
                    ids.add(location.sessionLocationId!!.toString())
                    values = ContentValues()
                    values.put("session_location_id", location.sessionLocationId)
                    values.put("sl_name", location.name)
                    values.put("app_edition_id", appEditionId)
                    values.put("status", location.status)
                    values.put("sl_fp_id", location.floorPlanId)
                    values.put("sl_fp_x", location.xAxis)
                    values.put("sl_fp_y", location.yAxis)
                    // Insert returns a rowid or -1, update returns the changed-row count; either
                    // value at 0 or below counts as a failed save.
                    e = if (id <= 0) {
                        db.insertWithOnConflict("session_locations", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                    } else {
                        db.updateWithOnConflict("session_locations", values,
                                "app_edition_id = "+appEditionId+" AND session_location_id = "+location.sessionLocationId,
                                null, SQLiteDatabase.CONFLICT_REPLACE).toLong()
                    }
                    if (e <= 0) {
                        throw Exception("Failed to save - " + location.name)
                    }
                }
            }
        }
        if (ids.size > 0) {
            // Keeps this edition's locations whose ids were downloaded and deletes the rest, e.g.
            // downloaded ids 2 and 5 leave location 3 deleted.
            val deleteAttributes = ids.toTypedArray() as Array<String>?
            val attrIds = prepareInArgument(deleteAttributes!!)
            if (attrIds != null) {
                db.delete("session_locations",
                        "app_edition_id = " + appEditionId + " AND session_location_id NOT IN (" + attrIds + ")",
                        deleteAttributes)
            }
        } else {
            // No valid location ids were collected, so every location row of this edition is
            // removed.
            db.delete("session_locations", "app_edition_id = " + appEditionId, null)
        }
    }

    companion object {

        private val TAG = ""+SessionDownload::class.java.simpleName
    }
}
