/*
 * Shows one speaker's profile: the speaker id comes from the launching intent, onCreate binds the
 * views and two list adapters, and the speaker fetch is issued from onApplyTheme after the
 * adapters get their colours, so loading waits on the base class calling that theme hook. The
 * presenter answers through the View callbacks, which fill the header, the expandable bio and the
 * session and lecture lists. Row taps come back to onItemViewClick. There they open a session or
 * lecture detail screen, prompt guests to log in, or add or remove a lecture from the agenda
 * through UpdateAgendaTask.
 */
package com.dalnobex.event.ui.speaker.detail

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.transition.Slide
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalnobex.event.R
import com.dalnobex.event.custom.ExpandableTextView
import com.dalnobex.event.dao.model.agenda.RegistrationLecture
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.session.LectureSpeaker
import com.dalnobex.event.dao.model.session.SessionSpeaker
import com.dalnobex.event.dao.model.speaker.SpeakerDetail
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.TextViewClickMovement
import com.dalnobex.event.ui.agenda.UpdateAgendaTask
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.ui.session.detail.SessionDetailActivity
import com.dalnobex.event.ui.session.lecture.detail.LectureDetailActivity
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.DimensionUtil
import com.dalnobex.event.utils.GlideBlurTransformation

/**
 * Acts as the presenter's view and as the row click listener for both lists, so one click handler
 * has to tell session rows from lecture rows by type.
 */
class SpeakerDetailActivity : BaseActivity(),
        SpeakerDetailContract.View,
        OnRecyclerViewClickListener  {
    private lateinit var textName: AppCompatTextView
    private lateinit var imgCoverBg: ImageView
    private lateinit var imgSpeaker: ImageView
    private lateinit var layoutTitle: ViewGroup
    private lateinit var layoutEntity: ViewGroup
    private lateinit var layoutCountry: ViewGroup
    private lateinit var textDescription: ExpandableTextView
    private lateinit var textShowMore: AppCompatTextView
    private lateinit var rvSessions: RecyclerView
    private lateinit var rvLecture: RecyclerView
    private lateinit var textSessionCaption: TextView

    private lateinit var textSessionMsg: TextView
    private lateinit var textLtErrorMsg: TextView

    private lateinit var layoutSession: ViewGroup
    private lateinit var layoutLecture: ViewGroup
    /**
     * Stays 0 when the intent has no extras at all, and becomes -1 when extras exist but lack the
     * SPEAKER_ID key.
     */
    private var speakerId: Int = 0

    /**
     * Collapsed line limit of the bio, read before the text is set and compared with the laid-out
     * line count in the pre-draw check.
     */
    private var maxLines: Int = 0
    private var presenter: SpeakerDetailContract.Presenter? = null

    private var spSeAdapter: SpeakerSessionListAdapter? = null
    private var spLtAdapter: SpeakerLectureListAdapter? = null
    /**
     * Assigned only when an agenda icon is tapped, and replaced by a new task on every such tap.
     */
    private lateinit var agendaTask: AsyncTask<Int?, Void, RegistrationLecture>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speaker_detail)
        val lightMode = statusBarLightMode(this, false)
        Log.i(TAG, "####statusBarLightMode = $lightMode")
        setUpToolbar(findViewById(R.id.toolbar))
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // Pushes the toolbar down by the status bar height so it is not drawn under the status
        // bar.
        setUpToolbarMarginTop(toolbar)

        val args = intent
        val extras = args.extras
        if (extras != null) {
            speakerId = extras.getInt(SPEAKER_ID, -1)
        }
        textName = findViewById(R.id.text_name)
        imgCoverBg = findViewById(R.id.img_cover_bg)
        imgSpeaker = findViewById(R.id.img_speaker)
        rvSessions = findViewById(R.id.rv_sessions)
        rvLecture = findViewById(R.id.rv_lecture)
        layoutTitle = findViewById(R.id.layout_title)
        layoutEntity = findViewById(R.id.layout_entity)
        layoutCountry = findViewById(R.id.layout_country)

        textDescription = findViewById(R.id.text_description)
        textShowMore = findViewById(R.id.text_show_more)
        textShowMore.setOnClickListener { onClickShowMore() }

        textSessionCaption = findViewById(R.id.text_session_caption)
        textSessionMsg = findViewById(R.id.text_error_msg)
        textLtErrorMsg = findViewById(R.id.text_lt_error_msg)

        layoutLecture = findViewById(R.id.layout_lecture)
        layoutSession = findViewById(R.id.layout_sessions)

        ControlUtil.getInstance().setUpLinearRecyclerView(rvSessions, false)
        // The activity is passed in twice, and its onItemViewClick handles both SessionSpeaker and
        // LectureSpeaker rows.
        spSeAdapter = SpeakerSessionListAdapter(this, this)
        rvSessions.setAdapter(spSeAdapter)

        ControlUtil.getInstance().setUpLinearRecyclerView(rvLecture, false)
        spLtAdapter = SpeakerLectureListAdapter(this, this)
        rvLecture.setAdapter(spLtAdapter)

        // The presenter is created only once, so a later onCreate on this same instance keeps the
        // existing presenter.
        if (presenter == null) {
            presenter = SpeakerDetailPresenter(this)
        }
        getAppEditionDetail()
    }

    public override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        // Colours are pushed to both adapters before the fetch below, so rows bound from the
        // response use the edition's primary and action colours.
        textShowMore.setTextColor(mPrimaryColor)
        spSeAdapter?.setPrimaryColor(mPrimaryColor)
        spSeAdapter?.setActionColor(mAppEdition.actionColorInt)
        spLtAdapter?.setPrimaryColor(mPrimaryColor)
        spLtAdapter?.setActionColor(mAppEdition.actionColorInt)

        // Each call of this theme hook issues a fresh fetch for the current speakerId.
        presenter?.fetchSpeakerDetail(speakerId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the presenter drop its work once the view is gone, so later callbacks do not reach
        // destroyed views.
        presenter?.onViewDestroy()
    }

    /**
     * On API 21 and later, sets the status bar height as the top margin, for example 24 px gives a
     * toolbar starting 24 px down. This works only for RelativeLayout or ConstraintLayout parents.
     * Other parents and older versions leave the layout unchanged.
     */
    private fun setUpToolbarMarginTop(toolbar: Toolbar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val lp = toolbar.getLayoutParams()
            if (lp is RelativeLayout.LayoutParams) {
                val statusBarHeight = DimensionUtil.getStatusBarHeight(this)
                lp.setMargins(0, statusBarHeight, 0, 0)
                toolbar.setLayoutParams(lp)
            } else if (lp is ConstraintLayout.LayoutParams) {
                val statusBarHeight = DimensionUtil.getStatusBarHeight(this)
                lp.setMargins(0, statusBarHeight, 0, 0)
                toolbar.setLayoutParams(lp)
            }
            System.out.println("layoutParams = " + lp)
        }
    }

    /**
     * Switches the bio between expanded and collapsed and swaps the label, so the label always
     * names the next action.
     */
    private fun onClickShowMore() {
        if (textDescription.isExpanded()) {
            textDescription.collapse()
            textShowMore.setText(R.string.show_more)
        } else {
            textDescription.expand()
            textShowMore.setText(R.string.show_less)
        }
    }

    /**
     * The same image URL is loaded twice: as is into the avatar, and centre-cropped and blurred
     * into the cover background. Both show the placeholder until the load finishes.
     */
    override fun onBindSpeakerDetail(speakerDetail: SpeakerDetail) {
        Glide.with(this)
                .asBitmap()
                .load(speakerDetail.speakerImage)
                .apply(RequestOptions().placeholder(R.drawable.speakers_place_holder))
                .into(imgSpeaker)
            Glide.with(this)
                    .asBitmap()
                    .load(speakerDetail.speakerImage)
                    .apply(RequestOptions().centerCrop().placeholder(R.drawable.speakers_place_holder).transform(GlideBlurTransformation()))
                    .into(imgCoverBg)
        textName.text = speakerDetail.fullNameWithSalutation

        // Each optional row is hidden when its text is null or empty. TextUtils.isEmpty is true
        // for both cases, so a missing title leaves no blank gap.
        val title = speakerDetail.speakerTitle
        layoutTitle.findViewById<AppCompatTextView>(R.id.text_title).text = title
        layoutTitle.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE

        val entity = speakerDetail.entity
        layoutEntity.findViewById<AppCompatTextView>(R.id.text_entity).text = entity
        layoutEntity.visibility = if (TextUtils.isEmpty(entity)) View.GONE else View.VISIBLE

        // The safe call yields null when the speaker has no country object, which hides the
        // country row.
        val country = speakerDetail.country?.country
        layoutCountry.findViewById<AppCompatTextView>(R.id.text_country).text = country
        layoutCountry.visibility = if (TextUtils.isEmpty(country)) View.GONE else View.VISIBLE

        // Line counts are known only after layout, so the check runs in a pre-draw listener. With
        // maxLines 4, a bio that wraps to 6 lines shows the toggle, and one of 3 lines hides it.
        maxLines = textDescription.getMaxLines()
        textDescription.text = speakerDetail.speakerBio
        textDescription.movementMethod = TextViewClickMovement(this, null)
        // Show the "show more" toggle only when the bio exceeds the collapsed line count
        textDescription.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removed on first call so the check runs once per bind instead of before every
                // frame. Returning true lets that frame draw.
                textDescription.viewTreeObserver.removeOnPreDrawListener(this)
                val lineCount = textDescription.getLineCount()
                textShowMore.visibility = if (lineCount > maxLines) View.VISIBLE else View.GONE
                return true
            }
        })
    }

    /**
     * INVISIBLE rather than GONE keeps the message's space reserved when there is no error.
     */
    override fun setSessionListErrorMsg(msg: String?) {
        textSessionMsg.setVisibility(if (TextUtils.isEmpty(msg)) View.INVISIBLE else View.VISIBLE)
        textSessionMsg.text = msg
    }

    override fun setLectureListErrorMsg(msg: String?) {
        textLtErrorMsg.setVisibility(if (TextUtils.isEmpty(msg)) View.INVISIBLE else View.VISIBLE)
        textLtErrorMsg.text = msg
    }

    override fun onBindSpeakerSessionList(speakerSessions: List<SessionSpeaker>) {
        // Posting queues the update on the UI thread behind pending layout work. The whole section
        // is hidden when the list is empty.
        layoutSession.post(Runnable {
            if (spSeAdapter != null)
                spSeAdapter?.addItems(speakerSessions)
            layoutSession.setVisibility(if (speakerSessions.isEmpty()) View.GONE else View.VISIBLE)
        })
    }

    override fun onBindSpeakerLectureList(speakerLectures: List<LectureSpeaker>) {
        // Same handling as the session list: rows are added on the UI thread, and the lecture
        // section collapses when no lectures arrive.
        layoutLecture.post(Runnable {
            if (spLtAdapter != null)
                spLtAdapter?.addItems(speakerLectures)
            layoutLecture.setVisibility(if (speakerLectures.isEmpty()) View.GONE else View.VISIBLE)
        })
    }

    override fun lectureProgressVisibility(visibility: Boolean) {

    }

    override fun sessionProgressVisibility(visibility: Boolean) {

    }

    override fun onItemViewClick(obj: Any, parent: ViewGroup, view: View, position: Int) {
        if (obj is LectureSpeaker) {
            // A tap on the agenda icon changes the agenda, and a tap anywhere else in the row
            // opens the lecture detail screen.
            if (view.id != com.dalnobex.aeedccairo122019.R.id.img_agenda) {
                val intent = Intent(this, LectureDetailActivity::class.java)
                val pivot = obj.getPivot()
                // Requires a non-null pivot, because its lectureId is the key the detail screen
                // receives as lt_id.
                intent.putExtra("lt_id", pivot!!.lectureId)
                intent.putExtra("lt_name", obj.name)
                startActivity(intent)
            } else {
                // Guests cannot change the agenda. They get a dialog that can only be closed
                // through its buttons, and Continue sends them to login.
                if (editionPreferences.isGuestUser) {
                    val alertDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                            .setTitle(R.string.confirmation)
                            .setMessage(R.string.guest_agenda_prompt_msg)
                            .setPositiveButton(R.string.str_continue) { _, _ -> LoginActivity.navigate(this@SpeakerDetailActivity) }
                            .setNegativeButton(R.string.cancel, null)
                            .create()
                    alertDialog.setCancelable(false)
                    alertDialog.setCanceledOnTouchOutside(false)
                    alertDialog.show()
                } else {
                    val lectureDetail = obj.lectureDetail
                    // The lecture detail and its id are asserted non-null, and so is the
                    // registration below, before any network check.
                    val lectureId = lectureDetail!!.id
                    val registrationLecture = lectureDetail.registrationLecture

                    // Offline taps only show a toast and leave the registration untouched.
                    if (isNetworkConnected) {
                        // Status 1 means the lecture is already in the agenda, so offer to remove it (status 0)
                        if (registrationLecture!!.status == 1) {
                            // Removal needs confirmation. Only the Remove button starts the task
                            // with target status 0 and hands it the tapped icon and the lecture
                            // adapter so it can refresh them.
                            val alertDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme_Remove)
                                    .setTitle(R.string.confirmation)
                                    .setMessage(R.string.update_agenda_confirmation)
                                    .setPositiveButton(R.string.remove) { _, _ ->
                                        agendaTask = UpdateAgendaTask(lectureDetail,
                                                lectureId!!,
                                                0,
                                                view as ImageView,
                                                this@SpeakerDetailActivity,
                                                rvLecture.getAdapter() as BaseRecyclerViewAdapter<*, *>)
                                        executeAsyncTask(agendaTask)
                                    }
                                    .setNegativeButton(R.string.cancel, null)
                                    .create()
                            alertDialog.setCancelable(false)
                            alertDialog.setCanceledOnTouchOutside(false)
                            alertDialog.show()
                        } else {
                            // Any status other than 1, such as 0, counts as not registered, so the
                            // add request with status 1 starts at once with no dialog.
                            agendaTask = UpdateAgendaTask(lectureDetail,
                                    lectureId!!,
                                    1,
                                    view as ImageView,
                                    this@SpeakerDetailActivity,
                                    rvLecture.getAdapter() as BaseRecyclerViewAdapter<*, *>)
                            executeAsyncTask(agendaTask)
                        }
                    } else {
                        showToastMessage(R.string.no_internet)
                    }
                }
            }
        } else if (obj is SessionSpeaker) {
            // Session rows always open the session detail screen, keyed by the session id and
            // name, whichever view in the row was tapped.
            val intent = Intent(this, SessionDetailActivity::class.java)
            val sessionDetail = obj.getSessionDetail()
            intent.putExtra("session_id", sessionDetail!!.id)
            intent.putExtra("session_name", obj.name)
            startActivity(intent)
        }
    }

    /**
     * From API 21, the task runs on the shared thread pool so it does not queue behind other tasks
     * on the serial executor. Older versions use execute().
     */
    private fun executeAsyncTask(agendaTask: AsyncTask<Int?, Void, RegistrationLecture>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            agendaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null)
        else
            agendaTask.execute()
    }

    /**
     * The toolbar home arrow finishes with the exit transition where it is supported. Unlike back,
     * it sets no result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    finishAfterTransition()
                else
                    finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // Back always reports RESULT_OK to the caller, and the result is set before finishing so
        // the caller receives it.
        setResult(Activity.RESULT_OK)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            finishAfterTransition()
        else
            finish()
    }

    /**
     * Slides the screen in and out while leaving the status bar background fixed. This applies
     * only on API 21 and later.
     */
    private fun initActivityTransitions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val transition = Slide()
            transition.excludeTarget(android.R.id.statusBarBackground, true)
            window.enterTransition = transition
            window.returnTransition = transition
        }
    }

    companion object {

        /**
         * Log tag, used for the status bar mode message in onCreate.
         */
        private var TAG = "SpeakerDetailActivity"
        /**
         * Intent extra key read in onCreate. Callers must put the speaker id as an Int under this
         * key.
         */
        const val SPEAKER_ID = "speaker_id"
    }
}
