/*
 * Shows the user's favorite exhibitors and favorite products as two tabs over a ViewPager.
 * onCreate only binds the views and requests the edition details; the pager adapter, tab wiring
 * and custom tab views are built in onApplyTheme, because the tab colors depend on mPrimaryColor
 * from the base theme step. invalidateTabLayout must run after setupWithViewPager, since it
 * decorates the tabs that call creates, reading titles and icons from the adapter by position.
 */
package com.dalnobex.event.ui.favorite

import android.content.Context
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
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.favorite.exhibitor.FavExListFragment
import com.dalnobex.event.ui.favorite.product.FavProdListFragment

class FavoriteActivity : BaseActivity() {

    /**
     * Assigned only in onApplyTheme; reading it earlier throws because it is lateinit.
     */
    private lateinit var pagerAdapter: FavoritePagerAdapter
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)

        viewPager = findViewById(R.id.view_pager)
        tabLayout = findViewById(R.id.tab_layout)

        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        tabLayout.setSelectedTabIndicatorColor(mPrimaryColor)

        pagerAdapter = FavoritePagerAdapter(supportFragmentManager)
        viewPager.adapter = pagerAdapter
        // Passing true makes TabLayout repopulate its tabs when the adapter's data changes.
        tabLayout.setupWithViewPager(viewPager, true)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
            }
        })

        invalidateTabLayout()
    }

    private fun invalidateTabLayout() {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        for (i in 0 until pagerAdapter.count) {
            // A missing tab is skipped rather than failing, so the loop tolerates fewer tabs than
            // adapter pages.
            val tab = tabLayout.getTabAt(i) ?: continue
            val customTabView = inflater.inflate(R.layout.favorite_tab_item_view, tabLayout, false)
            val textTitle = customTabView.findViewById<TextView>(R.id.text_title)
            textTitle.text = pagerAdapter.titles[i]
            // Selected tabs use the primary color and all others grey; the empty state set matches
            // any state, so it must stay last or it would shadow the selected entry.
            val colorState = ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                    intArrayOf(mPrimaryColor, ContextCompat.getColor(this, R.color.md_grey_400))
            )
            textTitle.setTextColor(colorState)

            val iconView = customTabView.findViewById<AppCompatImageView>(R.id.img_icon)
            iconView.setImageDrawable(
                    ContextCompat.getDrawable(this@FavoriteActivity, pagerAdapter.icons[i]))
            // From Lollipop the tint is set on the view directly; older releases go through
            // ImageViewCompat, whose list names the unselected state explicitly with a negated
            // attribute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val tintList = ColorStateList(
                        arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                        intArrayOf(mPrimaryColor, ContextCompat.getColor(this, R.color.md_grey_400))
                )
                iconView.imageTintList = tintList
            } else {
                val tintList = ColorStateList(
                        arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(-android.R.attr.state_selected)),
                        intArrayOf(mPrimaryColor, ContextCompat.getColor(this, R.color.md_grey_400))
                )
                ImageViewCompat.setImageTintList(iconView, tintList)
            }

            tab.customView = customTabView
        }
    }

    /**
     * Titles and icons are parallel arrays indexed by page position, so both must keep the same
     * length as the page count taken from titles.
     */
    class FavoritePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        val titles = arrayOf("Exhibitors", "Products")
        val icons = arrayOf(R.drawable.ic_store_svg, R.drawable.ic_round_local_offer)

        /**
         * Positions other than 0 and 1 yield null; getCount limits positions to the two titles.
         */
        override fun getItem(position: Int): Fragment? {
            return when (position) {
                0 -> FavExListFragment.newInstance()
                1 -> FavProdListFragment.newInstance()
                else -> null
            }
        }

        override fun getCount(): Int {
            return titles.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

    }
}
