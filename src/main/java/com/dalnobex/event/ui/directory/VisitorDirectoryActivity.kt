/*
 * Hosts a two-page pager of visitors and messages with themed tabs, plus a search action that
 * opens a chat with the visitor the user picks. Each intent, including a new one, calls
 * getAppEditionDetail. The pager and tabs are built only in onApplyTheme, which receives the
 * AppEdition. Until then mSectionsPagerAdapter is uninitialised, so the refresh menu action
 * depends on onApplyTheme having run. The search result travels back through onActivityResult, and
 * its two extras are forwarded to ChatActivity.
 */
package com.dalnobex.event.ui.directory

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.directory.chat.ChatActivity
import com.dalnobex.event.ui.directory.message.ExMessagingFragment
import com.dalnobex.event.ui.directory.search.SearchVisitorActivity
import com.dalnobex.event.ui.directory.visitor.VisitorFragment

class VisitorDirectoryActivity : BaseActivity() {

    companion object {
        /**
         * Request code for the search screen; onActivityResult matches it to open the chat.
         */
        const val REQUEST_VISITOR = 10
    }

    private lateinit var mSectionsPagerAdapter: SectionsPagerAdapter
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visitor_directory)
        setUpToolbar(findViewById<Toolbar>(R.id.toolbar))

        viewPager = findViewById(R.id.view_pager)
        tabLayout = findViewById(R.id.tab_layout)

        handleIntent()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest intent before the edition detail is loaded
        // again.
        setIntent(intent)
        handleIntent()
    }

    private fun handleIntent() {
        getAppEditionDetail()
    }

    private fun onSearchClick() {
        startActivityForResult(Intent(this, SearchVisitorActivity::class.java), REQUEST_VISITOR)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)

        tabLayout.setSelectedTabIndicatorColor(mPrimaryColor)

        // Each theme application builds a fresh adapter and fragment list. invalidateTabLayout
        // must come after setupWithViewPager, because that call recreates the tabs from the
        // adapter and would discard custom views set earlier.
        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)
        viewPager.adapter = mSectionsPagerAdapter
        tabLayout.setupWithViewPager(viewPager, true)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })

        invalidateTabLayout()
    }

    /**
     * Replaces each tab's view with an inflated title and icon, tinted with the primary color when
     * selected and grey otherwise; an index with no tab is skipped.
     */
    private fun invalidateTabLayout() {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        for (i in 0 until mSectionsPagerAdapter.count) {
            val tab = tabLayout.getTabAt(i) ?: continue
            val tabItem = inflater.inflate(R.layout.favorite_tab_item_view, tabLayout, false)

            val titleText: TextView = tabItem.findViewById(com.dalnobex.aeedccairo122019.R.id.text_title)
            titleText.text = mSectionsPagerAdapter.titles[i]

            // ColorStateList uses the first state set that matches, so the trailing empty set acts
            // as the default for every unselected tab.
            val colorStates = arrayOf(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf()
            )
            val colors = intArrayOf(mAppEdition.primaryColorInt, ContextCompat.getColor(this, R.color.md_grey_400))
            titleText.setTextColor(ColorStateList(colorStates, colors))

            val iconView: AppCompatImageView = tabItem.findViewById(com.dalnobex.aeedccairo122019.R.id.img_icon)
            iconView.setImageDrawable(ContextCompat.getDrawable(this, mSectionsPagerAdapter.icons[i]))

            // From Lollipop the tint is set on the view directly. Older versions go through
            // ImageViewCompat with an explicit not-selected state in place of the empty default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val c2 = arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf()
                )
                val iconColors = intArrayOf(mAppEdition.primaryColorInt, ContextCompat.getColor(this, R.color.md_grey_400))
                iconView.imageTintList = ColorStateList(c2, iconColors)
            } else {
                val c2 = arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf(-android.R.attr.state_selected)
                )
                val iconColors = intArrayOf(mAppEdition.primaryColorInt, ContextCompat.getColor(this, R.color.md_grey_400))
                ImageViewCompat.setImageTintList(iconView, ColorStateList(c2, iconColors))
            }

            tab.customView = tabItem
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_visitor_directory, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Refresh reaches every page fragment held by the adapter, not only the visible one.
            R.id.item_refresh -> mSectionsPagerAdapter.refreshAllPage()
            R.id.app_bar_search -> onSearchClick()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results with data are handled. A missing VISITOR_REG_ID becomes 0, and
        // the name may be null; both are passed to ChatActivity unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_VISITOR -> {
                    if (data == null) return
                    val visitorRegId = data.getIntExtra("VISITOR_REG_ID", 0)
                    val name = data.getStringExtra("MSG_RECEIVED_FROM_NAME")

                    val intent = Intent(this, ChatActivity::class.java)
                    intent.putExtra("VISITOR_REG_ID", visitorRegId)
                    intent.putExtra("MSG_RECEIVED_FROM_NAME", name)
                    startActivity(intent)
                }
            }
        }
    }


    /**
     * Positions in titles, icons and fragments line up, and the count comes from titles, so all
     * three must stay the same length.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        val titles = arrayOf("Visitors", "Messages")
        private val fragments = arrayListOf<BaseFragment>()
        val icons = arrayOf(R.drawable.ic_star_amber_600_24dp, R.drawable.ic_message_svg)

        init {
            fragments.add(VisitorFragment.newInstance())
            fragments.add(ExMessagingFragment.newInstance())
        }

        override fun getItem(position: Int): Fragment? {
            return fragments[position]
        }

        /**
         * After a configuration change, FragmentPagerAdapter returns the fragment the
         * FragmentManager restored instead of calling getItem. Storing it here keeps
         * refreshAllPage pointed at the fragments actually shown.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as BaseFragment
            fragments[position] = fragment
            return fragment
        }

        override fun getCount(): Int {
            return titles.size
        }

        fun refreshAllPage() {
            fragments.forEach {
                it.refreshPage()
            }
        }
    }
}
