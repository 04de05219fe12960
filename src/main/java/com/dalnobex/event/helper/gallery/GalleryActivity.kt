/*
 * Activity that shows product images in a swipeable pager with a page indicator. onCreate reads
 * the image list, title and start position from intent extras using GalleryFragment's keys, then
 * calls getAppEditionDetail. The pager itself is built in onApplyTheme, which also colours the
 * indicator with the theme's primary colour. The list and position must therefore be loaded before
 * onApplyTheme runs.
 */
package com.dalnobex.event.helper.gallery

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.widget.ImageView

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.product.ProductImage
import com.dalnobex.event.ui.base.BaseActivity
import com.rd.PageIndicatorView

class GalleryActivity : BaseActivity() {

    private var mProductImageList: List<ProductImage> = emptyList()
    private var mSelectedPosition: Int = 0

    private lateinit var viewPager: ViewPager
    private lateinit var mPageIndicatorView: PageIndicatorView

    /**
     * Moves the indicator's highlighted dot to the page the user settles on.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            mPageIndicatorView.setSelected(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        setUpToolbar(findViewById<Toolbar>(R.id.toolbar))

        viewPager = findViewById(R.id.view_pager)
        mPageIndicatorView = findViewById(R.id.pageIndicatorView)

        var title: String? = null
        // Missing extras leave an empty list, a null title and position 0.
        intent.extras?.let {
            mProductImageList = it.getParcelableArrayList<ProductImage>(
                GalleryFragment.PRODUCT_IMAGES_KEY
            ).orEmpty()
            title = it.getString(GalleryFragment.TITLE_KEY)
            mSelectedPosition = it.getInt(GalleryFragment.PI_SELECTED_POSITION_KEY, 0)
        }

        findViewById<Toolbar>(R.id.toolbar).title = title
        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        mPageIndicatorView.selectedColor = primaryColor
        val adapter = ImagePagerAdapter(supportFragmentManager)
        adapter.imgScaleType = ImageView.ScaleType.FIT_CENTER
        adapter.setZoomEnabled(true)
        adapter.addTitles(mProductImageList)
        viewPager.adapter = adapter
        // The indicator count matches the adapter's list, so each page has one dot.
        mPageIndicatorView.count = mProductImageList.size
        viewPager.addOnPageChangeListener(pageChangeListener)
        // Jumps to the start page without animation.
        viewPager.setCurrentItem(mSelectedPosition, false)
    }

    companion object
}
