/*
 * Downloads the module list that makes up the app menu for the active edition and mirrors it into
 * the local menu table. downloadData asks for the Visitor or Exhibitor list depending on the
 * stored user, sends the request with the edition id and token, accepts a 404 as an empty answer
 * and passes the module list to saveAppModuleDetail. That method upserts each valid module by
 * edition and module id. It then deletes the edition's menu rows that the response no longer
 * contains.
 */
package com.dalnobex.event.dao.remote

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.dalnobex.event.dao.api.ApiDownloadService
import com.dalnobex.event.dao.api.ApiService
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.local.LoginDao
import com.dalnobex.event.dao.model.module.AppEditionModule
import com.dalnobex.event.dao.model.module.AppModuleRequest
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.utils.ServiceValidationUtil
import java.net.HttpURLConnection

class ModuleDownload : ApiDownloadService {
    constructor() : super()

    constructor(dataManager: IDataManager) : super(dataManager)

    @Throws(Exception::class)
    override fun downloadData() {
        // There is no network check here, unlike the floor plan and lead downloads, so an offline
        // call fails at execute and is handled by the catch below.
        try {
            val appEditionId = appPreferences.activeAppEditionId
            val pref = appPreferences.editionPreferences

            val appModuleRequest = AppModuleRequest()

            if (pref.isGuestUser) {
                appModuleRequest.type = VISITOR
            } else {
                val userDetail = LoginDao(dataManager).getUserDetail(appEditionId)
                val isExhibitor = userDetail.exhibitorAppAccess
                val exhibitorId = userDetail.exhibitorId

                // Exhibitor is requested only when the stored user has exhibitor app access and an
                // exhibitor id, both above 0. For example, access 1 with exhibitor id 0 still asks
                // for the Visitor list.
                appModuleRequest.type = if (isExhibitor > 0 && exhibitorId > 0){
                    EXHIBITOR
                } else{
                    VISITOR
                }
            }

            appModuleRequest.appEditionId = appEditionId
            appModuleRequest.token = pref.token

            val service = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)

            val response = service.getAppModuleList(appModuleRequest).execute()
            // A 404 means no modules; the stored menu is then cleared below
            if (response.code() != HttpURLConnection.HTTP_NOT_FOUND) {
                ServiceValidationUtil.validateDownloadResponse(response, "No Modules available")
            }

            val appModule = response.body()
            // Retrofit gives a null body for a non-2xx response such as 404, so null is passed on
            // and the edition's whole menu is emptied.
            saveAppModuleDetail(appEditionId, appModule?.appEditionModule)
        } catch (e: Exception) {
            e.printStackTrace()

            throw ServiceValidationUtil.validateDownloadException(e, "No Modules available", HttpURLConnection.HTTP_INTERNAL_ERROR)
        }

    }

    @Throws(Exception::class)
    private fun saveAppModuleDetail(appEditionId: Int, appModuleDetails: List<AppEditionModule>?) {
        val db = dataManager.sqLiteDatabase

        val moduleIds = ArrayList<String>()
        if (appModuleDetails != null) {
            for (appEditionModule in appModuleDetails) {
                // Entries without a module, without an id, or with an id of 0 or less are skipped;
                // if such an entry is already stored, the cleanup below deletes it.
                val appModule = appEditionModule.appModule ?: continue
                val moduleId = appEditionModule.id ?: continue

                if (moduleId <= 0) continue

                moduleIds.add(moduleId.toString())

                val values = ContentValues()
                values.put("app_module_id", moduleId)
                values.put("app_edition_id", appEditionId)
                values.put("am_name", appModule.name)
                values.put("am_order", appEditionModule.moduleOrder)
                values.put("am_type", appModule.type)
                values.put("am_status", appModule.status)

                // Insert when this edition has no row for the module id, otherwise update it. A
                // result of 0 or less aborts the save before the cleanup runs.
                val rows = if (DatabaseUtils.longForQuery(db, "SELECT COUNT(app_module_id) FROM menu" +
                                " WHERE app_edition_id = $appEditionId AND app_module_id = $moduleId", null) <= 0)
                    db.insertWithOnConflict("menu", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                else
                    db.updateWithOnConflict("menu", values, "app_edition_id = $appEditionId AND app_module_id = $moduleId", null, SQLiteDatabase.CONFLICT_REPLACE).toLong()

                if (rows <= 0)
                    throw Exception("Failed to save - " + appModule.name!!)

            }
        }

        if (moduleIds.size > 0) {
            // Example: stored ids 1, 2 and 4 with response ids 1 and 2 removes 4. The ids are also
            // passed as bind arguments for the IN list.
            val moduleTypes = moduleIds.toTypedArray<String>()
            db.delete("menu", "app_edition_id = $appEditionId AND app_module_id NOT IN (${prepareInArgument(moduleTypes)})", moduleTypes)
        } else {
            db.delete("menu", "app_edition_id = $appEditionId", null)
        }
    }

    companion object {

        private val TAG = ModuleDownload::class.java.simpleName

        private val VISITOR = "Visitor"
        private val EXHIBITOR = "Exhibitor"

    }
}
