/*
 * Loads the menu modules for one app edition on a background thread and reports them to the
 * caller's Handler as a Message. getAppModuleList can sync modules from the server first. It then
 * reads the exhibitor and visitor rows from the local menu table through getLocalModuleListV2,
 * which gives each row an icon, a subtitle and an action via updateAppEditionModule. Results
 * travel in the message's Bundle under the type constants as keys, next to SUCCESS, MESSAGE and
 * response_code. Every query uses the database handle taken from the data manager at construction.
 */
package com.dalnobex.event.dao.local

import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log

import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiDownloadManager
import com.dalnobex.event.dao.model.module.AppEditionModule
import com.dalnobex.event.dao.remote.ModuleDownload
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager

class MenuDao(private val dataManager: IDataManager) {
    private val db: SQLiteDatabase

    init {
        // The handle is fetched once here, and every later query on any thread uses it.
        db = dataManager.sqLiteDatabase
    }

    /**
     * Returns at once; the outcome arrives later on handler. A server sync runs only when
     * isRefresh is true and the network is connected; otherwise the local table is read as it is.
     */
    fun getAppModuleList(appEditionId: Int, loggedIn: Boolean, isRefresh: Boolean, handler: Handler) {
        Thread(Runnable {
            Log.d(TAG, "####getAppModuleList")
            val bundle = Bundle()
            val message = Message.obtain()
            message.data = bundle
            var exception: Exception? = null
            try {
                if (dataManager.isNetworkConnected && isRefresh) {
                    try {
                        val apiDownloadManager = ApiDownloadManager(dataManager)
                        apiDownloadManager.syncData(arrayOf(ModuleDownload::class.java))
                    } catch (ex: Exception) {
                        // A failed sync is kept so it can be reported if nothing is cached, but it
                        // does not stop the local read.
                        exception = ex
                        bundle.putString("MESSAGE", ex.message)
                        if (ex is WebServiceException) {
                            bundle.putInt("response_code", ex.statusCode)
                            if (ex.isUnAuthorized) {
                                //Control UnauthorizedAccess here
                                // do not fetch local db if un-authorized access
                                handler.sendMessage(message)
                                // An unauthorized sync error ends the thread here, so the handler
                                // gets MESSAGE and response_code but no SUCCESS and no module
                                // lists.
                                return@Runnable
                            }
                        }
                    }
                }
                var exTool: List<AppEditionModule>
                // Exhibitor modules are read only for a logged-in user; otherwise an empty list is
                // used so the bundle still carries that key.
                exTool = if (loggedIn) {
                    getLocalModuleListV2(appEditionId, EX_TOOL_MODULE_TYPE)
                } else {
                    ArrayList()
                }
                val visitorModule = getLocalModuleListV2(appEditionId, VISITOR_MODULE_TYPE)

                // Failure is reported only when the sync failed and both lists are empty. If
                // either list has rows, SUCCESS is set even though a sync error may still sit
                // under MESSAGE.
                if (exTool.isEmpty() && visitorModule.isEmpty() && exception != null) {
                    bundle.putString("MESSAGE", exception.message)
                } else {
                    // These casts hold because getLocalModuleListV2 and the empty branch both
                    // build an ArrayList; any other List type would throw here and land in the
                    // outer catch.
                    bundle.putParcelableArrayList(EX_TOOL_MODULE_TYPE, exTool as ArrayList<AppEditionModule>)
                    bundle.putParcelableArrayList(VISITOR_MODULE_TYPE, visitorModule as ArrayList<AppEditionModule>)
                    bundle.putBoolean("SUCCESS", true)
                }
            } catch (ex: Exception) {
                // Errors from the local read reach the handler as MESSAGE without SUCCESS.
                bundle.putString("MESSAGE", ex.message)
            }
            handler.sendMessage(message)
        }).start()
    }

    /**
     * Runs the same query as getLocalModuleListV2 but returns the rows without icon, subtitle or
     * action.
     */
    private fun getLocalModuleList(appEditionId: Int, moduleType: String): List<AppEditionModule> {
        val moduleList = ArrayList<AppEditionModule>()
        // Picks the rows for one edition and module type, ordered by am_order ascending so the
        // menu keeps its configured order.
        val getModulesQuery = "SELECT * FROM menu  WHERE app_edition_id = " + appEditionId +
                " AND am_type = '" + moduleType + "' ORDER BY am_order ASC"
        val cursor = db.rawQuery(getModulesQuery, null)
        // moveToFirst is false on an empty result, which leaves the list empty.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val module = AppEditionModule().parseCursorDetail(cursor)
                moduleList.add(module)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return moduleList
    }

    private fun getLocalModuleListV2(appEditionId: Int, moduleType: String): List<AppEditionModule> {
        val moduleList = ArrayList<AppEditionModule>()
        val getModulesQuery = "SELECT * FROM menu  WHERE app_edition_id = " + appEditionId +
                " AND am_type = '" + moduleType + "' ORDER BY am_order ASC"
        val cursor = db.rawQuery(getModulesQuery, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val module = AppEditionModule().parseCursorDetail(cursor)
                // Each module is decorated before it is added, so callers receive icon, subtitle
                // and action already set.
                updateAppEditionModule(module)
                moduleList.add(module)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return moduleList
    }

    private fun updateAppEditionModule(appEditionModule: AppEditionModule) {
        // If appModule, its name or its type is null, the module is left untouched and gets no
        // action.
        val appModule = appEditionModule.appModule ?: return
        val name = appModule.name ?: return
        val type = appModule.type ?: return
        // set the menu icon and, for some modules, the subtitle shown in the UI
        when {
            // Names match exactly and case-sensitively. An unlisted name keeps its default icon
            // and subtitle but still gets an action below.
            name.contentEquals("Leads") -> {
                appEditionModule.menuIconDrawable = R.drawable.ic_leads_svg
                appEditionModule.subTitle = dataManager.getStringRes(R.string.menu_leads_sub_title)
            }
            name.contentEquals("My Products") || name.contentEquals("Products") -> {
                appEditionModule.menuIconDrawable = R.drawable.ic_my_products_svg
                appEditionModule.subTitle = dataManager.getStringRes(R.string.menu_my_products_sub_title)
            }
            name.contentEquals("Messaging") -> {
                appEditionModule.menuIconDrawable = R.drawable.ic_visitor_directory_svg
                appEditionModule.subTitle = dataManager.getStringRes(R.string.menu_visitor_directory)
            }
            name.contentEquals("Event Guide") -> appEditionModule.menuIconDrawable = R.drawable.ic_event_guide_svg
            name.contentEquals("Announcements") -> appEditionModule.menuIconDrawable = R.drawable.ic_inbox
            name.contentEquals("Exhibitors") -> appEditionModule.menuIconDrawable = R.drawable.ic_exhibitors_svg
            name.contentEquals("Sponsors") -> appEditionModule.menuIconDrawable = R.drawable.ic_sponsors_svg
            name.contentEquals("Sessions") -> appEditionModule.menuIconDrawable = R.drawable.ic_sessions_svg
            name.contentEquals("Speakers") -> appEditionModule.menuIconDrawable = R.drawable.ic_speakers_svg
            name.contentEquals("Floor Plan") -> appEditionModule.menuIconDrawable = R.drawable.ic_floor_plan_svg
            name.contentEquals("Exhibitor Products") -> appEditionModule.menuIconDrawable = R.drawable.ic_products_svg
            name.contentEquals("My Favorites") -> appEditionModule.menuIconDrawable = R.drawable.ic_favorites_svg
            name.contentEquals("Twitter Feeds") -> appEditionModule.menuIconDrawable = R.drawable.ic_news_svg
            name.contentEquals("My Agenda") -> appEditionModule.menuIconDrawable = R.drawable.ic_my_agenda_svg
            name.contentEquals("Voting") -> appEditionModule.menuIconDrawable = R.drawable.ic_bar_chart_svg
        }

        // Builds the action key; for example, type "Visitor" and name "Floor Plan" give
        // "VISITOR_FLOOR_PLAN".
        appEditionModule.action = type.toUpperCase() + "_" + name.replace(" ", "_").toUpperCase()
    }

    companion object {
        private var TAG = "MenuDao"
        /**
         * Each type value is both the am_type filter in the query and the bundle key for that
         * list.
         */
        const val EX_TOOL_MODULE_TYPE = "Exhibitor"
        const val VISITOR_MODULE_TYPE = "Visitor"
    }
}
