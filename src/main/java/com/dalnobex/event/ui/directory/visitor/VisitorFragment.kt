/*
 * Shows two lists for the visitor directory, one of visitors who favorited exhibitors and one of
 * visitors who favorited products, and opens a chat with a visitor when a row is tapped.
 * onViewCreated binds the views, creates the presenter, attaches an adapter to each RecyclerView,
 * wires pull-to-refresh and then asks the presenter for the first load. The presenter answers
 * through the VisitorContract.View callbacks below, which fill each list, hide sections that are
 * empty, toggle the empty state and stop the spinner. Every field is lateinit, so all of them must
 * be set in onViewCreated before any presenter callback arrives.
 */
package com.dalnobex.event.ui.directory.visitor

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.model.vd.VisitorsFavExhibitor
import com.dalnobex.event.dao.model.vd.VisitorsFavProduct
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.directory.chat.ChatActivity
import com.dalnobex.event.utils.ControlUtil
import java.io.Serializable

class VisitorFragment : BaseFragment(), VisitorContract.View {

    private lateinit var presenter: VisitorContract.Presenter
    private lateinit var rvFavBy: RecyclerView
    private lateinit var rvExFavBy: RecyclerView
    private lateinit var vFavExAdapter: VisitorFavExListAdapter
    private lateinit var vFavProdAdapter: VisitorFavProdListAdapter
    private lateinit var layoutFavBy: ViewGroup
    private lateinit var layoutExFavBy: ViewGroup
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var emptyLayout: EmptyStateLayout

    /**
     * Only a tapped VisitorsFavProduct opens ChatActivity; any other item type is ignored. The
     * extras carry the visitor's registration id and full name, and the name is null when the item
     * has no registration.
     */
    private val onFavProdItemClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(vo: Any?, vg: ViewGroup?, v: View?, pos: Int) {
            if (vo is VisitorsFavProduct) {
                val intent = Intent(baseActivity, ChatActivity::class.java)
                intent.putExtra("VISITOR_REG_ID", vo.registrationId as Serializable?)
                intent.putExtra("MSG_RECEIVED_FROM_NAME", vo.registration?.fullName)
                startActivity(intent)
            }
        }
    }

    /**
     * Same as the product listener but for exhibitor rows; both use the same extra keys, so
     * ChatActivity gets the same data whichever list was tapped.
     */
    private val onFavExItemClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(vo: Any?, vg: ViewGroup?, v: View?, pos: Int) {
            if (vo is VisitorsFavExhibitor) {
                val intent = Intent(baseActivity, ChatActivity::class.java)
                intent.putExtra("VISITOR_REG_ID", vo.registrationId as Serializable?)
                intent.putExtra("MSG_RECEIVED_FROM_NAME", vo.registration?.fullName)
                startActivity(intent)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_visitors, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These lookups run after inflation and before the presenter is created, because the
        // presenter's callbacks write straight into these fields.
        rvFavBy = getView()!!.findViewById(R.id.rv_favorite_by)
        rvExFavBy = getView()!!.findViewById(R.id.rv_ex_fav_by)
        layoutFavBy = getView()!!.findViewById<ConstraintLayout>(R.id.layout_fav_by)
        layoutExFavBy = getView()!!.findViewById<ConstraintLayout>(R.id.layout_ex_fav_by)
        swipeRefreshLayout = getView()!!.findViewById(R.id.swipe_refresh_layout)
        emptyLayout = getView()!!.findViewById(R.id.empty_layout)
        presenter = VisitorListPresenter(this)
        val util = ControlUtil.getInstance()
        util.setUpLinearRecyclerView(rvExFavBy, DividerItemDecoration.VERTICAL, false, false)
        vFavExAdapter = VisitorFavExListAdapter(baseActivity, onFavExItemClickListener)
        vFavExAdapter.setPrimaryColor(baseActivity.primaryColor)
        rvExFavBy.adapter = vFavExAdapter
        util.setUpLinearRecyclerView(rvFavBy, DividerItemDecoration.VERTICAL, false, false)
        vFavProdAdapter = VisitorFavProdListAdapter(baseActivity, onFavProdItemClickListener)
        vFavProdAdapter.setPrimaryColor(baseActivity.primaryColor)
        rvFavBy.adapter = vFavProdAdapter
        swipeRefreshLayout.setColorSchemeColors(baseActivity.primaryColor)
        // A pull forces a refresh; the spinner is turned off by setSwipeRefreshing(false) once the
        // presenter's result arrives.
        swipeRefreshLayout.setOnRefreshListener {
            presenter.fetchFavoriteBy(true)
        }
        // The first load passes false, while swipe and refreshPage pass true; the flag is handed
        // through to DirectoryDao.getVisitors.
        presenter.fetchFavoriteBy(false)
    }

    override fun refreshPage() {
        // Without a view, onViewCreated may not have run yet, so the lateinit presenter could be
        // uninitialized and throw.
        if (view != null) {
            presenter.fetchFavoriteBy(true)
        }
    }

    override fun onBindFavoriteByList(list: List<VisitorsFavProduct>) {
        if (view != null) {
            // Posting defers the update to the layout's message queue. An empty list hides the
            // whole section, so with 0 exhibitors and 3 products only the product section stays
            // visible.
            layoutFavBy.post {
                layoutFavBy.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
                vFavProdAdapter.addItems(list)
            }
        }
    }

    override fun onBindExhibitorFavoriteByList(list: List<VisitorsFavExhibitor>) {
        if (view != null) {
            layoutExFavBy.post {
                layoutExFavBy.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
                vFavExAdapter.addItems(list)
            }
        }

    }

    override fun setSwipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    /**
     * true shows the empty layout and false removes it from layout entirely.
     */
    override fun emptyStateVisibility(visibility: Boolean) {
        emptyLayout.visibility = if (visibility) View.VISIBLE else View.GONE
    }


    companion object {

        /**
         * The argument bundle is empty; the fragment reads no arguments.
         */
        fun newInstance(): VisitorFragment {
            val args = Bundle()
            val fragment = VisitorFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
