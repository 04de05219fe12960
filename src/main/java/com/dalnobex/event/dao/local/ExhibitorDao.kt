/*
 * Reads exhibitor data from the local SQLite database and hands the results to callers, either
 * directly or through Android Handler messages posted from short-lived background threads. The
 * public exhibitor-list method may first sync exhibitors, products and favourites from the server.
 * It then queries the local tables and, for the three known sort modes, groups the sorted rows
 * into sections. Those sections carry header positions for a sectioned list. Handler results
 * travel in the Message: the payload goes in obj, and a Bundle carries the flags and messages
 * under keys such as "SUCCESS", "MESSAGE", "data" and "response_code".
 */
package com.dalnobex.event.dao.local

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.SparseArray

import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiDownloadManager
import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail
import com.dalnobex.event.dao.model.exhibitor.FavExDetail
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.dao.remote.ExhibitorDownload
import com.dalnobex.event.dao.remote.FavoriteExhibitorDownload
import com.dalnobex.event.dao.remote.FavoriteProductDownload
import com.dalnobex.event.dao.remote.ProductDownload
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.ui.exhibitor.list.adapter.ExhibitorSection

class ExhibitorDao(private val dataManager: IDataManager) {
    /**
     * The database and preference handles are read once from the data manager at construction and
     * then reused by every worker thread this class starts.
     */
    private val db: SQLiteDatabase = dataManager.sqLiteDatabase
    private val appPreferences: AppPreferences = dataManager.appPreferenceManager

    /**
     * Runs on a new thread and always answers with exactly one message on the handler. An
     * unauthorized server error is sent at once, without a "SUCCESS" flag. Otherwise the local
     * query runs even if the sync failed, so stored data can still be shown.
     */
    fun getExhibitorListByType(sortBy: Int, isRefresh: Boolean, handler: Handler) {
        Thread {
            val msg = handler.obtainMessage()
            val bundle = Bundle()
            msg.data = bundle
            var exException: Exception? = null
            var appEditionId = 0
            try {
                // appEditionId is declared outside the try so the local query below can still use
                // it after a failed sync.
                appEditionId = appPreferences.activeAppEditionId
                val exhibitorCount = DatabaseUtils.longForQuery(db, "SELECT COUNT(ex_exhibitor_id) FROM exhibitor  WHERE app_edition_id = $appEditionId", null).toInt()
                // Sync from the server when refreshing or when nothing is stored locally yet
                if (dataManager.isNetworkConnected && (isRefresh || exhibitorCount <= 0))
                    ApiDownloadManager(dataManager).syncData(arrayOf(ExhibitorDownload::class.java, ProductDownload::class.java,
                            FavoriteExhibitorDownload::class.java, FavoriteProductDownload::class.java))
            } catch (exception: Exception) {
                // The sync failure is kept rather than reported here; it is rethrown later only if
                // the local query finds nothing.
                exException = exception
                bundle.putString("MESSAGE", exception.message)
                if (exception is WebServiceException) {
                    bundle.putInt("response_code", exception.statusCode)
                    if (exception.isUnAuthorized) {
                        // An unauthorized response ends the thread here, so the listener receives
                        // only "MESSAGE" and "response_code".
                        handler.sendMessage(msg)
                        return@Thread
                    }
                }
            }

            try {
                // Product-category mode needs a join with products, while the other modes read the
                // exhibitor table in a fixed order.
                val exhibitorList = if (sortBy == R.id.sort_by_product_category)
                    getExProdCategorySortByList(appEditionId)
                else getExhibitorListByType(appEditionId = appEditionId, filterType = sortBy)

                if (exhibitorList.isNotEmpty()) {
                    // Only alphabet, country and product-category modes build sections; any other
                    // sortBy value sends the list with an empty section array.
                    val sectionList: SparseArray<ExhibitorSection> = when (sortBy) {
                        R.id.sort_by_alphabet -> getAlphabetSortBy(exhibitorList)
                        R.id.sort_by_country -> getCountrySortBy(exhibitorList)
                        R.id.sort_by_product_category -> getExProductCategorySection(exhibitorList)
                        else -> SparseArray()
                    }
                    msg.obj = exhibitorList
                    bundle.putSparseParcelableArray("data", sectionList)
                    bundle.putBoolean("SUCCESS", true)
                    bundle.putString("MESSAGE", "Success")
                } else if (exException != null) throw exException
                else {
                    msg.obj = exhibitorList
                    bundle.putSparseParcelableArray("data", SparseArray())
                    bundle.putBoolean("SUCCESS", true)
                    bundle.putString("MESSAGE", "Success")
                }
            } catch (exception: Exception) {
                // "SUCCESS" is never set on this path, so the receiver must treat its absence as
                // failure.
                bundle.putString("MESSAGE", exception.message)
                if (exception is WebServiceException) {
                    bundle.putInt("response_code", exception.statusCode)
                }
            }
            handler.sendMessage(msg)

        }.start()
    }

    /**
     * Builds one entry per distinct exhibitor/category pair among active, approved products, so an
     * exhibitor with products in two categories appears twice. Each copy carries a different
     * exProdCategory.
     */
    private fun getExProdCategorySortByList(appEditionId: Int): MutableList<ExhibitorDetail> {
        val exhibitorList = mutableListOf<ExhibitorDetail>()
        val query = "SELECT DISTINCT prod_category, ex_exhibitor_id,  ex_catalog_name, ex_booth_number  FROM product P " +
                " INNER JOIN exhibitor E ON P.prod_exhibitor_id = E.ex_exhibitor_id " +
                " AND P.app_edition_id = E.app_edition_id " +
                " WHERE P.prod_status = 1 AND P.prod_approved = 1 " +
                " AND E.app_edition_id = $appEditionId"

        val cursor = db.rawQuery(query, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val prodExhibitorId = cursor.getInt(cursor.getColumnIndexOrThrow("ex_exhibitor_id"))
                val prodCategory: String? = cursor.getString(cursor.getColumnIndexOrThrow("prod_category"))

                val q = "SELECT * FROM exhibitor Ex " +
                        " LEFT JOIN  product P ON P.prod_exhibitor_id = Ex.ex_exhibitor_id " +
                        " WHERE Ex.ex_exhibitor_id = $prodExhibitorId " +
                        " AND P.prod_category = ? " +
                        " AND P.prod_status = 1 AND P.prod_approved = 1 " +
                        " GROUP BY Ex.ex_exhibitor_id"
                // The inner query returns at most one row per exhibitor because of the GROUP BY. A
                // null category is bound as the text "null".
                val exCursor = db.rawQuery(q, arrayOf(prodCategory ?: "null"))
                if (exCursor.moveToFirst()) {
                    val exhibitorDetail = ExhibitorDetail().parseCursorDetail(exCursor)
                    // The category is copied from the joined product row so the section builder
                    // can group by it.
                    exhibitorDetail.exProdCategory = exCursor.getString(exCursor.getColumnIndexOrThrow("prod_category"))
                    exhibitorList.add(exhibitorDetail)
                }
                exCursor.close()
                cursor.moveToNext()
            }
        }
        cursor.close()
        return exhibitorList
    }

    /**
     * Both the alphabet mode and any unmatched mode are handled here. Alphabet orders by
     * ex_catalog_name; the country mode and the fallback both order by ex_country.
     */
    private fun getExhibitorListByType(appEditionId: Int, filterType: Int): MutableList<ExhibitorDetail> {
        val list: MutableList<ExhibitorDetail> = mutableListOf()
        var q = "SELECT * FROM exhibitor " +
                "WHERE app_edition_id = $appEditionId"
        q = when (filterType) {
            R.id.sort_by_alphabet -> "$q ORDER BY ex_catalog_name ASC"
            R.id.sort_by_country -> "$q ORDER BY ex_country ASC"
            else -> "$q ORDER BY ex_country ASC"
        }
        val cursor = db.rawQuery(q, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                list.add(ExhibitorDetail().parseCursorDetail(cursor))
                cursor.moveToNext()
            }
        }
        cursor.close()
        return list
    }

    /**
     * Sorts the list in place, case-insensitively, by catalog name, then groups it by the
     * uppercase first character. It returns headers keyed by their position in the list once
     * headers are inserted. Any exception yields an empty array.
     */
    private fun getAlphabetSortBy(exhibitorDetailList: MutableList<ExhibitorDetail>): SparseArray<ExhibitorSection> {
        var sectionList = SparseArray<ExhibitorSection>()
        try {
            // The sort must come first: the loop below opens a section only the first time it sees
            // a key, so unsorted input would split one key's items across the wrong counts.
            exhibitorDetailList.sortWith(Comparator { o1, o2 ->
                (o1.catalogName ?: "").compareTo(o2.catalogName ?: "", ignoreCase = true)
            })
            sectionList = SparseArray()
            var section: ExhibitorSection? = null
            var groupedPosition = 0
            var startPosition = groupedPosition
            val validSet = HashSet<String>()
            // The list is sorted, so a new key opens a section and the following items extend its count
            for (index in exhibitorDetailList.indices) {
                val exhibitor = exhibitorDetailList[index]
                val name = if (exhibitor.catalogName == null) "" else exhibitor.catalogName!!
                var character = ""
                // Empty or null names fall under the empty section key.
                if (name.isNotEmpty()) {
                    val capital = name.substring(0, 1).toUpperCase()
                    character = capital
                }
                // HashSet.add returns true only for a new key, which marks the first item of a
                // section.
                if (validSet.add(character)) {
                    section = ExhibitorSection(index, character, 1)
                    section.flagUrl = exhibitor.flagUrl
                    // Each earlier header shifts later rows down by one. For names Apple, Avocado,
                    // Banana, the A section has firstPosition 0 and sectionedPosition 0. The B
                    // section has firstPosition 2 and sectionedPosition 2 + 1 = 3, because the A
                    // header takes row 0 and its items take rows 1 and 2.
                    section.sectionedPosition = section.firstPosition + groupedPosition++
                    sectionList.append(section.sectionedPosition, section)
                    startPosition = index

                } else {
                    // The count covers the whole run from the section's first index. In the
                    // example, at index 1 the A count becomes 1 - 0 + 1 = 2.
                    section?.count = (index - startPosition) + 1
                }
            }
        } catch (exception: Exception) {
            sectionList = SparseArray()
        }
        return sectionList
    }

    /**
     * Applies the same grouping and position scheme as the alphabet mode, keyed by the full
     * product category string.
     */
    private fun getExProductCategorySection(exhibitorDetailList: MutableList<ExhibitorDetail>): SparseArray<ExhibitorSection> {
        var sectionList = SparseArray<ExhibitorSection>()
        try {
            exhibitorDetailList.sortWith(Comparator { o1, o2 ->
                (o1.exProdCategory ?: "").compareTo(o2.exProdCategory ?: "", ignoreCase = true)
            })
            sectionList = SparseArray()
            var section: ExhibitorSection? = null
            var groupedPosition = 0
            var startPosition = groupedPosition
            val validSet = HashSet<String>()
            for (index in exhibitorDetailList.indices) {
                val exhibitor = exhibitorDetailList[index]
                // A null category makes this throw, and the catch below then returns an empty
                // section array for the whole list.
                val category = exhibitor.exProdCategory!!
                if (validSet.add(category)) {
                    section = ExhibitorSection(index, category, 1)
                    section.flagUrl = exhibitor.flagUrl
                    section.sectionedPosition = section.firstPosition + groupedPosition++
                    sectionList.append(section.sectionedPosition, section)
                    startPosition = index
                } else {
                    section?.count = (index - startPosition) + 1
                }
            }
        } catch (exception: Exception) {
            sectionList = SparseArray()
        }
        return sectionList
    }

    /**
     * Uses the same grouping scheme keyed by country name. Exhibitors without a country sort and
     * group under "Others", using the same fallback in both the comparator and the key so they
     * form one section.
     */
    private fun getCountrySortBy(exhibitorDetailList: MutableList<ExhibitorDetail>): SparseArray<ExhibitorSection> {
        var sectionList = SparseArray<ExhibitorSection>()
        try {
            exhibitorDetailList.sortWith(Comparator { o1, o2 ->
                (o1.countryName ?: "Others").compareTo(o2.countryName ?: "Others", ignoreCase = true)
            })
            sectionList = SparseArray()
            var section: ExhibitorSection? = null
            var groupedPosition = 0
            var startPosition = groupedPosition
            val validSet = HashSet<String>()
            for (index in exhibitorDetailList.indices) {
                val exhibitor = exhibitorDetailList[index]
                val name = exhibitor.countryName ?: "Others"
                if (validSet.add(name)) {
                    section = ExhibitorSection(index, name, 1)
                    section.flagUrl = exhibitor.flagUrl
                    section.sectionedPosition = section.firstPosition + groupedPosition++
                    sectionList.append(section.sectionedPosition, section)
                    startPosition = index
                } else {
                    section?.count = (index - startPosition) + 1
                }
            }
        } catch (exception: Exception) {
            sectionList = SparseArray()
        }
        return sectionList
    }

    /**
     * Loads one exhibitor with its favourite row on a background thread. It does not filter by app
     * edition. When no row matches, it still reports "SUCCESS" true, with a null obj.
     */
    fun getExhibitorDetail(exhibitorId: Int, handler: Handler) {
        Thread {
            val bundle = Bundle()
            // The message is taken from the global pool rather than from the handler.
            // handler.sendMessage then sets the handler as its target.
            val msg = Message.obtain()
            msg.data = bundle
            try {
                var exhibitor: ExhibitorDetail? = null
                val q = "SELECT * FROM exhibitor E " +
                        " LEFT JOIN fav_exhibitor FavEx ON " +
                        " E.ex_exhibitor_id = FavEx.fav_ex_exhibitor_id " +
                        " AND E.app_edition_id = FavEx.app_edition_id " +
                        " WHERE E.ex_exhibitor_id = $exhibitorId"

                val cursor = db.rawQuery(q, null)
                if (cursor.moveToFirst()) {
                    exhibitor = ExhibitorDetail().parseCursorDetail(cursor)
                    // Favourite fields are parsed from the same joined row. When there is no
                    // favourite match, the LEFT JOIN leaves those columns null.
                    exhibitor.favExDetail = FavExDetail().parseCursorDetail(cursor)
                }
                cursor.close()
                msg.obj = exhibitor
                bundle.putBoolean("SUCCESS", true)
            } catch (exception: Exception) {
                bundle.putString("MESSAGE", exception.message)
            }
            handler.sendMessage(msg)
        }.start()
    }


    @Throws(Exception::class)
    fun getMapExhibitorList(appEditionId: Int, floorPlanId: Int): List<ExhibitorDetail> {
        val exhibitorList = mutableListOf<ExhibitorDetail>()
        val query = "SELECT * FROM exhibitor " +
                " WHERE ex_map_id = $floorPlanId " +
                " AND ex_map_x > 0 " +
                " AND ex_map_y > 0 " +
                " AND app_edition_id = $appEditionId "
        val cursor = db.rawQuery(query, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val detail = ExhibitorDetail().parseCursorDetail(cursor)
                exhibitorList.add(detail)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return exhibitorList
    }

    /**
     * Resolves the exhibitor linked to the logged-in user and posts it to the handler. Failure
     * status codes go in msg.what rather than in the bundle's "response_code" key used by the list
     * method.
     */
    fun getMyExhibitorDetail(appEditionId: Int, handler: Handler) {
        Thread {
            val msg = handler.obtainMessage()
            val bundle = Bundle()
            msg.data = bundle
            try {
                val editionPreferences = dataManager.editionPreferences
                // Guest users get a message without a "SUCCESS" flag and without a status code in
                // msg.what.
                if (editionPreferences.isGuestUser) {
                    bundle.putString("MESSAGE", "You are using as guest user")
                    handler.sendMessage(msg)
                    return@Thread
                }
                if (!editionPreferences.isUserLoggedIn) throw WebServiceException("Session expired. Please login again.", 401)
                val loginDao = LoginDao(dataManager)
                val userExhibitorId = loginDao.getUserExhibitorId(appEditionId)
                // A user with no linked exhibitor gets status 500 in msg.what. A user who is not
                // logged in gets 401.
                if (userExhibitorId <= 0) throw WebServiceException("You have no permission to add product", 500)
                val exhibitor = this.getExhibitorDetail(appEditionId, userExhibitorId)
                msg.obj = exhibitor
                // "SUCCESS" mirrors whether a row was found, so a missing exhibitor is reported as
                // failure here, unlike the handler-based detail method above.
                bundle.putBoolean("SUCCESS", exhibitor != null)

                if (exhibitor == null) bundle.putString("MESSAGE", "Exhibitor detail not found")
            } catch (exception: Exception) {
                if (exception is WebServiceException) msg.what = exception.statusCode
                bundle.putString("MESSAGE", exception.message)
            }
            handler.sendMessage(msg)

        }.start()
    }

    /**
     * Returns one exhibitor for the edition, with its favourite data and its product count, or
     * null when no row matches.
     */
    private fun getExhibitorDetail(appEditionId: Int, exhibitorId: Int): ExhibitorDetail? {
        // COUNT over the LEFT-joined product column ignores the null produced when an exhibitor
        // has no products, so TotalCount is 0 in that case. GROUP BY folds the joined rows back
        // into one row per exhibitor.
        val query = "SELECT * , COUNT(P.prod_product_id) AS TotalCount FROM exhibitor E " +
                " LEFT JOIN product P ON " +
                " E.ex_exhibitor_id = P.prod_exhibitor_id " +
                " AND E.app_edition_id = P.app_edition_id " +
                " LEFT JOIN fav_exhibitor FavEx ON " +
                " E.ex_exhibitor_id = FavEx.fav_ex_exhibitor_id " +
                " AND E.app_edition_id = FavEx.app_edition_id " +
                " WHERE  E.ex_exhibitor_id = $exhibitorId " +
                " AND  E.app_edition_id = $appEditionId " +
                " GROUP BY E.ex_exhibitor_id"
        val cursor = db.rawQuery(query, null)
        var exhibitorDetail: ExhibitorDetail? = null
        if (cursor.moveToFirst()) {
            exhibitorDetail = ExhibitorDetail().parseCursorDetail(cursor)
            exhibitorDetail!!.favExDetail = FavExDetail().parseCursorDetail(cursor)
            // getColumnIndex is used here instead of getColumnIndexOrThrow; TotalCount is always
            // selected by this query, so its index is found.
            exhibitorDetail.totalProdCount = cursor.getInt(cursor.getColumnIndex("TotalCount"))
        }
        cursor.close()
        return exhibitorDetail
    }

    companion object {
        private const val TAG = "ExhibitorDao"
    }
}
