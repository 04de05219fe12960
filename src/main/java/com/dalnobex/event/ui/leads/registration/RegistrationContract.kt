/*
 * Pairs the presenter requests of the lead registration screen with the view callbacks that
 * receive their outcome. The presenter deletes or saves a lead and loads registration, lead or
 * exhibitor product data. The view is told of registration success or failure and binds the lead,
 * registration and product data it is given.
 */
package com.dalnobex.event.ui.leads.registration

import com.dalnobex.event.dao.model.leads.ExhibitorLeadProduct
import com.dalnobex.event.dao.model.leads.LeadDetail
import com.dalnobex.event.dao.model.leads.RegistrationData
import com.dalnobex.event.helper.mvp.IBasePresenter
import com.dalnobex.event.helper.mvp.IBaseView

interface RegistrationContract {

  interface Presenter : IBasePresenter<View> {
    fun deleteLead(leadDetail: LeadDetail)
    fun fetchScanRegistrationDetail(registrationId: Int)
    fun fetchLeadRegisterDetail(leadDetailId: Int)
    fun fetchExhibitorLeadProducts()
    fun saveRegistration(leadDetail: LeadDetail)
  }

  interface View: IBaseView {
    fun onRegistrationSuccess()
    fun onRegistrationFailed(message: String)
    fun onBindLeadDetail(leadDetail: LeadDetail)
    fun onBindRegistrationDetail(registrationData: RegistrationData)
    fun onBindExhibitorLeadProducts(exLeadProducts: List<ExhibitorLeadProduct>)
  }

}
