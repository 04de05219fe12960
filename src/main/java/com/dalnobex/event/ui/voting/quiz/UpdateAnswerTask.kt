/*
 * Saves one checkbox answer change off the main thread and reconciles the checkbox and list with
 * the server's reply. The checkbox state is read once at construction: when unchecked the option's
 * stored answerId is sent, when checked null is sent. doInBackground returns either the response
 * or the caught exception, and onPostExecute branches on that type, doing nothing if the checkbox
 * has been collected.
 */
package com.dalnobex.event.ui.voting.quiz

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.support.v7.widget.AppCompatCheckBox
import android.widget.CheckBox

import com.dalnobex.event.dao.local.VotingDao
import com.dalnobex.event.dao.model.voting.UpdateAnswerResponse
import com.dalnobex.event.dao.model.voting.VotingOption
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter

import java.lang.ref.WeakReference
import java.net.HttpURLConnection

@SuppressLint("StaticFieldLeak")
class UpdateAnswerTask(private val appEditionId: Int,
                       private val votingOption: VotingOption,
                       checkBox: AppCompatCheckBox,
                       dataManager: IDataManager,
                       private val callback : QuizContract.VotingAnswerCallback,
                       private val recyclerViewAdapter: BaseRecyclerViewAdapter<*, *>) : AsyncTask<Int, Void, Any>() {

    private val votingDao: VotingDao = VotingDao(dataManager)

    /**
     * Captured before execution so the background send and the result handling agree on the
     * intended state even if the box changes meanwhile.
     */
    private val checked: Boolean = checkBox.isChecked
    /**
     * Held weakly so the task does not keep the view alive; a cleared reference skips all result
     * handling.
     */
    private val checkBoxWeakReference: WeakReference<CheckBox> = WeakReference(checkBox)

    override fun doInBackground(vararg params: Int?): Any? {
        return try {
            val remoteAnswerId = if (!checked) votingOption.answerId else null
            votingDao.updateAnswer(appEditionId, votingOption.subjectId ?: 0, votingOption.questionId ?: 0, votingOption.id ?: 0, remoteAnswerId, true)
        } catch (e: Exception) {
            e.printStackTrace()
            // The exception is returned as the result so that onPostExecute can branch on its
            // type. Exceptions other than web service ones revert the checkbox.
            e
        }
    }

    override fun onPostExecute(obj: Any?) {
        super.onPostExecute(obj)
        val checkBox = checkBoxWeakReference.get()
        if (checkBox != null) {
            when (obj) {
                is UpdateAnswerResponse -> {
                    val data = obj.data
                    if (data != null)
                        // A reply carrying data updates the option's answerId, which a later
                        // unchecked send passes along; the checked flag is set either way.
                        votingOption.answerId = data.id
                    votingOption.checked = checked
                    recyclerViewAdapter.notifyDataSetChanged()
                }
                is WebServiceException -> {
                    // A 405 leaves the checkbox as it is and takes the closed-subject path; any
                    // other status reverts the box and reports the message.
                    if(obj.statusCode != HttpURLConnection.HTTP_BAD_METHOD) {
                        fallbackAnswer(checkBox)
                        callback.answerNotUpdated(obj.message, obj.statusCode)
                        recyclerViewAdapter.notifyDataSetChanged()
                    } else {
                        callback.subjectClosed(obj.message)
                    }
                }
                is Exception -> {
                    fallbackAnswer(checkBox)
                    recyclerViewAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Reverts to the state before the user's tap, the opposite of the captured value.
     */
    private fun fallbackAnswer(checkBox: CheckBox?) {
        checkBox?.isChecked = !checked
    }

}
