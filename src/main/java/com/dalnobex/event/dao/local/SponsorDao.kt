/*
 * Serves sponsor data for an app edition from the local sponsor table, refreshing it from the
 * server when needed, and sends results to the caller's Handler from a background thread.
 * getSponsorList may sync first. It then reads sponsors through sponsorList, which orders them and
 * groups them by category, and builds list headers through createSection. getSponsorDetail reads
 * one sponsor without syncing. Each reply is a Message whose Bundle carries SUCCESS, MESSAGE and
 * sometimes response_code, with the sponsor data in message.obj.
 */
package com.dalnobex.event.dao.local

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.SparseArray

import com.dalnobex.event.dao.api.ApiDownloadManager
import com.dalnobex.event.dao.model.sponsor.SponsorDetail
import com.dalnobex.event.dao.remote.SponsorDownload
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.ui.sponsors.list.adapter.SponsorHeaderSection

/*
* This Dao will do the works related to Sponsor database.
*/
class SponsorDao(private val dataManager: IDataManager) {
    private var db: SQLiteDatabase

    init {
        db = dataManager.sqLiteDatabase
    }

    /**
     * Syncs when the network is connected and either a refresh is requested or the edition has no
     * sponsor rows; for example, a count of 0 forces a download even with isRefresh false.
     */
    fun getSponsorList(appEditionId: Int, isRefresh: Boolean, handler: Handler) {
        //fetch data from Sponsor's table in background thread to avoid blocking of the UI
        Thread(Runnable {
            val bundle = Bundle()
            val message = Message.obtain()
            message.data = bundle
            var exception: Exception? = null
            try {
                val getCountQuery = "SELECT COUNT(sponsor_web_id) FROM sponsor " +
                        " WHERE app_edition_id = $appEditionId"
                //To get the count of records in db
                val count = DatabaseUtils.longForQuery(db, getCountQuery, null).toInt()
                if (dataManager.isNetworkConnected && (isRefresh || count <= 0)) {
                    //get data from api and will sync in local db
                    val apiDownloadManager = ApiDownloadManager(dataManager)
                    // Start downloading from server.
                    apiDownloadManager.syncData(arrayOf(SponsorDownload::class.java))
                }
            } catch (ex: Exception) {
                // A failure in the count query or the sync is kept, and the local read still runs.
                exception = ex
                bundle.putString("MESSAGE", ex.message)
                if (ex is WebServiceException) {
                    bundle.putInt("response_code", ex.statusCode)
                    if (ex.isUnAuthorized) {
                        // do not fetch local db if un-authorized access
                        handler.sendMessage(message)
                        // An unauthorized error stops here, so no local data is sent.
                        return@Runnable
                    }
                }
            }
            try {
                val sponsorList = sponsorList(appEditionId)
                // When rows exist, success is reported even if the sync failed.
                if (sponsorList.isNotEmpty()) {
                    val sectionList = createSection(sponsorList)
                    message.obj = sponsorList

                    bundle.putSparseParcelableArray("data", sectionList)
                    bundle.putString("MESSAGE", "Sponsor Detail Received successful")
                    bundle.putBoolean("SUCCESS", true)
                } else {
                    if (exception != null) {
                        // An empty table after a failed sync is reported as that failure. The
                        // rethrow lands in the catch below, which sets MESSAGE and response_code
                        // without SUCCESS.
                        throw exception
                    }
                    message.obj = sponsorList

                    // An empty table with no error counts as success, with an empty section array.
                    bundle.putSparseParcelableArray("data", SparseArray<SponsorHeaderSection>())
                    bundle.putString("MESSAGE", "Sponsor Detail Received successful")
                    bundle.putBoolean("SUCCESS", true)
                }
            } catch (ex: Exception) {
                //In case of error
                bundle.putString("MESSAGE", ex.message)
                if (ex is WebServiceException) {
                    val webServiceException = ex
                    bundle.putInt("response_code", webServiceException.statusCode)
                }
            }

            handler.sendMessage(message)
        }).start()
    }

    private fun sponsorList(appEditionId: Int): List<SponsorDetail> {
        val sponsorList = ArrayList<SponsorDetail>()
        // Orders sponsors by category_order, with NULL treated as 9999 so those sort last, and
        // then by name without regard to case.
        val getSponsorListQuery =
                "SELECT * FROM sponsor WHERE app_edition_id = " +
                        appEditionId + "  ORDER BY CASE WHEN category_order IS NULL THEN 9999 ELSE " +
                        "category_order END,  name COLLATE NOCASE ASC"
        val cursor = db.rawQuery(getSponsorListQuery, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val sponsorDetail = SponsorDetail().parseCursorDetail(cursor)
                sponsorList.add(sponsorDetail)
                cursor.moveToNext()
            }
        }
        cursor.close()
        // groupBy keeps categories in the order they first appear and keeps the order inside each
        // one, so each category ends up contiguous. For example, Gold A, Silver B, Gold C become
        // A, C, B.
        return sponsorList.groupBy { it.category ?: "Others" }.values.flatten()
    }

    /**
     * Each header's sectioned position is the index of its first sponsor plus the number of
     * headers before it. For example, Gold at 0 and 1 with Silver at 2 put Gold's header at 0 and
     * Silver's at 3.
     */
    private fun createSection(sponsorList: List<SponsorDetail>): SparseArray<SponsorHeaderSection> {
        var sectionList: SparseArray<SponsorHeaderSection>
        try {
            sectionList = SparseArray()
            var sectionHeader: SponsorHeaderSection? = null
            var count = 0
            var section = 0
            val seenCategories = HashSet<String>()

            for (i in sponsorList.indices) {
                val sponsorDetail = sponsorList[i]
                val category: String = sponsorDetail.category ?: "Others"
                // add returns true only for a category's first sponsor, which opens a header.
                // Later sponsors only raise the current header's count, so categories must be
                // contiguous.
                if (seenCategories.add(category)) {
                    sectionHeader = SponsorHeaderSection(i, category, 1)
                    val categoryImageUrl = sponsorDetail.sponsorCategory?.image
                    sectionHeader.imageUrl = categoryImageUrl
                    sectionHeader.sectionedPosition = sectionHeader.firstPosition + section
                    sectionList.append(sectionHeader.sectionedPosition, sectionHeader)
                    section++
                    count = 1
                } else {
                    count++
                    sectionHeader?.count = count
                }
            }
        } catch (e: Exception) {
            // Any failure yields an empty section array instead of a partial one.
            sectionList = SparseArray()
        }
        return sectionList
    }

    /**
     * Reads one sponsor from the local table only; there is no sync.
     */
    fun getSponsorDetail(appEditionId: Int, sponsorId: Int, handler: Handler) {
        Thread(Runnable {
            val bundle = Bundle()
            val message = Message.obtain()
            message.data = bundle
            try {
                val getSpeakerDetailQuery = "SELECT * FROM sponsor " +
                        " WHERE sponsor_web_id = $sponsorId AND app_edition_id = $appEditionId"

                val cursor = db.rawQuery(getSpeakerDetailQuery, null)
                var sponsorDetails: SponsorDetail? = null
                // Only the first matching row is used.
                if (cursor.moveToFirst()) {
                    sponsorDetails = SponsorDetail().parseCursorDetail(cursor)
                }
                cursor.close()
                if (sponsorDetails == null) {
                    // A missing sponsor becomes an error MESSAGE without SUCCESS.
                    throw Exception("Sponsor details not found")
                }
                message.obj = sponsorDetails
                bundle.putBoolean("SUCCESS", true)
                bundle.putString("MESSAGE", "Success")
            } catch (ex: Exception) {
                bundle.putString("MESSAGE", ex.message)
            }

            handler.sendMessage(message)
        }).start()
    }

    companion object {
        private val TAG = "SponsorDao"
    }
}
