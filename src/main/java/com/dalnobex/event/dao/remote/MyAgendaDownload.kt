/*
 * Keeps the local my_agenda table in step with the server for the active app edition, and sends
 * add or remove requests for single lectures. downloadData posts the edition token, event, edition
 * and registration IDs, then passes the body to saveAgendaDetail. saveAgendaDetail upserts each
 * returned lecture through prepareRegistrationLectureValues and saveAgenda, then deletes the rows
 * the server no longer lists. The public updateAgenda sends one status change and writes the
 * returned lecture through the same upsert path. Guest users are skipped on download and refused
 * on update.
 */
package com.dalnobex.event.dao.remote

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiDownloadService
import com.dalnobex.event.dao.api.ApiService
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.local.LoginDao
import com.dalnobex.event.dao.model.agenda.AgendaDetail
import com.dalnobex.event.dao.model.agenda.RegistrationLecture
import com.dalnobex.event.dao.model.agenda.UpdateAgendaRequest
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.utils.ServiceValidationUtil
import java.net.HttpURLConnection

class MyAgendaDownload :ApiDownloadService {

    constructor() : super() {}

    constructor(dataManager: IDataManager) : super(dataManager)

    override fun downloadData() {

        Log.d(TAG, "downloadData")

        try {
            val editionPreferences = this.appPreferences.editionPreferences

            // A guest returns before any request is made, so the local agenda rows stay as they
            // are.
            if (editionPreferences.isGuestUser) {
                return
            }
            val appEditionId = this.appPreferences.activeAppEditionId

            val postParams = HashMap<String, String>()
            postParams.put("token", editionPreferences.token)
            postParams.put("event", editionPreferences.eventId.toString())
            postParams.put("edition", editionPreferences.editionId.toString())
            // The registration ID is looked up by the active app edition ID.
            postParams.put("registration_id", LoginDao(dataManager).getRegistrationId(appEditionId).toString())

            val exhibitorsCall = ApiServiceUtil.getInstance().createInstance(ApiService::class.java).getMyAgendas(postParams)
            val response = exhibitorsCall.execute()

            // The response is validated before its body is read.
            ServiceValidationUtil.validateDownloadResponse(response, "Failed to download my agenda")

            val agendaDetail = response.body()

            // A missing body is thrown inside the try, so the catch below wraps it like any other
            // failure.
            if (agendaDetail == null) {
                throw NullPointerException("Agenda Details not found")
            }

            // Save all agenda
            saveAgendaDetail(appEditionId, agendaDetail)

        } catch (e: Exception) {
            e.printStackTrace()
            // Every exception in the try block lands here and is rethrown as the result of
            // validateDownloadException, with 500 passed as the status code. This includes the
            // "Failed to save" exception from saveAgenda.
            throw ServiceValidationUtil.validateDownloadException(e, "Failed to download my agenda", HttpURLConnection.HTTP_INTERNAL_ERROR)
        }

    }

    private fun saveAgendaDetail(appEditionId: Int, agendaDetail: AgendaDetail) {
        val dataManager: IDataManager = this.dataManager

        // Stores the database in the db field, which saveAgenda reads for its count, insert and
        // update calls.
        this.db = dataManager.getSQLiteDatabase()

        val idArrayList = mutableListOf<String>()

        val agendaList = agendaDetail.registrationItemLectures

        if (agendaList != null) {
            for (item in agendaList) {
                val id = item.id
                // Items with a null or non-positive ID are neither saved nor added to the
                // keep-list, so any existing row with that ID is removed by the delete below.
                if (id != null && id > 0) {
                    idArrayList.add(id.toString())
                    this.saveAgenda(appEditionId, this.prepareRegistrationLectureValues(appEditionId, item))
                }
            }
        }

        val agendaItemLectureList = agendaDetail.registrationLectures

        if (agendaItemLectureList != null) {
            // The second list feeds the same keep-list. An ID present in both lists is upserted
            // twice, and the second write updates the first.
            for (item1 in agendaItemLectureList) {
                val id = item1.id
                if (id != null && id > 0) {
                    idArrayList.add(id.toString())
                    this.saveAgenda(appEditionId, this.prepareRegistrationLectureValues(appEditionId, item1))
                }
            }
        }

        // Example: if IDs 5 and 9 arrive for edition 3, every edition-3 row whose ID is not 5 or 9
        // is deleted. The ID strings are passed as the bound arguments for the NOT IN list built
        // from them.
        if (idArrayList.size > 0) {
            val productCategoryIds = idArrayList.toTypedArray()
            val quartersIdArgs = this.prepareInArgument(productCategoryIds)
            this.db.delete("my_agenda", "app_edition_id = " + appEditionId + " AND ma_my_agenda_id NOT IN (" + quartersIdArgs + ")", productCategoryIds)
        } else {
            // With nothing valid received, all agenda rows of this edition are cleared.
            this.db.delete("my_agenda", "app_edition_id = " + appEditionId, null)
        }
    }

    private fun updateAgenda(appEditionId: Int, registrationLecture: RegistrationLecture) {
        val values = this.prepareRegistrationLectureValues(appEditionId, registrationLecture)
        this.saveAgenda(appEditionId, values)
    }

    /**
     * Upserts one row keyed by edition and ma_my_agenda_id. A count query picks insert or update.
     */
    private fun saveAgenda(appEditionId: Int, values: ContentValues) {
        var returnValue: Long
        val id = values.getAsInteger("ma_my_agenda_id")
        val recordCount = DatabaseUtils.longForQuery(this.db, "SELECT COUNT(ma_my_agenda_id) FROM my_agenda  WHERE app_edition_id = " + appEditionId + "  AND ma_my_agenda_id = " + id, null)
        if (recordCount <= 0) {
            returnValue = this.db.insertWithOnConflict("my_agenda", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        } else {
            returnValue = this.db.updateWithOnConflict("my_agenda", values, "app_edition_id = " + appEditionId + " AND ma_my_agenda_id = " + id, null, SQLiteDatabase.CONFLICT_REPLACE).toLong()
        }

        // An insert failure yields -1 and an update that matches no row yields 0. Both throw,
        // which aborts the rest of saveAgendaDetail.
        if (returnValue <= 0) {
            throw Exception("Failed to save - $id")
        }
    }

    fun updateAgenda(lectureId: Int, status: Int): RegistrationLecture {

        val failureMsg: String

        // Only status 1 gets the "add" message; every other value is treated as a removal.
        if (status == 1) {
            failureMsg = "Failed add into agenda"
        } else {
            failureMsg = "Failed remove from agenda"
        }

        val editionPreferences = this.appPreferences.editionPreferences

        // Guests are refused with a string-resource message instead of reaching the server.
        if (editionPreferences.isGuestUser) {
            val msg = dataManager.getStringRes(R.string.guest_agenda_prompt_msg)
            throw WebServiceException(msg, HttpURLConnection.HTTP_INTERNAL_ERROR)
        }

        val agendaRequest = UpdateAgendaRequest()

        agendaRequest.token = editionPreferences.token
        agendaRequest.editionId = editionPreferences.editionId
        agendaRequest.eventId = editionPreferences.eventId
        agendaRequest.lectureId = lectureId
        agendaRequest.registrationId = LoginDao(dataManager).getRegistrationId(editionPreferences.appEditionId)
        agendaRequest.status = status

        // Nothing here catches exceptions, so network, validation and save errors reach the caller
        // unwrapped.
        val updateAgendaCall = ApiServiceUtil.getInstance().createInstance(ApiService::class.java).updateAgenda(agendaRequest)
        val updateAgendaResponse = updateAgendaCall.execute()

        ServiceValidationUtil.validateDownloadResponse(updateAgendaResponse, failureMsg)

        val agendaResponse = updateAgendaResponse.body()

        var registrationLecture: RegistrationLecture? = null

        if (agendaResponse != null) {
            registrationLecture = agendaResponse.registrationLecture

            if (registrationLecture != null) {
                // The server's returned lecture, not the request, is what gets stored locally.
                this.updateAgenda(editionPreferences.appEditionId, registrationLecture)

                return registrationLecture
            }
        }

        // Reached when the body or its registrationLecture is null; reported with code 404.
        throw WebServiceException("Agenda detail not found", 404)
    }

    /**
     * Maps a lecture to my_agenda columns; app_edition_id comes from the argument, not from the
     * lecture.
     */
    private fun prepareRegistrationLectureValues(appEditionId: Int, registrationItemLecture: RegistrationLecture): ContentValues {

        val contentValues = ContentValues()

        contentValues.put("ma_my_agenda_id", registrationItemLecture.id)
        contentValues.put("ma_lecture_id", registrationItemLecture.lectureId)
        contentValues.put("app_edition_id", appEditionId)
        contentValues.put("ma_can_be_removed", registrationItemLecture.canBeRemoved)
        contentValues.put("ma_status", registrationItemLecture.status)
        contentValues.put("ma_created_at", registrationItemLecture.createdAt)
        contentValues.put("ma_updated_at", registrationItemLecture.updatedAt)

        return contentValues
    }

    companion object {

        private val TAG = "MyAgendaDownload"
    }
}
