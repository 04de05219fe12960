/*
 * Shows a single header image. newInstance puts an image address and a position into the fragment
 * arguments, and onCreateView inflates the item layout. onViewCreated then finds the background
 * ImageView, and onActivityCreated turns the stored address into a full URL with
 * ApiServiceUtil.makeUrl. Glide loads that URL as a bitmap, resized to 600 by 300 and
 * center-cropped, into the view. The loading step depends on the lifecycle order, because imgBg is
 * only assigned in onViewCreated, which runs before onActivityCreated.
 */
package com.dalnobex.event.ui.home.header

import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.ui.base.BaseFragment

class HeaderFragment : BaseFragment() {

  private var mAppEdition: AppEdition? = null
  private var mPrimaryColor: Int = 0

  /**
   * Assigned in onViewCreated; because it is lateinit, reading it before then throws.
   */
  lateinit var imgBg: ImageView

  /**
   * Keeps the edition and caches its primary color as an int.
   */
  fun setAppEdition(mAppEdition: AppEdition) {
    this.mAppEdition = mAppEdition
    mPrimaryColor = mAppEdition.primaryColorInt
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    // inflate layout
    return inflater.inflate(R.layout.home_header_item_view, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    imgBg = this.view!!.findViewById<AppCompatImageView>(R.id.img_bg)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    val bundle = arguments
    // Without arguments no image is requested and the view stays as inflated.
    bundle?.let {
      val imgUrl = ApiServiceUtil.makeUrl(appPreferenceManager,
        bundle.getString(IMAGE_URL, null))

      // Glide is bound to this fragment, so the request follows the fragment's lifecycle.
      val requestBuilder = Glide.with(this@HeaderFragment)
        .asBitmap()
        .load(imgUrl)
        .apply(RequestOptions()
          .override(600, 300)
          .centerCrop()
        )

      requestBuilder.into(imgBg)
    }

  }

  companion object {

    private val IMAGE_URL = "image_url"
    private val POSITION = "position"


    @JvmStatic
    fun newInstance(imageUrl: String, position: Int): HeaderFragment {
      val args = Bundle()
      args.putString(IMAGE_URL, imageUrl)
      args.putInt(POSITION, position)

      val fragment = HeaderFragment()
      fragment.arguments = args

      return fragment
    }
  }

}
