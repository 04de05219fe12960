/*
 * Declares the view and presenter pair for one sponsor's detail screen: the presenter fetches by
 * edition and sponsor id, and the view receives the loaded detail.
 */
package com.dalnobex.event.ui.sponsors.detail

import com.dalnobex.event.dao.model.sponsor.SponsorDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface SponsorDetailContract {

    interface View : IBaseView {
        fun onBindSponsorDetail(sponsorDetail: SponsorDetail);
    }

    interface Presenter : IBasePresenter<SponsorDetailContract.View> {
        fun fetchSponsorDetail(appEditionId: Int, sponsorId: Int)
    }
}
