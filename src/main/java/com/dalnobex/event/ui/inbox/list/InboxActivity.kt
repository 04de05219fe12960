/*
 * Hosts the inbox screen: a swipe pager with a messages page and a notifications page, or the
 * notifications page alone. Once the edition theme is applied, the user's login state decides
 * which pages exist, whether tabs show and whether paging by swipe is allowed. The pages go into
 * an inner pager adapter, which also supplies the titles and icons used for the custom tab views.
 * A user who is neither a guest nor logged in gets the screen closed.
 */
package com.dalnobex.event.ui.inbox.list

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.custom.MyViewPager
import com.dalnobex.event.dao.local.LoginDao
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.inbox.message.VisitorMessagingFragment
import com.dalnobex.event.ui.inbox.notification.NotificationFragment

class InboxActivity : BaseActivity() {

    lateinit var viewPager: MyViewPager
    lateinit var tabLayout: TabLayout

    lateinit var inboxPagerAdapter: InboxPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inbox)
        setUpToolbar(findViewById(R.id.toolbar))

        // onApplyTheme dereferences these lateinit views, so they must be assigned before it runs
        // or it throws.
        viewPager = findViewById(R.id.view_pager)
        tabLayout = findViewById(R.id.tab_layout)

        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)

        val isGuestUser = editionPreferences.isGuestUser
        val isUserLoggedIn = editionPreferences.isUserLoggedIn

        // messaging is available only to logged-in users without an exhibitor account
        val isExhibitorAppEnable: Boolean = when {
            isGuestUser -> isUserLoggedIn
            isUserLoggedIn -> {
                val exhibitorId = LoginDao(this@InboxActivity).getUserExhibitorId(appEditionId = appEditionId)
                !(exhibitorId > 0)
            }
            else -> {
                finish()
                return
            }
        }

        // With a single page there is nothing to swipe to, so swiping is turned off.
        viewPager.setSwipeable(swipeable = isExhibitorAppEnable)

        if (isExhibitorAppEnable) {
            // The tabs are filled from the adapter's page titles once the adapter is attached
            // below.
            tabLayout.setupWithViewPager(viewPager)
        }

        tabLayout.visibility = if (isExhibitorAppEnable) View.VISIBLE else View.GONE
        tabLayout.setSelectedTabIndicatorColor(mPrimaryColor)

        // The order sets the page indexes: messages is at 0 only when present, and notifications
        // follows.
        val fragments = mutableListOf<Fragment>().apply {

            if (isExhibitorAppEnable) {
                add(VisitorMessagingFragment.newInstance(appEditionId))
            }

            add(NotificationFragment.newInstance(appEditionId))

        }

        inboxPagerAdapter = InboxPagerAdapter(supportFragmentManager, fragments)
        viewPager.adapter = inboxPagerAdapter

        // Runs only when both pages exist, so index 0 is messages and 1 is notifications, matching
        // the order of titles and icons.
        if (isExhibitorAppEnable) {
            // to change style for selected tab
            invalidateTabLayout()
        }
    }

    private fun invalidateTabLayout() {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val pagerSize = inboxPagerAdapter.count

        for (index in 0 until pagerSize) {
            // A missing tab is skipped rather than failing the whole loop.
            val tab = tabLayout.getTabAt(index) ?: continue

            val view = inflater.inflate(R.layout.favorite_tab_item_view, tabLayout, false)

            val textView = view.findViewById<TextView>(com.dalnobex.aeedccairo122019.R.id.text_title)
            textView.text = inboxPagerAdapter.titles[index]

            // The selected state is listed first because a ColorStateList takes the first matching
            // entry, and the empty set matches every other state.
            val states = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf())
            val textColor = intArrayOf(mPrimaryColor, ContextCompat.getColor(this@InboxActivity, R.color.md_grey_400))
            textView.setTextColor(ColorStateList(states, textColor))

            val imageView = view.findViewById<AppCompatImageView>(com.dalnobex.aeedccairo122019.R.id.img_icon)
            imageView.setImageDrawable(ContextCompat.getDrawable(this@InboxActivity, inboxPagerAdapter.icons[index]))

            // imageTintList exists only from Lollipop on, so older devices keep the untinted icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                val statesImage = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf())
                val colorsImage = intArrayOf(mPrimaryColor, ContextCompat.getColor(this@InboxActivity, R.color.md_grey_400))

                imageView.imageTintList = ColorStateList(statesImage, colorsImage)
            }

            // The custom view replaces the default tab label, so these title and icon views are
            // what the tab displays.
            tab.customView = view

        }
    }


    inner class InboxPagerAdapter(fm: FragmentManager, fragments: List<Fragment>) : FragmentPagerAdapter(fm) {

        val titles = arrayOf("Messages", "Notifications")
        val icons = arrayOf(R.drawable.ic_message_svg, R.drawable.ic_bell_svg)

        /**
         * The caller's list sets both the page count and each position's fragment.
         */
        private val listFragment = fragments

        override fun getItem(position: Int): Fragment {
            return listFragment[position]
        }

        override fun getCount(): Int {
            return listFragment.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

}
