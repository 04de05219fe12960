/*
 * Shows one lecture's details: the lecture id and name come from the launching intent, the views
 * and speaker list are set up in onCreate, and the presenter is created and asked for the lecture
 * only in onApplyTheme. The presenter answers through onBindLectureDetail, which fills the header,
 * date/time, location and speaker sections, each inside a view post. The agenda icon calls the
 * presenter's updateAgenda, and onUpdateAgendaStatus stores the returned registration and swaps
 * the icon. imgIconAgenda is assigned only inside the header's posted block, so
 * onUpdateAgendaStatus and initToolTip rely on that block having already run.
 */
package com.dalnobex.event.ui.session.lecture.detail

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ImageViewCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.dalnobex.event.R
import com.dalnobex.event.custom.CardInfoView
import com.dalnobex.event.dao.model.agenda.RegistrationLecture
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.session.LectureDetail
import com.dalnobex.event.dao.model.session.LectureSpeaker
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.helper.recyclerview.TextViewClickMovement
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.ui.map.FloorPlanActivity
import com.dalnobex.event.ui.speaker.detail.SpeakerDetailActivity
import com.dalnobex.event.utils.ControlUtil

class LectureDetailActivity : BaseActivity(), LectureDetailContract.View {

    //region Variables
    private var lectureId: Int = 0
    /**
     * Shown at once as the title so the screen has a name before the full detail arrives; it is
     * null if the intent carried no LECTURE_NAME extra.
     */
    private var lectureName: String? = null
    private var lectureSpeakerListAdapter: LectureSpeakerListAdapter? = null
    /**
     * Null until the first onBindLectureDetail; the agenda click listener reads its id and
     * registration status, and onUpdateAgendaStatus writes the new registration back into it.
     */
    var lectureDetail: LectureDetail? = null
    //endregion

    //region Inject Dependencies
    private lateinit var textName: AppCompatTextView
    private lateinit var textDescription: AppCompatTextView
    private lateinit var textHeading: AppCompatTextView
    /**
     * Assigned only in onBindHeaderView's posted block, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var imgIconAgenda: AppCompatImageView
    private lateinit var layoutHeader: ViewGroup
    private lateinit var layoutDateTime: ViewGroup
    private lateinit var layoutLocation: ViewGroup
    private lateinit var layoutSpeaker: ViewGroup
    private lateinit var rvSpeaker: RecyclerView
    /**
     * Created lazily in onApplyTheme, so no fetch or agenda update can happen before the theme has
     * been applied.
     */
    private var presenter: LectureDetailContract.Presenter? = null
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lecture_detail)
        setUpToolbar(findViewById<Toolbar>(R.id.toolbar))
        // Without extras, lectureId keeps its default 0 and lectureName stays null, so the later
        // fetch asks for id 0.
        intent.extras?.let {
            lectureId = it.getInt(LECTURE_ID)
            lectureName = it.getString(LECTURE_NAME)
        }
        textName = findViewById(R.id.text_lecture_name)
        textName.text = lectureName
        textHeading = findViewById(R.id.text_heading)
        textDescription = findViewById(R.id.text_description)
        layoutHeader = findViewById(R.id.layout_header)
        layoutDateTime = findViewById(R.id.layout_date_time_container)
        layoutLocation = findViewById(R.id.layout_location_container)
        layoutSpeaker = findViewById(R.id.layout_speaker)
        rvSpeaker = findViewById(R.id.rv_speaker)
        ControlUtil.getInstance().setUpLinearRecyclerView(rvSpeaker, false)
        // onItemSpeakerClickListener is declared further down, but property initializers run when
        // the activity is constructed, before onCreate, so it is already set here.
        lectureSpeakerListAdapter = LectureSpeakerListAdapter(this, onItemSpeakerClickListener)
        rvSpeaker.adapter = lectureSpeakerListAdapter
        getAppEditionDetail()

    }

    //region Helpers
    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        lectureSpeakerListAdapter?.setPrimaryColor(mPrimaryColor)
        // The guard keeps one presenter if the theme is applied more than once, yet every call
        // still starts a new fetch.
        if (presenter == null) {
            presenter = LectureDetailPresenter(this)
        }
        presenter?.fetchLectureDetail(lectureId)

    }

    //region Bind data
    override fun onBindLectureDetail(lectureDetail: LectureDetail) {
        this.lectureDetail = lectureDetail
        onBindHeaderView(lectureDetail)
        onBindDateTimeView(lectureDetail)
        onBindLocationView(lectureDetail)
        // Speakers are added only when the list has entries; for a null or empty list nothing is
        // added and the whole speaker section is set to GONE.
        layoutSpeaker.post {
            val lectureSpeakers = lectureDetail.lectureSpeakers
            val isEnabled = (!lectureSpeakers.isNullOrEmpty())
            if (isEnabled && lectureSpeakerListAdapter != null) {
                lectureSpeakerListAdapter?.addItems(lectureSpeakers ?: mutableListOf())
            }
            layoutSpeaker.visibility = if (isEnabled) View.VISIBLE else View.GONE
        }
    }

    override fun progressBarVisibility(visibility: Boolean) {}

    /**
     * Status 1 means the lecture is on the agenda and gets the added icon; any other value shows
     * the add icon.
     */
    override fun onUpdateAgendaStatus(registrationLecture: RegistrationLecture) {
        lectureDetail?.registrationLecture = registrationLecture
        // Uses imgIconAgenda, which exists only once the header block has been bound.
        if (registrationLecture.status == 1) {
            imgIconAgenda.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_added_agenda_svg))
        } else {
            imgIconAgenda.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_agenda_svg))
        }

    }


    private fun onBindHeaderView(lectureDetail: LectureDetail) {
        layoutHeader.post {
            // imgIconAgenda is first assigned here, inside the post, so any code that touches it
            // must run after this block.
            imgIconAgenda = findViewById(R.id.img_ic_agenda)
            val addToAgenda = lectureDetail.addToAgenda
            // Only an addToAgenda value of exactly 1 shows the icon; null, 0 or any other value
            // hides it.
            imgIconAgenda.visibility = if (addToAgenda != null && addToAgenda == 1) View.VISIBLE else View.GONE
            ImageViewCompat.setImageTintList(imgIconAgenda, ColorStateList.valueOf(mPrimaryColor))
            // The click listener is attached only when a registration exists, so a visible icon
            // with no registration does not respond to taps.
            lectureDetail.registrationLecture?.let {
                if (it.status == 1) {
                    imgIconAgenda.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_added_agenda_svg))
                } else {
                    imgIconAgenda.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_agenda_svg))
                }
                imgIconAgenda.setOnClickListener(onAgendaClickListener)
            }
            val agendaTutorialShown = getAppPreferenceManager().isAgendaTutorialShown
            // The tutorial runs once per install: it needs a visible icon and an unset preference
            // flag, and the 500 ms delay lets the posted layout finish before the target is
            // measured.
            if (imgIconAgenda.visibility == View.VISIBLE && !agendaTutorialShown) {
                Handler().postDelayed({
                    initToolTip()
                }, 500)

            }

            textName.text = lectureDetail.name
            // Empty or null descriptions hide the text view instead of leaving a blank gap;
            // headings are handled the same way below.
            if (lectureDetail.description.isNullOrEmpty())
                textDescription.visibility = View.GONE
            else
                textDescription.visibility = View.VISIBLE
            textDescription.text = lectureDetail.description
            textDescription.movementMethod = TextViewClickMovement(this, null)
            if (lectureDetail.heading.isNullOrEmpty()) {
                textHeading.visibility = View.GONE
            } else {
                textHeading.visibility = View.VISIBLE
            }
            textHeading.text = lectureDetail.heading
            layoutHeader.visibility = View.VISIBLE
            val courseName = lectureDetail.sessionDetail?.itemDetail?.name
            // Course and session rows are only ever switched to VISIBLE here and never hidden, so
            // without a name they keep whatever visibility the layout gives them.
            if (!courseName.isNullOrEmpty()) {
                val layoutCourse = findViewById<ConstraintLayout>(R.id.layout_course)
                layoutCourse.findViewById<AppCompatTextView>(R.id.text_course).text = courseName
                layoutCourse.findViewById<AppCompatImageView>(R.id.img_ic_course).setBackgroundColor(mPrimaryColor)
                layoutCourse.visibility = View.VISIBLE
            }

            val sessionName = lectureDetail.sessionDetail?.name
            if (!sessionName.isNullOrEmpty()) {
                val layoutSession = findViewById<ConstraintLayout>(R.id.layout_session)
                layoutSession.findViewById<AppCompatTextView>(R.id.text_session).text = sessionName
                layoutSession.findViewById<AppCompatImageView>(R.id.img_ic_session).setBackgroundColor(mPrimaryColor)
                layoutSession.visibility = View.VISIBLE
            }

            val trackName = lectureDetail.sessionTrack?.trackName
            val layoutTrack = findViewById<ConstraintLayout>(R.id.layout_track)
            layoutTrack.findViewById<AppCompatImageView>(R.id.img_ic_track).setBackgroundColor(mPrimaryColor)
            // The track row is always shown; for a null or empty track name it falls back to the
            // literal "Others".
            layoutTrack.findViewById<AppCompatTextView>(R.id.text_track).text = if (trackName.isNullOrEmpty()) "Others" else trackName
            layoutTrack.visibility = View.VISIBLE
        }

    }

    private fun onBindLocationView(lectureDetail: LectureDetail) {
        layoutLocation.post {
            // The location card stays in its initial visibility when there is no location, the id
            // is null or not positive, or the name is empty.
            val sessionLocation = lectureDetail.sessionLocation ?: return@post
            val sessionLocationId = sessionLocation.sessionLocationId
            val sessionLocationName = sessionLocation.name
            if (sessionLocationId == null || sessionLocationId <= 0 || sessionLocationName.isNullOrEmpty())
                return@post
            layoutLocation.findViewById<CardInfoView>(R.id.layout_location).run {
                setIconColor(mPrimaryColor)
                setTitle(sessionLocationName)
                setOnClickListener {
                    val bundle = Bundle()
                    // The floor plan screen is opened with the location id and floor plan id under
                    // these two keys.
                    bundle.putInt("session_location_id", sessionLocationId)
                    bundle.putInt("floor_plan_id", sessionLocation.floorPlanId!!)
                    navigateTo(FloorPlanActivity::class.java, bundle)
                }
            }
            layoutLocation.visibility = View.VISIBLE
        }
    }

    private fun onBindDateTimeView(lectureDetail: LectureDetail) {
        layoutDateTime.post {
            layoutDateTime.findViewById<CardInfoView>(R.id.layout_date_time).run {
                setIconColor(mPrimaryColor)
                // One date is shown when the lecture starts and ends on the same day; otherwise
                // both dates are joined, so start "A" and end "B" give "A - B".
                val dateTitle = if (lectureDetail.isSameDate()) {
                    String.format("%s", lectureDetail.startUIDate)
                } else {
                    String.format("%s - %s", lectureDetail.startUIDate, lectureDetail.endUIDate)
                }
                setTitle(dateTitle)
                // Time is always shown as a start–end range, whatever the dates are.
                val timeTitle = String.format("%s - %s", lectureDetail.startUITime, lectureDetail.endUITime)
                setSubTitle(timeTitle)
            }
            layoutDateTime.visibility = View.VISIBLE
        }
    }
    //endregion

    @SuppressLint("LogNotTimber")
    fun initToolTip() {
        // Highlights the agenda icon with the edition's primary colour; because it is not
        // cancelable, the user must tap the target or the outer circle to close it.
        TapTargetView.showFor(this,
                TapTarget.forView(imgIconAgenda, "Add to Agenda", "Tap Plus button to add Lecture to your Agenda")
                        .cancelable(false)
                        .drawShadow(false)
                        .targetRadius(60)
                        .outerCircleColorInt(mPrimaryColor)
                        .titleTextColor(android.R.color.white)
                        .descriptionTextColor(android.R.color.white)
                        .titleTextDimen(R.dimen.text_font_size_sm)
                        .tintTarget(false),
                object : TapTargetView.Listener() {
                    override fun onTargetClick(view: TapTargetView) {
                        super.onTargetClick(view)
                        view.dismiss(true)
                        // Each of the three callbacks sets the flag, so the tutorial does not come
                        // back whichever way it is closed.
                        getAppPreferenceManager().isAgendaTutorialShown = true
                    }

                    override fun onOuterCircleClick(view: TapTargetView?) {
                        super.onOuterCircleClick(view)
                        view!!.dismiss(true)
                        Log.d(TAG, "####onOuterCircleClick :(")
                        getAppPreferenceManager().isAgendaTutorialShown = true
                    }

                    override fun onTargetDismissed(view: TapTargetView?, userInitiated: Boolean) {
                        Log.d(TAG, "####onTargetDismissed :(")
                        getAppPreferenceManager().isAgendaTutorialShown = true
                    }
                })
    }
    //endregion

    //region Listeners
    private val onAgendaClickListener = View.OnClickListener {
        // Guests cannot change the agenda; they get a prompt that opens login, and since the
        // dialog is not cancelable only its buttons close it.
        if (editionPreferences.isGuestUser) {
            val guestPromptDialog = AlertDialog.Builder(this@LectureDetailActivity, R.style.AlertDialogTheme)
                    .setTitle(R.string.confirmation)
                    .setMessage(R.string.guest_agenda_prompt_msg)
                    .setPositiveButton(R.string.str_continue) { dialog, which ->
                        LoginActivity.navigate(this@LectureDetailActivity)
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .create()
            guestPromptDialog.setCancelable(false)
            guestPromptDialog.setCanceledOnTouchOutside(false)
            guestPromptDialog.show()
        } else {
            // A missing detail or registration counts as status 0, so the tap is treated as an
            // add.
            val status = lectureDetail?.registrationLecture?.status ?: 0
            if (isNetworkConnected()) {
                // Removing an agenda entry asks for confirmation first, while adding sends the
                // update straight away; the second argument to updateAgenda is the requested
                // status, 0 to remove and 1 to add.
                if (status == 1) {
                    val confirmationDialog = AlertDialog.Builder(this@LectureDetailActivity, R.style.AlertDialogTheme_Remove)
                            .setTitle(R.string.confirmation)
                            .setMessage(R.string.update_agenda_confirmation)
                            .setPositiveButton(R.string.remove) { dialog, which ->
                                presenter?.updateAgenda(lectureDetail?.id ?: 0, 0)
                            }
                            .setNegativeButton(R.string.cancel, null)
                            .create()
                    confirmationDialog.setCancelable(false)
                    confirmationDialog.setCanceledOnTouchOutside(false)
                    confirmationDialog.show()
                } else {
                    presenter?.updateAgenda(lectureDetail?.id ?: 0, 1)
                }
            } else {
                showToastMessage(R.string.no_internet)
            }
        }
    }

    private val onItemSpeakerClickListener: OnRecyclerViewClickListener = OnRecyclerViewClickListener { any, viewGroup, view, i ->
        if (any is LectureSpeaker) {
            val bundle = Bundle()
            // A speaker without pivot data is opened with id 0; the request code 101 goes with the
            // call so that a result can come back.
            val speakerId = any.getPivot()?.speakerId ?: 0
            bundle.putInt("speaker_id", speakerId)
            navigateTo(SpeakerDetailActivity::class.java, bundle, 101)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's home arrow goes through onBackPressed, so it returns the same result
            // as the back key.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onBackPressed() {
        // The result is set before super so the caller still gets RESULT_OK once the activity
        // finishes.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }
    //endregion

    companion object {
        private const val TAG = "LectureDetailActivity"
        /**
         * Intent extra keys read in onCreate; callers must put the lecture id and name under these
         * keys.
         */
        const val LECTURE_ID = "lt_id"
        const val LECTURE_NAME = "lt_name"
    }
}
