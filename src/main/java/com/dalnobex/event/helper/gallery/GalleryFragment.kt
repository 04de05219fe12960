/*
 * Dialog-fragment form of the gallery: a full-screen, non-cancelable dialog that shows product
 * images in a pager, with a title header, a page indicator and a back button. newInstance packs
 * the title, images and start position into arguments. onCreate unpacks them, onCreateView
 * inflates the layout, and onViewCreated wires the views and the pager. onStart stretches the
 * dialog window to fill the screen. The companion keys are shared with GalleryActivity, which
 * reads the same values from intent extras.
 */
package com.dalnobex.event.helper.gallery

import android.app.Dialog
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.AppCompatImageView
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.product.ProductImage
import com.dalnobex.event.ui.base.BaseDialogFragment
import com.rd.PageIndicatorView

class GalleryFragment : BaseDialogFragment() {

    private var mProductImageList: List<ProductImage> = emptyList()
    private var mTitle: String? = null
    private var mSelectedPosition: Int = 0

    private lateinit var layoutHeader: ViewGroup
    private lateinit var imgBack: AppCompatImageView
    private lateinit var textTitle: TextView
    private lateinit var viewPager: ViewPager
    private lateinit var mPageIndicatorView: PageIndicatorView

    /**
     * Keeps the indicator's highlighted dot on the current page.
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

        // With no arguments, the fragment keeps an empty list, a null title and position 0, so the
        // pager opens empty.
        arguments?.let {
            mProductImageList = it.getParcelableArrayList<ProductImage>(PRODUCT_IMAGES_KEY).orEmpty()
            mTitle = it.getString(TITLE_KEY)
            mSelectedPosition = it.getInt(PI_SELECTED_POSITION_KEY, 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_photo_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Neither a touch outside nor the back key closes this dialog, so the back image in the
        // header is the dismissal path this class provides.
        val dialog = Dialog(baseActivity, R.style.MyDialogFragment_FullScreen)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val window = dialog.window
        window?.let {
            it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            // Android requires requestFeature to be called before content is added, and that holds
            // here because the dialog is still empty.
            it.requestFeature(Window.FEATURE_NO_TITLE)
        }

        return dialog
    }

    private fun initView(view: View) {
        imgBack = view.findViewById(R.id.img_back)
        textTitle = view.findViewById(R.id.text_brand_name)
        viewPager = view.findViewById(R.id.view_pager)
        layoutHeader = view.findViewById(R.id.layout_header)
        mPageIndicatorView = view.findViewById(R.id.pageIndicatorView)

        // The indicator colour comes from the hosting BaseActivity's primaryColor.
        mPageIndicatorView.selectedColor = baseActivity.primaryColor

        textTitle.text = mTitle

        // childFragmentManager is used because the pager lives inside this fragment's own view.
        val adapter = ImagePagerAdapter(childFragmentManager)
        adapter.imgScaleType = ImageView.ScaleType.FIT_CENTER
        adapter.setZoomEnabled(true)
        adapter.addTitles(mProductImageList)
        viewPager.adapter = adapter
        mPageIndicatorView.count = mProductImageList.size
        viewPager.addOnPageChangeListener(pageChangeListener)
        // Opens on mSelectedPosition at once, without a scroll animation.
        viewPager.setCurrentItem(mSelectedPosition, false)

        imgBack.setOnClickListener {
            dialog?.dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            val win = it.window
            // Each start forces the window to match its parent in both directions; a dialog with
            // no window throws NullPointerException here.
            if (win != null) win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) else throw NullPointerException()
        }
    }

    companion object {

        const val PRODUCT_IMAGES_KEY = "product_images_key"
        const val TITLE_KEY = "pi_title_key"
        const val PI_SELECTED_POSITION_KEY = "pi_selected_position"

        @JvmStatic
        fun newInstance(title: String?, pictures: List<ProductImage>, selectedPosition: Int = 0): GalleryFragment {
            val galleryFragment = GalleryFragment()

            val args = Bundle().apply {
                putString(TITLE_KEY, title)
                putInt(PI_SELECTED_POSITION_KEY, selectedPosition)
                // pictures is copied into an ArrayList, so any List type is accepted.
                putParcelableArrayList(PRODUCT_IMAGES_KEY, ArrayList<Parcelable>(pictures))
            }

            galleryFragment.arguments = args
            return galleryFragment
        }
    }
}
