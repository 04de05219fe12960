/*
 * Downloads the speakers of the active edition from the remote API and mirrors them into the local
 * SQLite tables speaker, lecture_speaker and session_speaker. downloadData reads the event,
 * edition and token from the edition preferences, runs the request synchronously, validates the
 * response and passes the speaker list to saveSpeakerDetail. saveSpeakerDetail inserts or updates
 * each speaker and its lecture and session links, keyed by app edition id and server id, and
 * collects the ids it wrote. It then deletes this edition's rows whose ids were not in the
 * download. Both methods rely on dataManager and appPreferences supplied by ApiDownloadService.
 */
package com.dalnobex.event.dao.remote

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

import com.dalnobex.event.dao.api.ApiDownloadService
import com.dalnobex.event.dao.api.ApiService
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.model.session.LectureSpeaker
import com.dalnobex.event.dao.model.session.SessionSpeaker
import com.dalnobex.event.dao.model.speaker.SpeakerData
import com.dalnobex.event.dao.model.speaker.SpeakerDetail
import com.dalnobex.event.dao.preferences.EditionPreferences
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.master.model.CountryResponse
import com.dalnobex.event.utils.ServiceValidationUtil

import java.net.HttpURLConnection

import retrofit2.Call
import retrofit2.Response

class SpeakerDownload : ApiDownloadService {

    constructor() : super()

    constructor(dataManager: IDataManager) : super(dataManager)

    @Throws(WebServiceException::class)
    override fun downloadData() {
        try {
            // Local rows are scoped by activeAppEditionId, while the request sends the edition
            // preferences' editionId; the two values are kept separate.
            val appEditionId: Int = appPreferences.activeAppEditionId
            val editionPreferences: EditionPreferences = appPreferences.editionPreferences
            val eventId: Int = editionPreferences.eventId
            val activeEditionId: Int = editionPreferences.editionId
            val token = editionPreferences.token

            val parameterMap: HashMap<String, String> = HashMap()
            parameterMap.put("event", eventId.toString())
            parameterMap.put("edition", activeEditionId.toString())
            parameterMap.put("token", token)

            val service: ApiService = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)
            val downloadResource: Call<SpeakerData> = service.getSpeakerData(parameterMap)

            // execute() blocks on the calling thread, so on Android downloadData must not run on
            // the main thread. The response is validated before its body is read.
            val response: Response<SpeakerData> = downloadResource.execute()
            ServiceValidationUtil.validateDownloadResponse(response, "Failed to download speakers")

            val speakerData: SpeakerData? = response.body()
            // A null body or null data becomes an empty list. saveSpeakerDetail then deletes every
            // speaker, lecture_speaker and session_speaker row of this app edition.
            val speakerDetailList: List<SpeakerDetail> = speakerData?.data ?: listOf()
            this.saveSpeakerDetail(appEditionId, speakerDetailList)

        } catch (e: Exception) {
            e.printStackTrace()
            // Every exception ends up here, including the "Failed to save" exceptions from
            // saveSpeakerDetail, and is converted with HTTP 500 as the default code. No
            // transaction wraps the save, so rows written before the failure stay in place.
            throw ServiceValidationUtil.validateDownloadException(e, "Failed to download speakers", HttpURLConnection.HTTP_INTERNAL_ERROR)
        }
    }

    /**
     * Each speaker with a positive id is upserted first, then each of its lecture links and
     * session links. The three id lists record what the server still has, and the deletes at the
     * end use them to remove everything else for this app edition.
     */
    private fun saveSpeakerDetail(appEditionId: Int, speakerDetailList: List<SpeakerDetail>) {
        val dataManager: IDataManager = this.dataManager
        val sqLiteDatabase: SQLiteDatabase = dataManager.getSQLiteDatabase()
        val storageUrl: String? = appPreferences.storageUrl

        val speakerList: MutableList<String> = ArrayList()
        val lectureSpeakerList: MutableList<String> = ArrayList()
        val sessionSpeakerList: MutableList<String> = ArrayList()

        var isExists: Boolean

        for (speakerDetail in speakerDetailList) {
            // A null or non-positive id skips the whole speaker, including its lecture and session
            // links.
            val spSpeakerId: Int = if (speakerDetail.id != null) speakerDetail.id!! else 0
            if (spSpeakerId <= 0) continue

            // Ids are kept as strings because they become the selection arguments of the final
            // delete.
            speakerList.add(spSpeakerId.toString())

            var contentValues: ContentValues = ContentValues()
            contentValues.put("sp_speaker_id", spSpeakerId)
            contentValues.put("sp_app_edition_id", appEditionId)
            contentValues.put("sp_salutation", speakerDetail.salutation)
            contentValues.put("sp_first_name", speakerDetail.speakerFirstName)
            contentValues.put("sp_middle_name", speakerDetail.speakerMiddleName)
            contentValues.put("sp_last_name", speakerDetail.speakerLastName)
            contentValues.put("sp_title", speakerDetail.speakerTitle)
            contentValues.put("sp_entity", speakerDetail.entity)
            contentValues.put("sp_bio", speakerDetail.speakerBio)
            contentValues.put("sp_email", speakerDetail.speakerEmail)
            contentValues.put("sp_img_url", ApiServiceUtil.validateUrl(storageUrl, speakerDetail.speakerImage))
            contentValues.put("sp_created_on", speakerDetail.speakerCreatedOn)

            // Country columns are set only when a country is present. On the update path, a
            // missing country leaves the stored country columns unchanged, because an update
            // writes only the keys that are present.
            val country: CountryResponse.Countries? = speakerDetail.country
            if (country != null) {
                contentValues.put("sp_country_id", country.countryId)
                contentValues.put("sp_country", country.country)
                contentValues.put("sp_country_flag_url", ApiServiceUtil.validateUrl(storageUrl, country.flagImage))
            }

            // The count decides between insert and update. Both ids are Ints, so interpolating
            // them into the SQL yields plain numbers.
            var sqlQuery: String = "SELECT COUNT(sp_speaker_id) FROM speaker " +
                    " WHERE sp_app_edition_id = $appEditionId AND sp_speaker_id = $spSpeakerId"
            isExists = DatabaseUtils.longForQuery(sqLiteDatabase, sqlQuery, null) > 0L
            var inserted: Long
            if (!isExists) {
                inserted = sqLiteDatabase.insertWithOnConflict("speaker", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)
            } else {
                val whereClause: String = "sp_app_edition_id = " + appEditionId + " AND sp_speaker_id = " + spSpeakerId
                inserted = sqLiteDatabase.updateWithOnConflict("speaker", contentValues, whereClause, null, SQLiteDatabase.CONFLICT_REPLACE).toLong()
            }
            // insertWithOnConflict returns -1 on failure, and updateWithOnConflict returns the
            // number of affected rows. Either way, a value of 0 or less aborts the whole save.
            if (inserted <= 0L) throw Exception("Failed to save - " + speakerDetail.fullName)

            // lecture speaker list.
            val lectureSpeakerList_: List<LectureSpeaker> = if (speakerDetail.speakerLectures != null) speakerDetail.speakerLectures!! else listOf()
            for (lectureSpeaker in lectureSpeakerList_) {
                // The link row is keyed by the pivot's lectureSpeakerId. A missing pivot or id
                // skips only that link.
                val ltLectureSpeakerId: Int = if (lectureSpeaker.getPivot() != null && lectureSpeaker.getPivot()!!.lectureSpeakerId != null) lectureSpeaker.getPivot()!!.lectureSpeakerId!! else 0
                if (ltLectureSpeakerId <= 0) continue

                lectureSpeakerList.add(ltLectureSpeakerId.toString())

                contentValues = ContentValues()
                contentValues.put("lt_sp_lecture_speaker_id", ltLectureSpeakerId)
                // This table uses app_edition_id rather than the sp_-prefixed column of the
                // speaker table. The where clauses below must use the same name.
                contentValues.put("app_edition_id", appEditionId)
                // The !! is safe here because the pivot was checked for null when the id was read.
                contentValues.put("lt_sp_speaker_id", lectureSpeaker.getPivot()!!.speakerId)
                contentValues.put("lt_sp_lecture_id", lectureSpeaker.getPivot()!!.lectureId)
                contentValues.put("lt_sp_speaker_role_id", lectureSpeaker.getPivot()!!.speakerRoleId)
                contentValues.put("lt_sp_speaker_role", lectureSpeaker.role)

                sqlQuery = "SELECT COUNT(lt_sp_lecture_speaker_id) FROM lecture_speaker " +
                        " WHERE app_edition_id = $appEditionId AND lt_sp_lecture_speaker_id = $ltLectureSpeakerId"
                isExists = DatabaseUtils.longForQuery(sqLiteDatabase, sqlQuery, null) > 0L
                if (!isExists) {
                    inserted = sqLiteDatabase.insertWithOnConflict("lecture_speaker", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)
                } else {
                    val whereClause: String = "app_edition_id = " + appEditionId + " AND lt_sp_lecture_speaker_id = " + ltLectureSpeakerId
                    inserted = sqLiteDatabase.updateWithOnConflict("lecture_speaker", contentValues, whereClause, null, SQLiteDatabase.CONFLICT_REPLACE).toLong()
                }
                if (inserted <= 0L) throw Exception("Failed to save - " + lectureSpeaker.name)
            }

            // sessionSpeakers
            val sessionSpeakerList_: List<SessionSpeaker> = if (speakerDetail.sessionSpeakers != null) speakerDetail.sessionSpeakers!! else listOf()
            for (sessionSpeaker in sessionSpeakerList_) {
                // Session links follow the same rules as lecture links, keyed by the pivot's id.
                val sessionSpeakerId: Int = if (sessionSpeaker.getPivot() != null && sessionSpeaker.getPivot()!!.id != null) sessionSpeaker.getPivot()!!.id!! else 0
                if (sessionSpeakerId <= 0) continue

                sessionSpeakerList.add(sessionSpeakerId.toString())

                contentValues = ContentValues()
                contentValues.put("session_speaker_id", sessionSpeakerId)
                contentValues.put("app_edition_id", appEditionId)
                contentValues.put("sp_se_speaker_id", sessionSpeaker.getPivot()!!.speakerId)
                contentValues.put("sp_se_session_id", sessionSpeaker.getPivot()!!.sessionId)
                contentValues.put("sp_se_speaker_role_id", sessionSpeaker.getPivot()!!.speakerRoleId)
                contentValues.put("sp_se_speaker_role", sessionSpeaker.role)

                sqlQuery = "SELECT COUNT(session_speaker_id) FROM session_speaker " +
                        " WHERE app_edition_id = $appEditionId AND session_speaker_id = $sessionSpeakerId"
                isExists = DatabaseUtils.longForQuery(sqLiteDatabase, sqlQuery, null) > 0L
                if (!isExists) {
                    inserted = sqLiteDatabase.insertWithOnConflict("session_speaker", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)
                } else {
                    val whereClause: String = "app_edition_id = " + appEditionId + " AND session_speaker_id = " + sessionSpeakerId
                    inserted = sqLiteDatabase.updateWithOnConflict("session_speaker", contentValues, whereClause, null, SQLiteDatabase.CONFLICT_REPLACE).toLong()
                }
                if (inserted <= 0L) throw Exception("Failed to save - " + sessionSpeaker.name)
            }
        }

        // delete existing speakers not avail in online.
        if (speakerList.size > 0) {
            // speakerListArray is bound as the selection arguments, so inArgument must hold one
            // placeholder per id. For example, ids 12 and 15 give arguments ["12","15"], and every
            // other speaker of this app edition is deleted.
            val speakerListArray: Array<String> = speakerList.toTypedArray()
            val inArgument: String? = prepareInArgument(speakerListArray)
            val whereClause: String = "sp_app_edition_id = $appEditionId AND sp_speaker_id NOT IN (" + inArgument + ")"
            sqLiteDatabase.delete("speaker", whereClause, speakerListArray)
        } else sqLiteDatabase.delete("speaker", "sp_app_edition_id = " + appEditionId, null)

        // delete lecture speakers not avail in online.
        if (lectureSpeakerList.size > 0) {
            // A lecture link absent from the download is deleted even when its speaker is kept. If
            // no lecture link came back at all, every lecture_speaker row of the edition is
            // removed.
            val lectureSpeakerListArray: Array<String> = lectureSpeakerList.toTypedArray()
            val inArgument: String? = prepareInArgument(lectureSpeakerListArray)
            val whereClause: String = "app_edition_id = $appEditionId AND lt_sp_lecture_speaker_id NOT IN (" + inArgument + ")"
            sqLiteDatabase.delete("lecture_speaker", whereClause, lectureSpeakerListArray)
        } else sqLiteDatabase.delete("lecture_speaker", "app_edition_id = " + appEditionId, null)

        // delete session speakers not avail in online.
        if (sessionSpeakerList.size > 0) {
            // Session links are pruned the same way, by session_speaker_id within this app
            // edition.
            val sessionSpeakerListArray: Array<String> = sessionSpeakerList.toTypedArray()
            val inArgument: String? = prepareInArgument(sessionSpeakerListArray)
            val whereClause: String = "app_edition_id = $appEditionId AND session_speaker_id NOT IN (" + inArgument + ")"
            sqLiteDatabase.delete("session_speaker", whereClause, sessionSpeakerListArray)
        } else sqLiteDatabase.delete("session_speaker", "app_edition_id = " + appEditionId, null)
    }

    companion object {
        private const val TAG: String = "SpeakerDownload"
    }
}
