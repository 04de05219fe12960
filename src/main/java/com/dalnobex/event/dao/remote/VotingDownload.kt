/*
 * Fetches the voting data of the edition held in preferences and mirrors it into the local voting
 * tables inside one transaction, so a failure part way keeps the previous rows. Subjects are
 * updated in place or inserted, questions and options are replaced, category links and answers are
 * rebuilt, and rows of the edition missing from the response are deleted at the end. Any error
 * from the request or the save is rethrown as the result of validateDownloadException.
 * updateAnswer and deleteAnswer later change single answers.
 */
package com.dalnobex.event.dao.remote

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

import com.dalnobex.event.dao.api.ApiDownloadService
import com.dalnobex.event.dao.api.ApiService
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.model.voting.VotingAnswer
import com.dalnobex.event.dao.model.voting.VotingResponse
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.utils.QueryUtil
import com.dalnobex.event.utils.ServiceValidationUtil

import java.net.HttpURLConnection

/**
 * Downloads the voting subjects of the active edition with their registration categories,
 * questions, options and the user's answers into the voting tables, and keeps the answers there.
 */
class VotingDownload : ApiDownloadService {

    constructor() : super()
    constructor(dataManager: IDataManager) : super(dataManager)

    @Throws(WebServiceException::class)
    override fun downloadData() {
        try {
            val editionPreferences = appPreferences.editionPreferences
            // The elvis keeps every value of the query map a non-null String.
            val query = hashMapOf(
                    QueryUtil.EVENT to editionPreferences.eventId.toString(),
                    QueryUtil.EDITION to editionPreferences.editionId.toString(),
                    QueryUtil.TOKEN to editionPreferences.token,
                    QueryUtil.DEVICE_ID to (dataManager.appUniqueId ?: ""))
            val response = ApiServiceUtil.getInstance().createInstance(ApiService::class.java).getSubjects(query).execute()
            ServiceValidationUtil.validateDownloadResponse(response, "Failed to download voting")
            // A null body is saved as a default VotingResponse, so saveVoting never receives null.
            saveVoting(appPreferences.activeAppEditionId, response.body() ?: VotingResponse())
        } catch (e: Exception) {
            throw ServiceValidationUtil.validateDownloadException(e, "Failed to download voting", HttpURLConnection.HTTP_INTERNAL_ERROR)
        }
    }

    /**
     * Every write happens in one transaction. setTransactionSuccessful is reached only after the
     * last insert, so any exception lets endTransaction roll back all of it.
     */
    private fun saveVoting(appEditionId: Int, data: VotingResponse) {
        val storageUrl = appPreferences.storageUrl
        val edition = appEditionId.toString()
        // Ids seen in the response, kept as strings because deleteOthers binds them as query
        // arguments.
        val subjectIds = ArrayList<String>()
        val questionIds = ArrayList<String>()
        val optionIds = ArrayList<String>()
        db.beginTransaction()
        try {
            // Category links have no update path, so the edition's links are cleared here and
            // rebuilt from the response.
            db.delete("voting_reg_cat_id", "src_app_edition_id = ?", arrayOf(edition))
            for (subject in data.votingSubjects ?: emptyList()) {
                // A subject without an id is skipped together with its categories and questions.
                val subjectId = subject.id ?: continue
                subjectIds.add(subjectId.toString())
                val values = ContentValues().apply {
                    put("vs_id", subjectId)
                    put("vs_app_edition_id", appEditionId)
                    put("vs_name", subject.name)
                    put("vs_description", subject.description)
                    put("vs_show_on_login", subject.showOnLogin)
                    put("vs_available_for_all", subject.availableForAll)
                    put("vs_access_code", subject.accessCode)
                    put("vs_image_url", ApiServiceUtil.validateUrl(storageUrl, subject.image))
                    put("vs_voting_status", subject.votingStatus)
                    put("vs_visible", subject.visible)
                    put("vs_created_on", subject.createdOn)
                    put("vs_updated_on", subject.updatedOn)
                }
                // vs_access_enabled is local (set by an accepted access code) and survives the update
                if (db.update("voting_subjects", values, "vs_id = ?", arrayOf(subjectId.toString())) == 0)
                    // Subjects are not written with CONFLICT_REPLACE as questions and options are:
                    // a replace deletes the old row, which would reset every column missing from
                    // values.
                    db.insertOrThrow("voting_subjects", null, values)

                for (category in subject.categories ?: emptyList()) {
                    // insertOrThrow makes a failed link insert abort the save and roll back the
                    // transaction.
                    db.insertOrThrow("voting_reg_cat_id", null, ContentValues().apply {
                        put("src_app_edition_id", appEditionId)
                        put("src_subject_id", subjectId)
                        put("src_reg_cat_id", category.registrationCategoryId)
                    })
                }

                for (question in subject.votingQuestions ?: emptyList()) {
                    val questionId = question.id ?: continue
                    questionIds.add(questionId.toString())
                    // CONFLICT_REPLACE overwrites a question stored under the same key, so
                    // repeated downloads do not duplicate it.
                    db.insertWithOnConflict("voting_questions", null, ContentValues().apply {
                        put("vq_id", questionId)
                        put("vq_subject_id", subjectId)
                        put("vq_app_edition_id", appEditionId)
                        put("vq_name", question.name)
                        put("vq_image", ApiServiceUtil.validateUrl(storageUrl, question.image))
                        put("vq_multiselect", question.multiselect)
                        put("vq_order", question.questionOrder)
                        put("vq_answer_count", question.answersCount)
                        put("vq_visible", question.visible)
                        put("vq_created_on", question.createdOn)
                        put("vq_updated_on", question.updatedOn)
                    }, SQLiteDatabase.CONFLICT_REPLACE)

                    for (option in question.votingOptions ?: emptyList()) {
                        val optionId = option.id ?: continue
                        optionIds.add(optionId.toString())
                        db.insertWithOnConflict("voting_options", null, ContentValues().apply {
                            put("vo_id", optionId)
                            put("vo_subject_id", subjectId)
                            put("vo_question_id", questionId)
                            put("vo_app_edition_id", appEditionId)
                            put("vo_name", option.name)
                            put("vo_order", option.optionOrder)
                            put("vo_answer_count", option.answerCount)
                            put("vo_created_on", option.createdOn)
                            put("vo_updated_on", option.updatedOn)
                        }, SQLiteDatabase.CONFLICT_REPLACE)
                    }
                }
            }
            // Runs only after every upsert, once the id lists are complete. Rows of this edition
            // whose ids did not come back are deleted, and rows of other editions are left alone.
            deleteOthers("voting_subjects", "vs", edition, subjectIds)
            deleteOthers("voting_questions", "vq", edition, questionIds)
            deleteOthers("voting_options", "vo", edition, optionIds)

            // Answers are replaced wholesale: every stored answer of the edition is deleted, then
            // myAnswers is inserted, so a null myAnswers leaves the edition with none.
            db.delete("voting_answers", "va_app_edition_id = ?", arrayOf(edition))
            data.myAnswers?.forEach { db.insertOrThrow("voting_answers", null, answerValues(appEditionId, it)) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Builds one placeholder per id after the edition's. For example, edition 7 and ids [3, 5]
     * give "vo_app_edition_id = ? AND vo_id NOT IN (?,?)" with args [7, 3, 5]. An empty list gives
     * NOT IN (), which SQLite accepts and which matches every row of the edition.
     */
    private fun deleteOthers(table: String, prefix: String, edition: String, ids: List<String>) {
        val args = arrayOf(edition) + ids
        db.delete(table, "${prefix}_app_edition_id = ? AND ${prefix}_id NOT IN (${ids.joinToString(",") { "?" }})", args)
    }

    /**
     * Shared by the download and updateAnswer, so both write the same columns. The edition comes
     * from the argument, not from the answer.
     */
    private fun answerValues(appEditionId: Int, answer: VotingAnswer) = ContentValues().apply {
        put("va_id", answer.id)
        put("va_subject_id", answer.subjectId)
        put("va_question_id", answer.questionId)
        put("va_option_id", answer.optionId)
        put("va_app_edition_id", appEditionId)
        put("va_registration_id", answer.registrationId)
        put("va_device_id", answer.deviceId)
        put("va_created_on", answer.createdOn)
        put("va_updated_on", answer.updatedOn)
    }

    /**
     * A null questionId is looked up as 0. When the question is not stored as multiselect, or is
     * not stored at all, every stored answer to it is deleted first, so the new one stands alone.
     * For a multiselect question answers accumulate, and CONFLICT_REPLACE overwrites one under the
     * same key. Returns the new row id, or -1 when the insert fails.
     */
    fun updateAnswer(appEditionId: Int, answer: VotingAnswer): Long {
        val question = arrayOf((answer.questionId ?: 0).toString())
        if (DatabaseUtils.longForQuery(db, "SELECT COUNT(vq_id) FROM voting_questions WHERE vq_id = ? AND vq_multiselect = 1", question) == 0L)
            db.delete("voting_answers", "va_question_id = ?", question)
        return db.insertWithOnConflict("voting_answers", null, answerValues(appEditionId, answer), SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Returns the number of rows deleted, 0 when no answer has that id.
     */
    fun deleteAnswer(answerId: Int): Int = db.delete("voting_answers", "va_id = ?", arrayOf(answerId.toString()))
}
