/*
 * Loads the sponsor list for one app edition through SponsorDao and passes the result to the view.
 * fetchSponsorList turns the refresh spinner on and gives the DAO a Handler bound to the main
 * looper. The reply message carries the header sections in its Bundle under "data" and the sponsor
 * list in obj. The handler then shows the list or a toast, sets the empty layout and stops the
 * spinner.
 */
package com.dalnobex.event.ui.sponsors.list

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import com.dalnobex.event.R
import com.dalnobex.event.dao.local.SponsorDao
import com.dalnobex.event.dao.model.sponsor.SponsorDetail
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.ui.sponsors.list.adapter.SponsorHeaderSection
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.helper.mvp.IDataManager

class SponsorListPresenter(view: SponsorListContract.View, dataManager: IDataManager)
    : BasePresenter<SponsorListContract.View>(view), SponsorListContract.Presenter {

    private val mDao = SponsorDao(dataManager)

    override fun fetchSponsorList(appEditionId: Int, refresh: Boolean) {
        if (!isViewAttached)
            return
        view?.swipeRefreshing(true)
        mDao.getSponsorList(appEditionId, refresh, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {

            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                // The reply arrives later on the main thread, so the view may have detached since
                // the request; nothing is touched then.
                if (!isViewAttached)
                    return
                var sponsorList: MutableList<SponsorDetail>? = null
                if (isSuccess) {
                    val sections = msg.data.getSparseParcelableArray<SponsorHeaderSection>("data")
                    sponsorList = msg.obj as MutableList<SponsorDetail>
                    view?.populateSponsorList(sections!!, sponsorList)
                } else {
                    view?.showToastMessage(message)
                }

                // sponsorList stays null on failure, so both a failed reply and a successful reply
                // with zero sponsors show the empty layout.
                val hasData = (sponsorList != null && sponsorList.size > 0)
                view?.emptyLayoutVisibility(!hasData)
                view?.swipeRefreshing(false)
                // The offline toast follows the normal result handling and only appears for a
                // refresh request.
                if (view?.isNetworkConnected != true && refresh)
                    view?.showToastMessage(R.string.no_internet)
            }
        }))
    }

}
