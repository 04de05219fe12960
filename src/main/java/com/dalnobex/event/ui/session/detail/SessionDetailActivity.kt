/*
 * Shows one session's details. It reads the session id, sort order and name from the launching
 * intent and builds two recycler lists, one for lectures and one for speakers. It asks a presenter
 * to fetch the session once the edition theme is applied, or on resume if no edition fetch is
 * running. The presenter answers through onBindSessionDetail and the two error-message setters,
 * which fill the header, the date/time card and both lists. A tap on a lecture's agenda icon
 * either asks a guest to log in or runs an UpdateAgendaTask to add or remove the lecture; other
 * taps open lecture or speaker detail screens.
 */
package com.dalnobex.event.ui.session.detail

import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalnobex.event.R
import com.dalnobex.event.custom.CardInfoView
import com.dalnobex.event.dao.model.agenda.RegistrationLecture
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.session.LectureDetail
import com.dalnobex.event.dao.model.session.SessionDetail
import com.dalnobex.event.dao.model.session.SessionSpeaker
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.TextViewClickMovement
import com.dalnobex.event.ui.agenda.UpdateAgendaTask
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.ui.session.lecture.detail.LectureDetailActivity
import com.dalnobex.event.ui.session.list.adapter.LectureListAdapter
import com.dalnobex.event.ui.speaker.detail.SpeakerDetailActivity
import com.dalnobex.event.utils.ControlUtil

class SessionDetailActivity : BaseActivity(), SessionDetailContract.View {

  /**
   * Created once in onCreate, attached to this view on every onResume and released in onDestroy.
   */
  private var presenter: SessionDetailContract.Presenter? = null
  /**
   * Stays 0 when the intent carries no extras, and is the id sent with every fetchSessionDetail
   * call.
   */
  private var sessionId: Int = 0
  private var sortBy: Int = 0
  private var sessionName: String? = null

  private lateinit var rvLecture: RecyclerView
  private lateinit var rvSpeaker: RecyclerView
  private lateinit var layoutHeader: ViewGroup
  private lateinit var layoutDateTime: ViewGroup
  private lateinit var layoutSpeaker: ViewGroup
  private lateinit var layoutLecture: ViewGroup
  private lateinit var imgIcCourse: ImageView
  private lateinit var textSessionMsg: TextView
  private lateinit var textSpeakerMsg: TextView

  var lectureListAdapter: LectureListAdapter? = null
  var seSpListAdapter: SessionSpeakerListAdapter? = null
  /**
   * Assigned only when an agenda update starts, so reading it before the first tap throws
   * UninitializedPropertyAccessException.
   */
  lateinit var agendaTask: AsyncTask<Int, Void, RegistrationLecture>

  /**
   * Handles lecture rows by the id of the view that was tapped: the agenda icon changes the
   * agenda, and any other view opens the lecture.
   */
  private val onItemLectureClickListener = object : OnRecyclerViewClickListener {
    override fun onItemViewClick(model: Any?, viewGroup: ViewGroup, view: View, position: Int) {

      if (model is LectureDetail) {
        val lectureId = model.id
        when (view.id) {
          com.dalnobex.aeedccairo122019.R.id.img_agenda -> {
            // Guests cannot change the agenda; Continue opens the login screen and Cancel only
            // closes the dialog.
            if (editionPreferences.isGuestUser) {
              val alertDialog = AlertDialog.Builder(this@SessionDetailActivity, R.style.AlertDialogTheme)
                .setTitle(R.string.confirmation)
                .setMessage(R.string.guest_agenda_prompt_msg)
                .setPositiveButton(R.string.str_continue, object : DialogInterface.OnClickListener {
                  override fun onClick(p0: DialogInterface, p1: Int) {
                    LoginActivity.navigate(this@SessionDetailActivity)
                  }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
              // Back press and outside touches are both disabled, so the dialog closes only
              // through one of its two buttons.
              alertDialog.setCancelable(false)
              alertDialog.setCanceledOnTouchOutside(false)
              alertDialog.show()
            } else {
              val registrationLecture = model.registrationLecture
              if (isNetworkConnected()) {
                // A status of 1 takes the removal path, which asks for confirmation and passes 0
                // to UpdateAgendaTask; any other status passes 1 at once, without a prompt.
                if (registrationLecture!!.status == 1) {
                  val alertDialog = AlertDialog.Builder(this@SessionDetailActivity, R.style.AlertDialogTheme_Remove)
                    .setTitle(R.string.confirmation)
                    .setMessage(R.string.update_agenda_confirmation)
                    .setPositiveButton(R.string.remove, object : DialogInterface.OnClickListener {
                      override fun onClick(dialogInterface: DialogInterface, i: Int) {
                        // The task receives the lecture, the tapped icon and the lecture list's
                        // adapter, and it is kept in agendaTask before it runs.
                        agendaTask = UpdateAgendaTask(
                          model, lectureId!!, 0, view as ImageView, this@SessionDetailActivity,
                          rvLecture.adapter as BaseRecyclerViewAdapter<*, *>
                        )

                        executeAsyncTask(agendaTask)
                      }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                  alertDialog.setCancelable(false)
                  alertDialog.setCanceledOnTouchOutside(false)
                  alertDialog.show()
                } else {
                  agendaTask = UpdateAgendaTask(
                    model, lectureId!!, 1, view as ImageView, this@SessionDetailActivity,
                    rvLecture.adapter as BaseRecyclerViewAdapter<*, *>
                  )

                  executeAsyncTask(agendaTask)
                }
              } else {
                // Without a connection, neither dialog is shown and no task starts.
                showToastMessage(R.string.no_internet)
              }
            }
          }
          else -> {
            // Lecture detail receives the id under "lt_id" and the name under "lt_name".
            val bundle = Bundle()
            bundle.putInt("lt_id", lectureId!!)
            bundle.putString("lt_name", model.name)
            navigateTo(LectureDetailActivity::class.java, bundle)
          }
        }
      }
    }
  }

  private val onItemSpeakerClickListener = object : OnRecyclerViewClickListener {
    override fun onItemViewClick(model: Any?, viewGroup: ViewGroup, view: View, pos: Int) {
      if (model is SessionSpeaker) {
        val intent = Intent(this@SessionDetailActivity, SpeakerDetailActivity::class.java)
        // Speaker detail receives the id of the speaker's nested detail under "speaker_id".
        intent.putExtra("speaker_id", model.getSpeakerDetail()!!.id)
        startActivity(intent)
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_session_detail)

    rvLecture = findViewById(R.id.rv_lecture)
    rvSpeaker = findViewById(R.id.rv_speaker)
    layoutHeader = findViewById(R.id.layout_header)
    layoutDateTime = findViewById(R.id.layout_date_time_container)
    layoutSpeaker = findViewById(R.id.layout_speaker)
    layoutLecture = findViewById(R.id.layout_lecture)
    imgIcCourse = findViewById(R.id.img_ic_course)
    textSessionMsg = findViewById(R.id.text_se_error_msg)
    textSpeakerMsg = findViewById(R.id.text_sp_error_msg)

    var bundle: Bundle? = intent.extras

    // Without extras, sessionId and sortBy stay 0 and sessionName stays null.
    if (bundle != null) {
      sessionId = bundle.getInt("session_id")
      sortBy = bundle.getInt("sort_by")
      sessionName = bundle.getString(SESSION_NAME)
    }

    ControlUtil.getInstance().setUpLinearRecyclerView(rvLecture, 1, false, true)
    lectureListAdapter = LectureListAdapter(this, onItemLectureClickListener)
    // The sort order from the intent goes to the lecture adapter before it is attached.
    lectureListAdapter?.setSortBy(sortBy)
    rvLecture.adapter = lectureListAdapter

    ControlUtil.getInstance().setUpLinearRecyclerView(rvSpeaker, 1, false, false)
    seSpListAdapter = SessionSpeakerListAdapter(this, onItemSpeakerClickListener)
    rvSpeaker.adapter = seSpListAdapter

    setUpToolbar(findViewById(R.id.toolbar))

    val sessionTextView = findViewById<AppCompatTextView>(R.id.text_session_name)
    // Shows the name passed in the intent right away; onBindSessionDetail later overwrites it with
    // the fetched name.
    sessionTextView.text = sessionName

    // The null check keeps an existing presenter if onCreate runs again on the same instance.
    if (presenter == null) {
      presenter = SessionDetailPresenter(this)
    }

    // onApplyTheme below issues the first session fetch after the colours are set, and onResume
    // skips its own fetch while fetchingEditionDetail is true, so one request goes out instead of
    // two.
    getAppEditionDetail()
  }

  override fun onApplyTheme(appEdition: AppEdition) {
    super.onApplyTheme(appEdition)
    // Both adapters get the edition's primary colour before any session data is bound.
    lectureListAdapter?.setPrimaryColor(mPrimaryColor)
    seSpListAdapter?.setPrimaryColor(mPrimaryColor)
    // Lollipop and later tint the course icon with imageTintList; older versions apply a SRC_ATOP
    // colour filter in the same primary colour.
    imgIcCourse.post {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        imgIcCourse.imageTintList = ColorStateList.valueOf(mPrimaryColor)
      else
        imgIcCourse.setColorFilter(PorterDuffColorFilter(mPrimaryColor, PorterDuff.Mode.SRC_ATOP))
    }

    // Fetching here means the data is bound after mPrimaryColor is set, and the date card's icon
    // colour depends on that value.
    presenter?.fetchSessionDetail(sessionId)
  }

  override fun onResume() {
    super.onResume()
    // Re-attaches the view on every resume, which pairs with onViewDestroy in onDestroy.
    presenter?.onViewAttached(this)
    if (!fetchingEditionDetail) {
      presenter?.fetchSessionDetail(sessionId)
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    presenter?.onViewDestroy()
  }

  /**
   * From Lollipop on, the task runs on THREAD_POOL_EXECUTOR with a single null Int parameter;
   * earlier versions call execute() with no parameters on AsyncTask's default executor.
   */
  internal fun executeAsyncTask(asyncTask: AsyncTask<Int, Void, RegistrationLecture>) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOfNulls<Int>(1))
    } else {
      asyncTask.execute()
    }
  }

  override fun progressBarVisibility(visibility: Boolean) {

  }

  /**
   * Each section is filled inside a runnable posted to its own container and is made visible only
   * after its views are set.
   */
  override fun onBindSessionDetail(sessionDetail: SessionDetail) {
    layoutHeader.post {
      val sessionTextView = findViewById<AppCompatTextView>(R.id.text_session_name)
      sessionTextView.text = sessionDetail.name

      val textView = findViewById<AppCompatTextView>(R.id.text_description)
      textView.text = sessionDetail.description
      textView.movementMethod = TextViewClickMovement(this@SessionDetailActivity, null)

      var course = sessionDetail.itemDetail

      // A missing item detail or an empty name hides text_course; otherwise it shows the name.
      val text: String? = if (course != null) course.name else null
      val v = findViewById<AppCompatTextView>(R.id.text_course)
      v.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
      v.text = text

      layoutHeader.visibility = View.VISIBLE
    }

    layoutDateTime.post {
      val durationView = layoutDateTime.findViewById<CardInfoView>(com.dalnobex.aeedccairo122019.R.id.layout_date_time)
      durationView.setIconColor(mPrimaryColor)
      // With start date A, end date B, start time X and end time Y: a same-day session shows "A"
      // as the title, otherwise "A - B"; the subtitle is always "X - Y".
      val duration = if (sessionDetail.isSameDate())
        String.format("%s", sessionDetail.startUIDate)
      else
        String.format("%s - %s", sessionDetail.startUIDate, sessionDetail.endUIDate)
      durationView.setTitle(duration)
      val time = String.format("%s - %s", sessionDetail.startUITime, sessionDetail.endUITime)
      durationView.setSubTitle(time)

      layoutDateTime.visibility = View.VISIBLE
    }

    layoutSpeaker.post {
      val speakers = sessionDetail.speakers
      // The section is hidden when the list is null or empty; in the null case the adapter still
      // receives an empty list.
      val show = speakers != null && speakers.isNotEmpty()
      seSpListAdapter?.addItems(speakers ?: emptyList())
      layoutSpeaker.visibility = if (show) View.VISIBLE else View.GONE
    }

    layoutLecture.post {
      val lectures = sessionDetail.lectures
      val show = lectures != null && lectures.isNotEmpty()
      // Lectures follow the same rule as speakers: a null list becomes an empty one, and the
      // section is hidden unless it has items.
      lectureListAdapter?.addItems(lectures ?: emptyList())
      layoutLecture.visibility = if (show) View.VISIBLE else View.GONE
    }
  }

  override fun setSpeakerListErrorMsg(msg: String?) {
    // A null or empty message makes the view INVISIBLE, so it keeps its space, unlike the GONE
    // used for the sections.
    textSpeakerMsg.visibility = if (TextUtils.isEmpty(msg)) View.INVISIBLE else View.VISIBLE
    textSpeakerMsg.text = msg
  }

  override fun setSessionListErrorMsg(msg: String?) {
    // Same rule as the speaker message: a null or empty text leaves the view INVISIBLE.
    textSessionMsg.visibility = if (TextUtils.isEmpty(msg)) View.INVISIBLE else View.VISIBLE
    textSessionMsg.text = msg
  }

  companion object {
    /**
     * Key of the intent extra that onCreate reads to show the session name before the fetch
     * completes.
     */
    const val SESSION_NAME = "session_name"
  }
}
