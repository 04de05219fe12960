/*
 * Lets the user search visitors and pick one, handing that visitor back to the calling screen as
 * an activity result. The activity sets up its views and list, reads the active edition id, then
 * requests edition details; search input is wired up only in onApplyTheme. A submitted keyword
 * goes to the presenter, which calls back setRefreshing and onBindVisitors. Tapping a row asks the
 * presenter to save that visitor, and on success navigateToMessage sets RESULT_OK with the
 * visitor's id and name and finishes.
 */
package com.dalnobex.event.ui.directory.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.message.VisitorInfo
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.ui.base.BaseActivity
import java.io.Serializable

class SearchVisitorActivity : BaseActivity(), SearchVisitorContract.View {

    var adapter: VisitorListAdapter? = null
    var presenter: SearchVisitorContract.Presenter? = null

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var rvVisitor: RecyclerView
    private lateinit var editSearch: EditText
    private lateinit var imgClear: ImageView
    /**
     * Rows whose item is not a VisitorInfo are ignored; a matching visitor is saved under the
     * current edition id before the screen can return it.
     */
    private val onVisitorItemClickListener = object : OnRecyclerViewClickListener{
        override fun onItemViewClick(o: Any?, group: ViewGroup?, view: View?, position: Int) {
            if(o is VisitorInfo){
                presenter?.saveVisitor(appEditionId, o)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_visitor)
        setUpToolbar(findViewById<Toolbar>(R.id.toolbar))

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        rvVisitor = findViewById(R.id.rv_visitor)
        editSearch = findViewById(R.id.edit_search)
        imgClear = findViewById(R.id.img_clear)
        // Setting null text empties the field, which fires the text watcher and hides this clear
        // icon again.
        imgClear.setOnClickListener { editSearch.setText(null) }

        adapter = VisitorListAdapter(this, onVisitorItemClickListener)
        rvVisitor.layoutManager = LinearLayoutManager(this)
        rvVisitor.adapter = adapter

        presenter = SearchVisitorPresenter(this)

        // If no active edition id can be read, the user is sent to choose one and this screen
        // closes before edition details are requested.
        try {
            appEditionId = appPreferenceManager.activeAppEditionId
        }catch (e: Exception){
            navigateToExSelectionAffinity()
            finish()
            return
        }
        getAppEditionDetail(appEditionId)
    }

    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        adapter?.setPrimaryColor(appEdition.primaryColorInt)

        editSearch.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // INVISIBLE rather than GONE keeps the icon's space in the layout while the text
                // is empty.
                imgClear.visibility = if(s == null || s.isEmpty()) View.INVISIBLE else View.VISIBLE
            }
        })

        // The search and done keys both submit: the keyboard is hidden, then the field's whole
        // current text, which may be empty, is sent as the keyword. Returning true consumes the
        // action, and any other action falls through to default handling.
        editSearch.setOnEditorActionListener { v, actionId, _ ->
            when(actionId){
                EditorInfo.IME_ACTION_SEARCH,
                EditorInfo.IME_ACTION_DONE -> {
                    val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                    presenter?.searchVisitor(editSearch.text.toString())
                    true
                }
                else -> false
            }
        }
    }

    override fun onBindVisitors(list: MutableList<VisitorInfo>) {
        adapter?.addItems(list)
    }

    override fun navigateToMessage(visitorInfo: VisitorInfo) {
        val resultIntent = Intent()
        // The cast selects the Serializable overload of putExtra for the registration id.
        resultIntent.putExtra("VISITOR_REG_ID", visitorInfo.registrationId as Serializable)
        resultIntent.putExtra("MSG_RECEIVED_FROM_NAME", visitorInfo.fullName)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * The swipe gesture is enabled only while loading, so users cannot pull to refresh; new
     * results come only from submitting a search.
     */
    override fun setRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
        swipeRefreshLayout.isEnabled = refreshing
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        when(id){
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // On Lollipop and later, finishAfterTransition lets any exit transition run before the
        // activity closes.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            finishAfterTransition()
        }else {
            finish()
        }
    }

}
