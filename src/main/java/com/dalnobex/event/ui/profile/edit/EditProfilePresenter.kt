/*
 * Drives the profile-editing screen: it loads the current profile, fetches the master-data lists
 * behind each pick dialog, loads product categories of interest, and submits the edited profile.
 * Every operation hands a data-access object (LoginDao, or the shared MasterDataManager) an
 * Android Handler bound to the main looper and wrapping a MyHandlerImpl subclass, so results come
 * back through receiveMessage on the UI thread. Each callback first lets MyHandlerImpl process the
 * message, then reads its isSuccess and message fields. It stops early if the view has detached,
 * otherwise routes msg.obj to the view or shows the error text, and finally hides the progress
 * dialog. The only shared state is the view reference held by BasePresenter and the single
 * MasterDataManager.
 */
package com.dalnobex.event.ui.profile.edit

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.local.LoginDao
import com.dalnobex.event.dao.model.product.ProdCategoryResponse
import com.dalnobex.event.dao.model.profile.ProfileDetail
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter
import com.dalnobex.event.master.MasterDataManager
import com.dalnobex.event.master.model.BusinessActivityResponse
import com.dalnobex.event.master.model.MasterData
import java.io.File

/**
 * The view goes to BasePresenter, which exposes it as the nullable view property used throughout.
 * cacheInterceptor and cacheDir are used only to build the MasterDataManager below.
 */
class EditProfilePresenter constructor(
    view: EditProfileContract.View,
    cacheInterceptor: ApiServiceUtil.CacheInterceptor?,
    cacheDir: File?
) :
    BasePresenter<EditProfileContract.View>(view), EditProfileContract.Presenter {

    /**
     * One manager, built with the same view, serves every list request from this presenter, so all
     * lists share the same cache interceptor and cache directory.
     */
    private val masterDataManager = MasterDataManager(view, cacheInterceptor, cacheDir)

    override fun getProfileDetail() {
        // view!! makes an attached view a precondition: calling this with no view throws a
        // NullPointerException before any dialog is shown. A new LoginDao is built on each call,
        // and no instance is kept between requests.
        val loginDao = LoginDao(view!!)
        view?.showProgressDialog(R.string.fetch_details)
        // Binding the Handler to the main looper means receiveMessage runs on the UI thread
        // whichever thread LoginDao posts the result from, so the view can be touched directly.
        loginDao.getProfileDetail(Handler(Looper.getMainLooper(),
            object : MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    // The screen may be gone by the time the response arrives. Returning here
                    // skips every view call, including hideProgressDialog, since there is nothing
                    // left to update.
                    if (!isViewAttached()) {
                        return
                    }
                    if (isSuccess) {
                        // On success msg.obj must be a ProfileDetail; any other payload makes this
                        // cast throw a ClassCastException.
                        view?.onBindProfileDetail(msg.obj as ProfileDetail)
                    } else {
                        // A failed profile load shows the error text and then closes the screen,
                        // instead of leaving an empty form open.
                        view?.showToastMessage(message)
                        view?.closeActivity()
                    }
                    // Reached on both the success and the failure path, so the dialog shown before
                    // the request is always dismissed once an attached view receives the answer.
                    view?.hideProgressDialog()
                }
            })
        )
    }

    /**
     * Every populate* method follows this shape. viewId and title are not sent to the data layer.
     * They are captured by the callback and handed back to showListDialog, so the view knows which
     * field the chosen item fills, for example the salutation field's id together with its dialog
     * title.
     */
    override fun populateSalutationList(viewId: Int, title: String) {
        view?.showProgressDialog(R.string.loading)
        masterDataManager.getSalutationList(Handler(
            Looper.getMainLooper(),
            object : MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    if (!isViewAttached())
                        return

                    if (isSuccess) {
                        // On success msg.obj must be a List<MasterData>. The cast is unchecked for
                        // the element type, so a wrong element type only fails later, when the
                        // view reads an item.
                        view?.showListDialog(viewId, title, msg.obj as List<MasterData>)
                    } else {
                        view?.showToastMessage(message)
                    }
                    view!!.hideProgressDialog()
                }
            })
        )
    }

    override fun populateAgeGroupList(viewId: Int, title: String) {
        // Unlike its siblings, this uses view!!, so it throws at once if no view is set instead of
        // quietly skipping the dialog.
        view!!.showProgressDialog(R.string.loading)
        masterDataManager.getAgeGroupList(Handler(
            Looper.getMainLooper(),
            object : MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    if (!isViewAttached()) {
                        return
                    }
                    if (isSuccess) {
                        view?.showListDialog(viewId, title, msg.obj as List<MasterData>)
                    } else {
                        view?.showToastMessage(message)
                    }
                    view?.hideProgressDialog()
                }
            })
        )
    }

    /**
     * Uses the same getIndustryList request as fetchCompanyIndustryList, so both fields are
     * offered the same list and differ only in the viewId and title passed back.
     */
    override fun populateIndustryList(viewId: Int, title: String) {
        view?.showProgressDialog(R.string.loading)
        masterDataManager.getIndustryList(Handler(
            Looper.getMainLooper(),
            object : MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    if (!isViewAttached()) {
                        return
                    }
                    if (isSuccess) {
                        view?.showListDialog(viewId, title, msg.obj as List<MasterData>)
                    } else {
                        view?.showToastMessage(message)
                    }
                    view?.hideProgressDialog()
                }
            })
        )
    }

    /**
     * industryId is passed to MasterDataManager along with the handler, so the list returned
     * depends on the industry id the caller supplies. viewId and title are again only echoed back
     * to showListDialog.
     */
    override fun populateJobFunctionList(industryId: Int, viewId: Int, title: String) {
        view?.showProgressDialog(R.string.loading)
        masterDataManager.getJobFunctionList(industryId, Handler(
            Looper.getMainLooper(),
            object : MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    if (!isViewAttached()) {
                        return
                    }
                    if (isSuccess) {
                        view?.showListDialog(viewId, title, msg.obj as List<MasterData>)
                    } else {
                        view?.showToastMessage(message)
                    }
                    view?.hideProgressDialog()
                }
            })
        )
    }

    /**
     * Same flow as populateJobFunctionList, but the request goes to getIndustryJobTitleList with
     * the same industryId argument.
     */
    override fun populateJobTitleList(industryId: Int, viewId: Int, title: String) {
        view?.showProgressDialog(R.string.loading)
        masterDataManager.getIndustryJobTitleList(industryId, Handler(
            Looper.getMainLooper(),
            object : MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    if (!isViewAttached()) {
                        return
                    }
                    if (isSuccess) {
                        view?.showListDialog(viewId, title, msg.obj as List<MasterData>)
                    } else {
                        view?.showToastMessage(message)
                    }
                    view?.hideProgressDialog()
                }
            })
        )
    }


    /**
     * No id argument: the entity list is requested with the handler alone.
     */
    override fun populateEntityList(viewId: Int, title: String) {
        view?.showProgressDialog(R.string.loading)
        masterDataManager.getEntityList(Handler(
            Looper.getMainLooper(),
            object : MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    if (!isViewAttached()) {
                        return
                    }
                    if (isSuccess) {
                        view?.showListDialog(viewId, title, msg.obj as List<MasterData>)
                    } else {
                        view?.showToastMessage(message)
                    }
                    view?.hideProgressDialog()
                }
            })
        )
    }

    /**
     * Seniority options arrive as a plain List<MasterData> and are shown in the shared list
     * dialog.
     */
    override fun populateSeniorityList(viewId: Int, title: String) {
        view?.showProgressDialog(R.string.loading)
        masterDataManager.getSeniorityList(Handler(
            Looper.getMainLooper(),
            object : MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    if (!isViewAttached()) {
                        return
                    }
                    if (isSuccess) {
                        view?.showListDialog(viewId, title, msg.obj as List<MasterData>)
                    } else {
                        view?.showToastMessage(message)
                    }
                    view?.hideProgressDialog()
                }
            })
        )
    }

    /**
     * Nationality has no request of its own: it calls getCountryList, exactly like
     * populateCountryList, and only the viewId and title returned to the view differ.
     */
    override fun populateNationalityList(viewId: Int, title: String) {
        view?.showProgressDialog(R.string.loading)
        masterDataManager.getCountryList(Handler(
            Looper.getMainLooper(),
            object : MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    if (!isViewAttached()) {
                        return
                    }
                    if (isSuccess) {
                        view?.showListDialog(viewId, title, msg.obj as List<MasterData>)
                    } else {
                        view?.showToastMessage(message)
                    }
                    view?.hideProgressDialog()
                }
            })
        )
    }

    override fun populateCountryList(viewId: Int, title: String) {
        view?.showProgressDialog(R.string.loading)
        masterDataManager.getCountryList(Handler(
            Looper.getMainLooper(),
            object : MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    if (!isViewAttached()) {
                        return
                    }
                    if (isSuccess) {
                        view?.showListDialog(viewId, title, msg.obj as List<MasterData>)
                    } else {
                        view?.showToastMessage(message)
                    }
                    view?.hideProgressDialog()
                }
            })
        )
    }

    /**
     * The state list needs a countryId, and the city list below needs a stateId, so these requests
     * can only be made once the parent id is known.
     */
    override fun populateStateList(countryId: Int, viewId: Int, title: String) {
        view?.showProgressDialog(R.string.loading)
        masterDataManager.getStateList(countryId, Handler(
            Looper.getMainLooper(),
            object : MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    if (!isViewAttached()) {
                        return
                    }
                    if (isSuccess) {
                        view?.showListDialog(viewId, title, msg.obj as List<MasterData>)
                    } else {
                        view?.showToastMessage(message)
                    }
                    view?.hideProgressDialog()
                }
            })
        )
    }

    override fun populateCityList(stateId: Int, viewId: Int, title: String) {
        view?.showProgressDialog(R.string.loading)
        masterDataManager.getCityList(stateId, Handler(
            Looper.getMainLooper(),
            object : MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    if (!isViewAttached()) {
                        return
                    }
                    if (isSuccess) {
                        view?.showListDialog(viewId, title, msg.obj as List<MasterData>)
                    } else {
                        view?.showToastMessage(message)
                    }
                    view?.hideProgressDialog()
                }
            })
        )
    }

    /**
     * Identical in behaviour to populateIndustryList: the same manager call, the same result
     * handling and the same dialog.
     */
    override fun fetchCompanyIndustryList(viewId: Int, title: String) {
        view?.showProgressDialog(R.string.loading)
        masterDataManager.getIndustryList(Handler(
            Looper.getMainLooper(),
            object : MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    if (!isViewAttached()) {
                        return
                    }
                    if (isSuccess) {
                        view?.showListDialog(viewId, title, msg.obj as List<MasterData>)
                    } else {
                        view?.showToastMessage(message)
                    }
                    view?.hideProgressDialog()
                }
            })
        )
    }

    /**
     * Both industryId and the caller's list, which may be null, go to getBusinessActivities. The
     * result goes to showBusinessActivities rather than the generic list dialog, which is why this
     * method takes no viewId or title.
     */
    override fun fetchBusinessActivities(
        industryId: Int,
        list: List<BusinessActivityResponse.BusinessActivity>?
    ) {
        view?.showProgressDialog(R.string.loading)
        masterDataManager.getBusinessActivities(industryId, list, Handler(
            Looper.getMainLooper(),
            object : MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    if (!isViewAttached()) {
                        return
                    }
                    if (isSuccess) {
                        // msg.obj is expected to be a
                        // List<BusinessActivityResponse.BusinessActivity> on success, not
                        // MasterData.
                        view?.showBusinessActivities(msg.obj as List<BusinessActivityResponse.BusinessActivity>)
                    } else {
                        view?.showToastMessage(message)
                    }
                    view?.hideProgressDialog()
                }
            })
        )
    }

    /**
     * Entity types use the shared list dialog, like the populate* methods.
     */
    override fun fetchEntityTypes(viewId: Int, title: String) {
        view?.showProgressDialog(R.string.loading)
        masterDataManager.getEntityTypes(Handler(
            Looper.getMainLooper(),
            object : MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    if (!isViewAttached()) {
                        return
                    }
                    if (isSuccess) {
                        view?.showListDialog(viewId, title, msg.obj as List<MasterData>)
                    } else {
                        view?.showToastMessage(message)
                    }
                    view?.hideProgressDialog()
                }
            })
        )
    }

    override fun getInterestedList() {
        // view!! requires an attached view. Unlike the other requests, no progress dialog is shown
        // before this one is sent.
        LoginDao(view!!).getEditUIProdCategories(
            Handler(Looper.getMainLooper(), object :
                MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    // This callback does not call super.receiveMessage before reading isSuccess
                    // and message, unlike every other callback here.
                    if (!isViewAttached()) {
                        return
                    }
                    // The progress dialog is hidden before the result is dispatched, whereas the
                    // other callbacks hide it last.
                    view?.hideProgressDialog()
                    if (isSuccess){
                        // On success the payload is cast to a MutableList of ProductCategoryDetail
                        // and bound directly as the interest list.
                        view?.onBindContactProdCatInterestList(msg.obj as MutableList<ProdCategoryResponse.ProductCategoryDetail>)
                    }else{
                        view?.showToastMessage(message)
                    }
                }
            })
        )
    }

    override fun updateProfile(
        newProfileDetail: ProfileDetail,
        oldProfileDetail: ProfileDetail
    ) {
        // The != true comparison treats both "not connected" and "no view" (a null result) as
        // offline. Nothing is sent in either case, and with no view the toast call does nothing.
        if (view?.isNetworkConnected != true) {
            view?.showToastMessage(R.string.no_internet)
            return
        }
        val loginDao = LoginDao(view!!)
        view?.showProgressDialog(R.string.saving)
        // Both the edited and the original profile go to LoginDao, so the data layer receives the
        // full before and after state in one call.
        loginDao.updateProfile(newProfileDetail,
            oldProfileDetail,
            Handler(Looper.getMainLooper(),
                object : MyHandlerImpl(view) {
                    override fun receiveMessage(msg: Message) {
                        super.receiveMessage(msg)
                        if (!isViewAttached()) {
                            return
                        }
                        if (isSuccess) {
                            // On success the view gets a fixed confirmation string and then
                            // profileUpdated(), in that order.
                            view?.showToastMessage(R.string.update_profile_response)
                            view?.profileUpdated()
                        } else {
                            view?.showToastMessage(message)
                            // On failure the error text is shown as a toast and also passed with
                            // msg.what to setEditErrorMessage, so the view receives the message's
                            // code alongside the text.
                            view?.setEditErrorMessage(msg.what, message)
                        }
                        view?.hideProgressDialog()
                    }
                })
        )
    }
}
