/*
 * Defines how the floor-plan screen and its presenter talk: the presenter loads a plan's detail
 * and image, and the view supplies a storage directory, shows results and toggles an empty layout.
 */
package com.dalnobex.event.ui.map

import android.graphics.Bitmap

import com.dalnobex.event.dao.model.map.FloorPlanData
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

import java.io.File
import java.io.IOException

interface FloorPlanContract {
    interface View : IBaseView {

        @Throws(IOException::class)
        fun getFloorPlanDir(): File

        fun onBindFloorPlanDetail(floorPlanDetail: FloorPlanData.FloorPlanDetail)

        fun onLoadBitmap(bitmap: Bitmap)

        fun showEmptyLayoutVisibility(visibility: Boolean, message: String?)
    }

    interface Presenter : IBasePresenter<View> {
        /**
         * refresh has no default and follows a defaulted parameter, so a call that omits
         * refreshLocation must pass refresh by name.
         */
        fun initialize(floorPlanId: Int, refreshLocation: Boolean = true, refresh: Boolean)
    }
}
