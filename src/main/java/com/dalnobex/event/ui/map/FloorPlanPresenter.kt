/*
 * Loads a floor plan in two asynchronous steps: first the plan detail from FloorPlanDao, then its
 * bitmap from a directory the view provides. Both results come back to MyHandlerImpl subclasses on
 * the main looper, and each reads the inherited isSuccess and message only after the super
 * receiveMessage call. The progress dialog opened in initialize stays up through both steps.
 */
package com.dalnobex.event.ui.map

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.dalnobex.event.R
import com.dalnobex.event.dao.local.FloorPlanDao
import com.dalnobex.event.dao.model.map.FloorPlanData
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter

import java.io.File
import java.io.IOException

class FloorPlanPresenter(view: FloorPlanContract.View) : BasePresenter<FloorPlanContract.View>(view), FloorPlanContract.Presenter {

    private val dao: FloorPlanDao = FloorPlanDao(view)

    override fun initialize(floorPlanId: Int, refreshLocation: Boolean, refresh: Boolean) {

        // The handler is built before the request, so the same one serves both the specific lookup
        // and the parent lookup below.
        val callback = Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                // check if view is still attached
                if (!isViewAttached) return
                view?.showEmptyLayoutVisibility(false, null)
                if (isSuccess) {
                    val floorPlanDetail = msg.obj as FloorPlanData.FloorPlanDetail
                    view?.onBindFloorPlanDetail(floorPlanDetail)

                    try {
                        // Success here does not hide the dialog; loadBitmap's handler hides it
                        // when the image step ends.
                        loadBitmap(view!!.getFloorPlanDir(), floorPlanDetail, refresh)
                    } catch (e: IOException) {
                        view?.hideProgressDialog()
                        view?.showToastMessage(e.message ?: "")
                        // A directory failure ends the screen: the exception text, or an empty
                        // string when there is none, is shown as a toast and the activity is
                        // closed.
                        view?.closeActivity()
                    }
                } else {
                    view?.showEmptyLayoutVisibility(true, message)
                    view?.hideProgressDialog()
                }
            }
        })

        view?.showProgressDialog(R.string.loading)
        // A positive id such as 5 loads that plan; an id of zero or below loads the parent plan
        // instead.
        if (floorPlanId > 0) {
            dao.getFloorPlanDetail(floorPlanId, refresh, callback)
        } else {
            dao.getParentFloorPlanDetail(refresh, callback)
        }
    }

    internal fun loadBitmap(floorPlanDir: File, floorPlanDetail: FloorPlanData.FloorPlanDetail, refresh: Boolean) {

        dao.getBitmap(floorPlanDir, floorPlanDetail, refresh, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                if (!isViewAttached) return

                view?.showEmptyLayoutVisibility(false, null)
                view?.hideProgressDialog()
                if (isSuccess) {
                    val bitmap = msg.obj as Bitmap
                    view?.onLoadBitmap(bitmap)
                } else {
                    view?.showEmptyLayoutVisibility(true, "Floor map not found")
                }
                // The != true check treats a null view as offline, and the no-internet toast
                // appears only for refresh requests, after the result is shown.
                if (view?.isNetworkConnected() != true) {
                    if (refresh) {
                        view?.showToastMessage(R.string.no_internet)
                    }
                }
            }
        }))

    }

}
