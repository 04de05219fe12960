/*
 * Declares the speaker list screen's presenter and view: the presenter starts category, speaker
 * and track lookups, and the view receives their results along with loading, dropdown, filter and
 * empty-state toggles.
 */
package com.dalnobex.event.ui.speaker.list

import android.util.SparseArray

import com.dalnobex.event.dao.model.session.SessionFilterDetail
import com.dalnobex.event.dao.model.speaker.SpeakerDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.ui.speaker.list.adapter.SpeakerSection

interface SpeakerListContract {

    interface Presenter : IBasePresenter<View> {
        fun fetchCategoryList(sortByTypeId: Int, isRefresh: Boolean)
        fun fetchSpeakerList(session_course_id: Int, sortBy: Int, isRefresh: Boolean)
        fun isTrackAvailable(appEditionId: Int)
    }

    interface View : IBaseView {
        fun dropDownEnabled(enabled: Boolean)
        fun updateCategoryList(sortByTypeId: Int, categoryList: List<SessionFilterDetail>)
        fun filterVisibility(visibility: Boolean)
        /**
         * Gets section entries in an int-keyed SparseArray next to the flat speaker list; the
         * presenter sends an empty SparseArray rather than null when no sections arrive.
         */
        fun populateSpeakerList(mSections: SparseArray<SpeakerSection>, speakers: List<SpeakerDetail>)
        fun emptyLayoutVisibility(visibility: Boolean)
        fun swipeRefreshing(refreshing: Boolean)
        fun onTrackMenuItemValidate(count: Int)
    }
}
