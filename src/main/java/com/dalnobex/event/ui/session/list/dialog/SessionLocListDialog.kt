/*
 * A full-screen dialog fragment that lists the lectures for one location, given by id and name in
 * its arguments. onCreate reads the arguments and creates the presenter, and onCreateDialog
 * inflates and wires the views. onActivityCreated sets the title and asks the presenter for the
 * location-sorted list. Results come back through onBindLectureList and the two visibility
 * callbacks. The presenter is attached in onResume and detached in onPause, so results that arrive
 * outside that window are dropped by the presenter.
 */
package com.dalnobex.event.ui.session.list.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.model.session.LectureDetail
import com.dalnobex.event.dao.model.session.SessionDetail
import com.dalnobex.event.dao.model.session.SessionFilterDetail
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.ui.base.BaseDialogFragment
import com.dalnobex.event.ui.session.detail.SessionDetailActivity
import com.dalnobex.event.ui.session.lecture.detail.LectureDetailActivity
import com.dalnobex.event.ui.session.list.adapter.LectureListAdapter
import com.dalnobex.event.utils.ControlUtil

class SessionLocListDialog : BaseDialogFragment(), SessionLocListContract.View {

    /**
     * Stays 0 when the arguments carry no id, and is passed to the filter as is.
     */
    private var locationId: Int = 0
    private var presenter: SessionLocListContract.Presenter? = null
    private var locationName: String? = null
    private var lectureListAdapter: LectureListAdapter? = null
    /**
     * These lateinit views are assigned in initView, which runs from onCreateDialog; reading them
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var emptyLayout: EmptyStateLayout
    lateinit var imgClear: ImageView
    lateinit var progressBar: ProgressBar
    lateinit var recyclerView: RecyclerView
    lateinit var textTitle: TextView

    /**
     * Given to the adapter; opens the lecture detail screen with the lecture's id (0 when null)
     * and name, and ignores items of any other type.
     */
    private val onItemLectureClickListener: OnRecyclerViewClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(item: Any?, viewGroup: ViewGroup?, view: View?, pos: Int) {
            if (item is LectureDetail) {
                val bundle = Bundle()
                bundle.putInt("lt_id", item.id ?: 0)
                bundle.putString("lt_name", item.name)
                baseActivity.navigateTo(LectureDetailActivity::class.java, bundle)
            }
        }
    }

    /**
     * Opens the session detail screen with the session id, or 0 when it is null; items of any
     * other type do nothing.
     */
    private val onItemSessionClickListener: OnRecyclerViewClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(item: Any?, viewGroup: ViewGroup?, view: View?, pos: Int) {
            if (item is SessionDetail) {
                val bundle = Bundle()
                bundle.putInt("session_id", item.id ?: 0)
                baseActivity.navigateTo(SessionDetailActivity::class.java, bundle)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            locationId = arguments?.getInt(SESSION_LOCATION_ID, 0) ?: 0
            locationName = arguments?.getString(SESSION_LOCATION_NAME, null)
        }

        // Creates a presenter only when none exists, so later calls keep the existing one.
        if (presenter == null) {
            presenter = SessionLocListPresenter(this)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onCreateDialog has already run by this point, so textTitle is assigned.
        // R.id.sort_by_location is the only sort key for which the presenter returns data.
        textTitle.text = locationName
        presenter?.fetchSessionList(R.id.sort_by_location, SessionFilterDetail(locationId, locationName), false)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(baseActivity, R.style.DialogFragment)
        // The keyboard starts hidden, and the window resizes when the keyboard shows.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // requestFeature must come before setContentView, or Android throws; so the title bar is
        // removed first.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        val inflater = baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent because the dialog's window supplies it through setContentView.
        val view = inflater.inflate(R.layout.dialog_session_list, null)
        initView(view)
        dialog.setContentView(view)
        return dialog
    }

    private fun initView(view: View) {
        // Views are looked up here so that they exist before onActivityCreated sets the title and
        // the presenter callbacks touch them.
        textTitle = view.findViewById(com.dalnobex.aeedccairo122019.R.id.text_title)
        recyclerView = view.findViewById(com.dalnobex.aeedccairo122019.R.id.recycler_view)
        emptyLayout = view.findViewById(com.dalnobex.aeedccairo122019.R.id.empty_layout)
        imgClear = view.findViewById(com.dalnobex.aeedccairo122019.R.id.img_clear)
        progressBar = view.findViewById(com.dalnobex.aeedccairo122019.R.id.progress_bar)
        view.findViewById<ImageView>(com.dalnobex.aeedccairo122019.R.id.img_clear).setOnClickListener { _ -> onCloseClick() }
        ControlUtil.getInstance().setUpLinearRecyclerView(recyclerView, LinearLayout.VERTICAL, true, true)
        lectureListAdapter = LectureListAdapter(baseActivity, onItemLectureClickListener)
        lectureListAdapter?.agendaEnabled = false
        lectureListAdapter?.primaryColor = baseActivity.primaryColor
        recyclerView.adapter = lectureListAdapter
    }

    private fun onCloseClick() {
        // Guards dismiss for the case where the fragment has no dialog.
        if (dialog != null) {
            this.dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // The layout is set in onStart, after the dialog window exists, so the dialog fills
            // the screen in both directions whatever size the theme gives it.
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            dialog.window?.setLayout(width, height)
        }
    }

    override fun onResume() {
        super.onResume()
        // Attaching on each resume pairs with the detach in onPause; while paused, the presenter's
        // isViewAttached checks drop its callbacks.
        presenter!!.onViewAttached(this)
    }

    override fun onPause() {
        super.onPause()
        presenter!!.onViewDestroy()
    }

    override fun onBindLectureList(filterType: Int, lectureDetails: List<LectureDetail>) {
        // Passes the lectures from the presenter's handler to the adapter; an empty list is passed
        // too.
        lectureListAdapter?.addItems(lectureDetails)
    }

    override fun progressBarVisibility(visibility: Boolean) {
        // GONE rather than INVISIBLE, so a hidden view takes no layout space.
        progressBar.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    override fun sessionEmptyVisibility(visibility: Boolean) {
        emptyLayout.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    companion object {

        const val SESSION_LOCATION_ID = "session_location_id"
        const val SESSION_LOCATION_NAME = "session_location_name"

        @JvmStatic
        fun newInstance(locationId: Int, locationName: String): SessionLocListDialog {
            val fragment = SessionLocListDialog()
            val bundle = Bundle()
            bundle.putInt(SESSION_LOCATION_ID, locationId)
            bundle.putString(SESSION_LOCATION_NAME, locationName)
            fragment.arguments = bundle
            return fragment
        }
    }
}
