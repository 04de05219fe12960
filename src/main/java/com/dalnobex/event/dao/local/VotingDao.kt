/*
 * Reads voting subjects, questions and options from local SQLite tables and submits votes to the
 * remote API. Each public method that takes a Handler runs its work on a new Thread and replies
 * with one Message. That message's Bundle carries SUCCESS, MESSAGE and optionally response_code,
 * and any result is placed in obj. getSubjects may sync from the server before reading the local
 * table. getSubject loads a subject, then its questions, then each question's options, with answer
 * counts and the device's own choices. Every thread shares the database and preferences taken from
 * the data manager at construction.
 */
package com.dalnobex.event.dao.local

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.util.Log

import com.dalnobex.event.dao.api.ApiDownloadManager
import com.dalnobex.event.dao.api.ApiService
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.model.voting.UpdateAnswerResponse
import com.dalnobex.event.dao.model.voting.VotingOption
import com.dalnobex.event.dao.model.voting.VotingQuestion
import com.dalnobex.event.dao.model.voting.VotingRequest
import com.dalnobex.event.dao.model.voting.VotingSubject
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.dao.remote.VotingDownload
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.utils.Constants
import com.dalnobex.event.utils.ServiceValidationUtil

class VotingDao(private val dataManager: IDataManager) {

    /**
     * Captured once here and used from every background thread this class starts.
     */
    private val db: SQLiteDatabase = dataManager.sqLiteDatabase
    private val appPreferences: AppPreferences = dataManager.appPreferenceManager

    fun getSubjects(appEditionId: Int, isRefresh: Boolean, handler: Handler) {
        object : Thread() {
            override fun run() {
                val uiMessage = handler.obtainMessage()
                val bundle = Bundle()
                uiMessage.data = bundle
                try {
                    val countQuery = ("SELECT COUNT(vs_id) FROM voting_subjects"
                            + " WHERE vs_app_edition_id = " + appEditionId)
                    val count = DatabaseUtils.longForQuery(db, countQuery, null).toInt()

                    if (dataManager.isNetworkConnected) {
                        // A sync runs only when online and either a refresh is requested or four
                        // or fewer subjects are cached; for example, a count of 3 syncs, while a
                        // count of 5 without refresh does not.
                        if (isRefresh || count <= 4) {
                            val downloadManager = ApiDownloadManager(dataManager)
                            downloadManager.syncData(arrayOf(VotingDownload::class.java))
                        }
                    }
                } catch (e: Exception) {
                    // Sync failures other than unauthorized fall through to the local read, so
                    // cached subjects are still returned; this MESSAGE stays in the bundle even if
                    // the read then succeeds.
                    bundle.putString("MESSAGE", e.message)
                    if (e is WebServiceException) {
                        bundle.putInt("response_code", e.statusCode)
                        // An unauthorized error sends the message at once, with no SUCCESS flag
                        // and no subjects.
                        if (e.isUnAuthorized) {
                            handler.sendMessage(uiMessage)
                            return
                        }
                    }
                }

                try {
                    val subjects = getVotingSubjects(appEditionId)
                    uiMessage.obj = subjects
                    bundle.putBoolean("SUCCESS", true)
                } catch (e: Exception) {
                    bundle.putString("MESSAGE", e.message)
                    if (e is WebServiceException) {
                        bundle.putInt("response_code", e.statusCode)
                    }
                }

                handler.sendMessage(uiMessage)
            }
        }.start()
    }

    private fun getVotingSubjects(appEditionId: Int): List<VotingSubject> {
        // Stays 0 when the user is not logged in or the lookup fails, and the category count below
        // then matches on 0.
        var regCategoryId = 0
        try {
            val editionPreferences = appPreferences.editionPreferences
            if (editionPreferences.isUserLoggedIn) {
                val loginDao = LoginDao(dataManager)
                regCategoryId = loginDao.getRegistrationCategoryId(appEditionId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val subjects = ArrayList<VotingSubject>()
        val query = ("SELECT * FROM voting_subjects "
                + " WHERE vs_app_edition_id = " + appEditionId
                + " ORDER BY vs_created_on COLLATE NOCASE DESC")

        val cursor = db.rawQuery(query, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val subject = VotingSubject().parseCursorDetail(cursor)
                // A null id becomes 0 for the count queries.
                val subjectId = subject.id ?: 0

                val availableForAll = subject.availableForAll
                // Only availableForAll == 0 leads to the category check. 1 sets available to true;
                // null or any other value sets available to false.
                if (availableForAll != null && availableForAll == 0) {
                    subject.isAvailable = getSubjectRegCategoryCount(appEditionId, subjectId, regCategoryId) > 0
                } else {
                    subject.isAvailable = availableForAll == 1
                }

                // Two extra count queries can run per subject row, one for the category check and
                // this one for questions.
                subject.isQuestionAvailable = getQuestionCount(appEditionId, subjectId) > 0
                subjects.add(subject)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return subjects
    }

    private fun getSubjectRegCategoryCount(appEditionId: Int, subjectId: Int, regCategoryId: Int): Int {
        val query = ("SELECT COUNT(src_id) FROM voting_reg_cat_id "
                + " WHERE src_app_edition_id = " + appEditionId
                + "  AND src_subject_id = " + subjectId
                + "  AND src_reg_cat_id = " + regCategoryId + " ")

        return DatabaseUtils.longForQuery(db, query, null).toInt()
    }

    fun getSubject(appEditionId: Int, subjectId: Int, handler: Handler) {
        object : Thread() {
            override fun run() {
                val uiMessage = handler.obtainMessage()
                val bundle = Bundle()
                uiMessage.data = bundle

                try {
                    val subject = getSubject(appEditionId, subjectId)
                    uiMessage.obj = subject
                    bundle.putBoolean("SUCCESS", true)

                } catch (e: Exception) {
                    bundle.putString("MESSAGE", e.message)
                    if (e is WebServiceException) {
                        bundle.putInt("response_code", e.statusCode)
                    }
                }

                handler.sendMessage(uiMessage)
            }
        }.start()
    }

    /**
     * The inner join returns no row for a subject without questions in the same edition, so such a
     * subject also raises "Subject not found".
     */
    private fun getSubject(appEditionId: Int, subjectId: Int): VotingSubject {
        val query =
            ("SELECT * FROM voting_subjects VS "
                    + " INNER JOIN voting_questions VQ "
                    + " ON VS.vs_id = VQ.vq_subject_id "
                    + " AND VS.vs_app_edition_id = VQ.vq_app_edition_id "
                    + " WHERE VS.vs_app_edition_id = " + appEditionId
                    + " AND VS.vs_id = " + subjectId)

        val cursor = db.rawQuery(query, null)
        // The finally block closes the cursor on both the found and the not-found path.
        try {
            if (!cursor.moveToFirst()) {
                throw NullPointerException("Subject not found")
            }

            val subject = VotingSubject().parseCursorDetail(cursor)
            subject.votingQuestions = getQuestions(appEditionId, subjectId)
            return subject
        } finally {
            cursor.close()
        }
    }

    private fun getQuestions(appEditionId: Int, subjectId: Int): List<VotingQuestion> {

        val questions = ArrayList<VotingQuestion>()
        val query =
            ("SELECT * FROM voting_questions "
                    + " WHERE vq_app_edition_id = " + appEditionId
                    + " AND vq_subject_id = " + subjectId
                    + "  ORDER BY vq_order COLLATE NOCASE ASC")
        val cursor = db.rawQuery(query, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val question = VotingQuestion().parseCursorDetail(cursor)
                // A null question id becomes 0 for the option lookup.
                question.votingOptions = getOptions(appEditionId, question.id ?: 0)
                questions.add(question)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return questions
    }

    private fun getQuestionCount(appEditionId: Int, subjectId: Int): Int {
        val query = ("SELECT COUNT(vq_id) FROM voting_questions "
                + " WHERE vq_app_edition_id = " + appEditionId
                + " AND vq_subject_id = " + subjectId + " ")

        return DatabaseUtils.longForQuery(db, query, null).toInt()
    }

    private fun getOptions(appEditionId: Int, questionId: Int): List<VotingOption> {
        val options = ArrayList<VotingOption>()
        // Percentage is the option's share of the question's answers; for example, vo_answer_count
        // 3 with vq_answer_count 12 gives 25.0. The left join keeps options without a local
        // answer, and GROUP BY vo_id yields one row per option.
        val query = ("SELECT *, "
                + " CAST((vo_answer_count * 100.0 / vq_answer_count) as decimal(5,2)) "
                + " AS percentage "
                + " FROM voting_options VO "
                + " INNER JOIN voting_questions VQ "
                + " ON VQ.vq_id = VO.vo_question_id "
                + " AND VQ.vq_app_edition_id = VO.vo_app_edition_id "
                + " LEFT JOIN voting_answers VA "
                + " ON VA.va_option_id = VO.vo_id "
                + " AND VA.va_app_edition_id = VO.vo_app_edition_id "
                + " WHERE VO.vo_app_edition_id = " + appEditionId
                + " AND VO.vo_question_id = " + questionId
                + "  GROUP BY VO.vo_id ORDER BY VO.vo_order COLLATE NOCASE ASC;")

        val cursor = db.rawQuery(query, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val option = VotingOption().parseCursorDetail(cursor)

                option.totalAnswerCount = cursor.getInt(cursor.getColumnIndex("vq_answer_count"))
                option.totalPercentage = cursor.getFloat(cursor.getColumnIndex("percentage"))
                // Marked checked only when a joined answer row points at this option.
                option.checked = (option.id != null
                        && option.id == cursor.getInt(cursor.getColumnIndex("va_option_id")))

                // This va_id is the answerId that updateAnswer later takes to withdraw a
                // multi-select answer.
                option.answerId = cursor.getInt(cursor.getColumnIndex("va_id"))

                options.add(option)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return options
    }

    /**
     * Changes only the local vs_access_enabled flag; no request is sent. The result is the number
     * of updated rows, so an unknown subjectId reports "Access failed".
     */
    fun updateAuthenticateCode(subjectId: Int, access: Boolean, handler: Handler) {
        object : Thread() {
            override fun run() {
                val uiMessage = handler.obtainMessage()
                val bundle = Bundle()
                uiMessage.data = bundle

                try {
                    val values = ContentValues()
                    values.put("vs_access_enabled", if (access) 1 else 0)

                    val result = db.update("voting_subjects",
                            values, "vs_id = $subjectId", null)

                    bundle.putBoolean("SUCCESS", result > 0)
                    bundle.putString("MESSAGE", if (result > 0) "Success" else "Access failed")

                } catch (e: Exception) {
                    bundle.putString("MESSAGE", e.message)
                    if (e is WebServiceException) {
                        bundle.putInt("response_code", e.statusCode)
                    }
                }

                handler.sendMessage(uiMessage)
            }
        }.start()
    }

    /**
     * Runs the blocking vote request off the caller's thread; the returned response is not
     * forwarded, only SUCCESS and MESSAGE.
     */
    fun updateAnswer(
        appEditionId: Int,
        subjectId: Int,
        questionId: Int,
        optionId: Int,
        answerId: Int?,
        multiSelect: Boolean,
        handler: Handler
    ) {
        object : Thread() {
            override fun run() {
                val uiMessage = handler.obtainMessage()
                val bundle = Bundle()
                uiMessage.data = bundle

                try {
                    updateAnswer(appEditionId, subjectId, questionId, optionId, answerId, multiSelect)
                    bundle.putBoolean("SUCCESS", true)
                    bundle.putString("MESSAGE", "Vote updated")

                } catch (e: Exception) {
                    bundle.putString("MESSAGE", e.message)
                    if (e is WebServiceException) {
                        bundle.putInt("response_code", e.statusCode)
                    }
                }

                handler.sendMessage(uiMessage)
            }
        }.start()
    }

    @Throws(Exception::class)
    fun updateAnswer(
        appEditionId: Int,
        subjectId: Int,
        questionId: Int,
        optionId: Int,
        answerId: Int?,
        multiSelect: Boolean
    ): UpdateAnswerResponse? {
        // Non-positive ids are rejected with code 405 before any network call.
        if (subjectId <= 0 || questionId <= 0 || optionId <= 0) {
            throw WebServiceException(Constants.ERROR_OCCURED, 405)
        }

        val editionPreferences = appPreferences.editionPreferences
        val request = VotingRequest()
        request.eventId = editionPreferences.eventId
        request.editionId = editionPreferences.editionId
        request.votingSubjectId = subjectId
        request.votingQuestionId = questionId
        request.votingOptionId = optionId
        // In multi-select mode, a positive answerId marks the request as withdrawing that existing
        // answer; the same condition below chooses between deleting and storing locally.
        if (multiSelect && answerId != null && answerId > 0) {
            request.answerId = answerId
        }
        request.deviceId = dataManager.appUniqueId

        val token = editionPreferences.token
        val apiService = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)
        // execute() is synchronous and blocks until the server responds, which is why the Handler
        // overload wraps this in a thread.
        val response = apiService.updateAnswer(token, request).execute()

        val responseCode = response.code()
        // A closed-subject response marks the subject closed locally and then always throws
        // "Voting Closed" with that code.
        if (responseCode == Constants.SUBJECT_CLOSED_STATUS) {
            updateClosedStatus(subjectId)
            throw WebServiceException("Voting Closed", responseCode)
        } else {
            // Every other code goes through the shared validation with "Selection Failed" as its
            // message.
            ServiceValidationUtil.validateDownloadResponse(response, "Selection Failed")
            val body = response.body()
            val updateAnswerData = body?.data
            if (multiSelect && answerId != null && answerId > 0) {
                // The withdrawn answer is removed from the local answers by its id.
                val result = VotingDownload(dataManager).deleteAnswer(answerId)
                Log.d("Delete", "####deleteAnswer = $result")
            } else {
                val votingDownload = VotingDownload(dataManager)
                // The answer returned by the server is stored locally; a missing body or data
                // makes the non-null assertion throw.
                votingDownload.updateAnswer(appEditionId, updateAnswerData!!)
            }
            return body
        }
    }

    private fun updateClosedStatus(subjectId: Int) {
        // Errors are swallowed so that the caller still throws "Voting Closed" even if the local
        // update fails.
        try {
            val values = ContentValues()
            values.put("vs_voting_status", "Closed")

            val result = db.update("voting_subjects",
                    values, "vs_id = $subjectId", null)

            Log.d("UPDATE", "####result = $result")

        } catch (e: Exception) {

        }
    }
}
