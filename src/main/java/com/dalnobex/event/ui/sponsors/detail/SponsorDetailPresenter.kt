/*
 * Loads one sponsor's detail through SponsorDao and handles the reply on the main looper. On
 * success the detail goes to the attached view; on failure the view shows the message and closes
 * its screen.
 */
package com.dalnobex.event.ui.sponsors.detail

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.dalnobex.event.dao.local.SponsorDao
import com.dalnobex.event.dao.model.sponsor.SponsorDetail
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter

class SponsorDetailPresenter(view: SponsorDetailContract.View) : BasePresenter<SponsorDetailContract.View>(view),
        SponsorDetailContract.Presenter {
    private val sponsorDao = SponsorDao(view)

    override fun fetchSponsorDetail(appEditionId: Int, sponsorId: Int) {
        if (!isViewAttached)
            return

        sponsorDao.getSponsorDetail(appEditionId, sponsorId, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)

                // This is checked again because the view may have detached while the request was
                // running; a reply that arrives then is dropped.
                if (!isViewAttached)
                    return

                if (isSuccess) {
                    val sponsorDetail = msg.obj as SponsorDetail
                    view?.onBindSponsorDetail(sponsorDetail)
                } else {
                    view?.showToastMessage(message)
                    view?.closeActivity()
                }
            }
        }))
    }
}
