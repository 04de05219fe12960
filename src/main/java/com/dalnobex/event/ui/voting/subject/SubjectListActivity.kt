/*
 * Lists voting subjects with pull-to-refresh, a toolbar refresh item and text search, and decides
 * what a tap on a subject leads to. onCreate builds the views and the presenter, then asks for the
 * app edition. onApplyTheme colours the list and asks the presenter for subjects with the refresh
 * flag off. The presenter answers through the SubjectListContract.View methods here:
 * onBindSubjects, swipeRefreshing, emptyLayoutVisibility, showSnackMessage and navigateToVote. A
 * subject with an access code first goes through AuthCodeDialogFragment, whose answer comes back
 * to onAuthResponse and is handed to the presenter for validation.
 */
package com.dalnobex.event.ui.voting.subject

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.DialogFragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.voting.VotingSubject
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.voting.detail.VotingActivity
import com.dalnobex.event.utils.ControlUtil

class SubjectListActivity : BaseActivity(), SubjectListContract.View, OnRecyclerViewClickListener,
        AuthCodeDialogFragment.IAuthResult {

    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var emptyLayout: EmptyStateLayout
    private lateinit var subjectListAdapter: SubjectListAdapter
    /**
     * Nullable and created once in onCreate. Every call goes through ?., so a call made while it
     * is null does nothing.
     */
    private var presenter: SubjectListContract.Presenter? = null
    /**
     * Both menu items stay null until onCreateOptionsMenu runs, which is why swipeRefreshing
     * reaches them with ?..
     */
    private var searchItem: MenuItem? = null
    private var refreshItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subject_list)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)
        toolbar.title = "Voting"
        recyclerView = findViewById(R.id.recycler_view)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh)
        emptyLayout = findViewById(R.id.empty_layout)

        ControlUtil.getInstance().setUpLinearRecyclerView(recyclerView, true)
        subjectListAdapter = SubjectListAdapter(this, this)
        recyclerView.adapter = subjectListAdapter
        // A pull-to-refresh fetches with true, while the first load from onApplyTheme passes
        // false.
        swipeRefreshLayout.setOnRefreshListener { presenter?.fetchSubjects(appEditionId, true) }

        // The presenter is created before the edition lookup so that onApplyTheme can reach it;
        // with a null presenter, presenter?. would skip the first fetch without any error.
        if (presenter == null) presenter = SubjectListPresenter(this)
        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        subjectListAdapter.setPrimaryColor(mPrimaryColor)
        swipeRefreshLayout.setColorSchemeColors(mPrimaryColor)
        presenter?.fetchSubjects(appEditionId, false)
    }

    override fun onResume() {
        super.onResume()
        // The view is re-attached on every resume, not only on the first one.
        presenter?.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    override fun onBindSubjects(list: List<VotingSubject>) {
        subjectListAdapter.addItems(list)
    }

    override fun onItemViewClick(obj: Any, parent: ViewGroup, view: View, position: Int) {
        val subject = obj as VotingSubject
        // A subject without an id is handled as id 0.
        val subjectId = subject.id ?: 0
        when {
            // The status check comes first, so a subject whose status is neither "In progress" nor
            // "Closed" (for example "Upcoming") only shows the snack message, even if it has an
            // access code.
            subject.votingStatus != "In progress" && subject.votingStatus != "Closed" -> showSnackMessage("Poll Not Started")
            // Only a non-empty code that has not yet been accepted opens the dialog, which is why
            // accessCode!! holds here. The dialog reports back through authResult.
            !subject.accessCode.isNullOrEmpty() && !subject.accessFlag ->
                AuthCodeDialogFragment.newInstance(subjectId, subject.name, subject.accessCode!!)
                        .also { it.authResult = this }
                        .show(supportFragmentManager, "auth_code")
            else -> navigateToVote(subjectId)
        }
    }

    override fun onAuthResponse(dialog: DialogFragment, subjectId: Int, access: Boolean) {
        // The dialog is closed before the presenter checks the answer.
        dialog.dismiss()
        presenter?.validateAuthenticateCode(subjectId, access)
    }

    override fun navigateToVote(subjectId: Int) {
        // The subject is looked up by id in the adapter's backupList. If no subject has that id,
        // nothing opens.
        val subject = subjectListAdapter.backupList.firstOrNull { it.id == subjectId } ?: return
        // Setting accessFlag makes the next tap on this subject skip the code dialog and go
        // straight to voting.
        subject.accessFlag = true
        val bundle = Bundle()
        bundle.putInt(VotingActivity.SUBJECT_ID, subjectId)
        bundle.putString(VotingActivity.SUBJECT_STATUS, subject.votingStatus)
        navigateTo(VotingActivity::class.java, bundle)
    }

    override fun emptyLayoutVisibility(visibility: Boolean) {
        // GONE rather than INVISIBLE, so the hidden empty state takes no space.
        emptyLayout.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    override fun showSnackMessage(message: String) {
        Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show()
    }

    override fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
        // Search and refresh stay disabled while a load runs.
        searchItem?.isEnabled = !refreshing
        refreshItem?.isEnabled = !refreshing
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_sponsors, menu)
        refreshItem = menu.findItem(R.id.item_refresh)
        searchItem = menu.findItem(R.id.app_bar_search)
        // Typing in the search filters the adapter through filterList.
        setUpListSearch(menu, searchItem, swipeRefreshLayout) { query ->
            subjectListAdapter.filterList(query)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar refresh does the same as pull-to-refresh and returns true to consume the
        // click.
        if (item.itemId == R.id.item_refresh) {
            presenter?.fetchSubjects(appEditionId, true)
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
