/*
 * Presents the lead registration screen: loads exhibitor products, loads a lead detail by id or by
 * scanned registration id, saves a registration and deletes a lead. Each operation passes LeadDao
 * a Handler bound to the main looper, wrapping a MyHandlerImpl callback. The callback first checks
 * isViewAttached(), then reads the result and updates the view. Most operations show a progress
 * dialog before the DAO call and hide it in the callback. Fetches branch on the callback's
 * isSuccess() and message, while save and delete read SUCCESS and MESSAGE from the message bundle.
 */
package com.dalnobex.event.ui.leads.registration

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.dalnobex.event.R
import com.dalnobex.event.dao.local.LeadDao
import com.dalnobex.event.dao.model.leads.ExhibitorLeadProduct
import com.dalnobex.event.dao.model.leads.LeadDetail
import com.dalnobex.event.dao.model.leads.RegistrationData
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.BasePresenter

class RegistrationPresenter(view: RegistrationContract.View) : BasePresenter<RegistrationContract.View>(view),
    RegistrationContract.Presenter {
    /**
     * All five operations share this one LeadDao, which is built from the same view the presenter
     * holds.
     */
    private val leadDao = LeadDao(view)

    override fun fetchExhibitorLeadProducts() {
        // Binding the Handler to the main looper makes receiveMessage run on the UI thread, where
        // the view calls below are made.
        leadDao.getExhibitorLeadProducts(Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                // If the view was detached while the request was in flight, the callback returns
                // at once, so nothing is bound and the progress dialog is not hidden.
                if(!isViewAttached()) return
                if (isSuccess()) {
                    // The cast checks only that obj is a MutableList; the element type is not
                    // checked at runtime.
                    view!!.onBindExhibitorLeadProducts(msg.obj as MutableList<ExhibitorLeadProduct>)
                } else {
                    view!!.showToastMessage(message)
                }
                view!!.hideProgressDialog()
            }
        } ))
    }

    override fun fetchLeadRegisterDetail(leadDetailId: Int) {
        view!!.showProgressDialog(view!!.getStringRes(R.string.fetch_details))
        leadDao.getLeadDetail(leadDetailId, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                if(!isViewAttached()) return
                if (isSuccess()) {
                    view?.onBindLeadDetail(msg.obj as LeadDetail)
                } else {
                    view?.showToastMessage(message)
                    // When the detail fails to load, the screen closes after the toast instead of
                    // staying open without a lead.
                    view?.closeActivity()
                }
                view?.hideProgressDialog()
            }
        } ))
    }

    override fun fetchScanRegistrationDetail(registrationId: Int) {
        if(!isViewAttached()) {
            view?.showToastMessage("Failed to fetch lead details")
            return
        }
        // The network check comes before showProgressDialog, so when offline only the no_internet
        // toast appears and no dialog is left open.
        if(!view!!.isNetworkConnected()) {
            view!!.showToastMessage(R.string.no_internet)
            return
        }
        view!!.showProgressDialog(view!!.getStringRes(R.string.fetch_details))
        leadDao.getScanRegistrationDetail(registrationId, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                if(!isViewAttached()) return
                val data = msg.data
                if (isSuccess()) {
                    // Success carries one of two payloads: a LeadDetail in msg.obj, or a
                    // RegistrationData parcelable under "Registration_data" in msg.data. If
                    // neither is present, nothing is bound, but the dialog is still hidden.
                    if (msg.obj != null && msg.obj is LeadDetail) {
                        view!!.onBindLeadDetail(msg.obj as LeadDetail)
                    } else {
                        val registrationData =
                            data.getParcelable<RegistrationData>("Registration_data")
                        if (registrationData != null) {
                            view!!.onBindRegistrationDetail(registrationData)
                        }
                    }
                } else {
                    view!!.showToastMessage(message)
                }
                view!!.hideProgressDialog()
            }
        } ))
    }

    override fun saveRegistration(leadDetail: LeadDetail) {
        if (view?.isNetworkConnected() == true) {
            view?.showProgressDialog(view?.getStringRes(R.string.registering))
            leadDao.saveRegistration(leadDetail, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    if(!isViewAttached()) return
                    val bundle = msg.data
                    // Bundle.getBoolean returns false when "SUCCESS" is absent, so a reply without
                    // that key takes the failure branch. This local message shadows the callback's
                    // message property.
                    val success = bundle.getBoolean("SUCCESS")
                    val message = bundle.getString("MESSAGE")
                    if (success) {
                        view?.onRegistrationSuccess()
                    } else {
                        view?.onRegistrationFailed(message!!)
                    }
                    view?.hideProgressDialog()
                }
            } ))
        } else {
            view!!.showToastMessage(view!!.getStringRes(R.string.no_internet))
        }
    }

    override fun deleteLead(leadDetail: LeadDetail) {
        if (!view!!.isNetworkConnected()) {
            view!!.showToastMessage(view!!.getStringRes(R.string.no_internet))
            return
        }
        view!!.showProgressDialog(view!!.getStringRes(R.string.registering))
        leadDao.deleteLead(leadDetail, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                if(!isViewAttached()) return
                val bundle = msg.data
                val success = bundle.getBoolean("SUCCESS")
                val message = bundle.getString("MESSAGE")
                // The dialog is hidden before closeActivity runs, so it is dismissed before the
                // screen finishes.
                view!!.hideProgressDialog()
                if (success) {
                    view!!.showToastMessage("Deleted successfully")
                    view!!.closeActivity()
                } else {
                    view!!.showToastMessage(message)
                }
            }
        } ))
    }
}
