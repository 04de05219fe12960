/*
 * Defines the MVP contract for the profile edit screen. The presenter loads the profile and the
 * product-category interests, serves master-data pick lists and submits updates. The view binds
 * those results and shows list dialogs, business activities and field errors. Most list requests
 * take a view id and a dialog title that match the first two parameters of showListDialog.
 * Location lists chain from country to state to city by parent id.
 */
package com.dalnobex.event.ui.profile.edit

import android.support.annotation.IdRes

import com.dalnobex.event.dao.model.product.ProdCategoryResponse
import com.dalnobex.event.dao.model.profile.ProfileDetail
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView
import com.dalnobex.event.master.model.BusinessActivityResponse
import com.dalnobex.event.master.model.MasterData

interface EditProfileContract {

    interface Presenter : IBasePresenter<View> {
        fun getInterestedList()

        fun getProfileDetail()

        /**
         * Both the edited and the previous profile are passed, so an implementation has the prior
         * values available alongside the new ones.
         */
        fun updateProfile(newProfileDetail: ProfileDetail, oldProfileDetail: ProfileDetail)

        fun populateEntityList(@IdRes textId: Int, title: String)

        fun fetchEntityTypes(@IdRes textId: Int, title: String)

        fun fetchCompanyIndustryList(@IdRes textId: Int, title: String)

        fun populateIndustryList(@IdRes textId: Int, title: String)

        /**
         * businessActivityList is optional and defaults to null when the caller has none to
         * supply.
         */
        fun fetchBusinessActivities(
                industryId: Int,
                businessActivityList: List<BusinessActivityResponse.BusinessActivity>? = null)

        /**
         * Job functions and job titles are requested per industry id, so an industry has to be
         * known before these lists apply.
         */
        fun populateJobFunctionList(industryId: Int, @IdRes textId: Int, title: String)

        fun populateJobTitleList(industryId: Int, @IdRes textId: Int, title: String)

        fun populateSeniorityList( @IdRes textId: Int, title: String)

        fun populateCountryList( @IdRes textId: Int, title: String)

        /**
         * States are requested for one country id, and cities for one state id, so each list
         * depends on the choice made in the level above.
         */
        fun populateStateList(countryId: Int, @IdRes textId: Int, title: String)

        fun populateCityList(stateId: Int, @IdRes textId: Int, title: String)

        fun populateNationalityList( @IdRes textId: Int, title: String)

        fun populateAgeGroupList( @IdRes textId: Int, title: String)

        fun populateSalutationList( @IdRes textId: Int, title: String)
    }

    interface View : IBaseView {
        fun onBindProfileDetail(profileDetail: ProfileDetail)

        fun onBindContactProdCatInterestList(contactProdCatInterestList: List<ProdCategoryResponse.ProductCategoryDetail>)

        fun showListDialog(@IdRes textId: Int, title: String, entityMasterData: List<MasterData>)

        fun showBusinessActivities(businessActivityMasterData: List<BusinessActivityResponse.BusinessActivity>)

        fun profileUpdated()

        /**
         * errorMessage is nullable, so a null value can be passed for a field that has no error.
         */
        fun setEditErrorMessage(viewId: Int, errorMessage: String?)
    }
}
