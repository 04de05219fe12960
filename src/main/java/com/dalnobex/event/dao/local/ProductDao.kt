/*
 * Lists, shows, creates, edits, republishes and deletes products, reading from the local SQLite
 * tables and talking to the web API on background threads. Every public method starts its own
 * Thread, works there, and reports back by sending one Message to the given Handler: msg.obj
 * carries the result, and the Bundle in msg.data carries "SUCCESS", "MESSAGE", and either
 * "response_code" or msg.what for failures. The list readers first sync the product, exhibitor,
 * favourite and category tables through ApiDownloadManager when the device is online. They then
 * query the local tables through a private overload of the same name and may build a SparseArray
 * of ProductSection headers. The write methods post to the API first and only change the local
 * tables after the server reports success.
 */
package com.dalnobex.event.dao.local

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.SparseArray
import com.google.gson.GsonBuilder
import com.dalnobex.event.BuildConfig
import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiDownloadManager
import com.dalnobex.event.dao.api.ApiService
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail
import com.dalnobex.event.dao.model.product.DeleteProductResponse
import com.dalnobex.event.dao.model.product.ProdCategoryResponse.ProductCategoryDetail
import com.dalnobex.event.dao.model.product.ProdStatusResponse
import com.dalnobex.event.dao.model.product.ProductDetail
import com.dalnobex.event.dao.model.product.ProductImage
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.dao.remote.ExhibitorDownload
import com.dalnobex.event.dao.remote.FavoriteProductDownload
import com.dalnobex.event.dao.remote.ProductCategoryDownload
import com.dalnobex.event.dao.remote.ProductDownload
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.master.model.MasterData
import com.dalnobex.event.ui.product.create.AddProductDetail
import com.dalnobex.event.ui.product.list.adapter.ProductSection
import com.dalnobex.event.utils.ServiceValidationUtil
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.ByteArrayOutputStream

/**
 * Gets its database handle and preferences from the IDataManager passed in, so every query here
 * runs against that manager's open database.
 */
class ProductDao(private val dataManager: IDataManager) {

    companion object {
        private const val TAG = "ProductDao"
    }

    /**
     * Read once at construction; all private query methods use this handle on whichever thread
     * called them.
     */
    private val db: SQLiteDatabase = dataManager.sqLiteDatabase
    private val appPreferences: AppPreferences = dataManager.appPreferenceManager

    /**
     * Fills msg.obj with MasterData entries built from the edition's local category rows, after a
     * sync whose ordinary failures are ignored so that local data can still be shown.
     */
    fun getMasterProductCategories(appEditionId: Int,
                                   handler: Handler) {
        val runnable = Thread {
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            var fetchError: Exception? = null
            try {
                // Unlike the list methods, this sync is not gated on a refresh flag or an empty
                // table; it runs on every call while the device is online.
                if (dataManager.isNetworkConnected) {
                    val apiManager = ApiDownloadManager(dataManager)
                    apiManager.syncData(ProductCategoryDownload::class.java)
                }
            } catch (feErr: Exception) {
                // Only an unauthorized WebServiceException stops here, with its status code in
                // msg.what and no "SUCCESS". Any other sync error is dropped and the method goes
                // on to read local rows.
                when (feErr) {
                    is WebServiceException -> {
                        if (feErr.isUnAuthorized) {
                            msg.what = feErr.statusCode
                            handler.sendMessage(msg)
                            return@Thread
                        }
                    }
                }
            }
            try {
                val productCategoryList = getMasterProductCategories(appEditionId)
                if (productCategoryList.isNotEmpty()) {
                    val masterDataList = ArrayList<MasterData>()
                    productCategoryList.forEach {
                        // A null id becomes 0 and a null name becomes "", and the flag is true
                        // only when status is exactly 1, so a category with status 0 or null maps
                        // to false.
                        masterDataList.add(MasterData(it.productCategoryId ?: 0, it.name
                                ?: "", it.status == 1))
                    }
                    msg.obj = masterDataList
                    data.putBoolean("SUCCESS", true)
                } else {
                    // An empty table is reported as a failure: this throws into the catch below,
                    // so the handler gets a 500-style error rather than an empty list.
                    throw WebServiceException("No Product Categories", 500)
                }
            } catch (e: Exception) {
                fetchError = e
            }
            // validateDownloadException turns the error into a WebServiceException with a status
            // code; on success this block is skipped and msg.what keeps its value from
            // obtainMessage.
            if (fetchError != null) {
                val exception = ServiceValidationUtil.validateDownloadException(fetchError, "Failed to download product category", 500)
                msg.what = exception.statusCode
                data.putString("MESSAGE", exception.message)
            }
            handler.sendMessage(msg)
        }
        runnable.start()
    }

    /**
     * Returns every category row for the edition, sorted by pc_name ignoring case, or an empty
     * list when there are none; each row is parsed by ProductCategoryDetail.parseCursorDetail.
     */
    private fun getMasterProductCategories(appEditionId: Int): MutableList<ProductCategoryDetail> {
        val productCategoryList = ArrayList<ProductCategoryDetail>()
        val query = "SELECT * FROM product_categories " +
                " WHERE app_edition_id = $appEditionId " +
                " ORDER BY pc_name COLLATE NOCASE ASC"
        val cursor = db.rawQuery(query, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                productCategoryList.add(ProductCategoryDetail().parseCursorDetail(cursor))
                cursor.moveToNext()
            }
        }
        cursor.close()
        return productCategoryList
    }

    /**
     * Sends the categories that have published, approved products, each with its product count,
     * after syncing when asked to or when the local product table is empty for the active edition.
     */
    fun getProductCategoryList(refresh: Boolean, handler: Handler) {
        val runnable = Thread {
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            var fetchError: Exception? = null
            var appEditionId = 0
            try {
                // If reading the preference throws, appEditionId stays 0 and the local query below
                // runs for edition 0.
                appEditionId = appPreferences.activeAppEditionId

                val totalProducts: Int = DatabaseUtils.longForQuery(db, "SELECT COUNT(prod_product_id) FROM product " +
                        " WHERE app_edition_id = $appEditionId", null).toInt()

                // For example, with refresh false and 12 local products no download happens; with
                // refresh false and 0 local products, or with refresh true, all four tables are
                // synced. Offline, local data is always used.
                if (dataManager.isNetworkConnected && (refresh || totalProducts <= 0)) {
                    val downloadManager = ApiDownloadManager(dataManager)
                    downloadManager.syncData(
                            ExhibitorDownload::class.java,
                            FavoriteProductDownload::class.java,
                            ProductDownload::class.java,
                            ProductCategoryDownload::class.java
                    )
                }
            } catch (e: Exception) {
                fetchError = e
                data.putString("MESSAGE", e.message)
                when (e) {
                    is WebServiceException -> {
                        data.putInt("response_code", e.statusCode)
                        // An unauthorized failure ends the thread at once, leaving "MESSAGE" and
                        // "response_code" set and no "SUCCESS".
                        if (e.isUnAuthorized) {
                            handler.sendMessage(msg)
                            return@Thread
                        }
                    }
                }
            }
            try {
                // Status 1 limits the counts to published products.
                val categoryList = getProductCategoryList(appEditionId, 1)
                // Local data wins over a sync error: a non-empty list is sent as a success even if
                // the sync failed, while the earlier "MESSAGE" stays in the bundle.
                if (categoryList.isNotEmpty()) {
                    msg.obj = categoryList
                    data.putBoolean("SUCCESS", true)
                } else {
                    // An empty list is only an error when the sync also failed; then that sync
                    // error is rethrown so its message and code reach the handler. With no sync
                    // error, an empty list is a success.
                    if (fetchError != null) throw fetchError
                    msg.obj = categoryList
                    data.putBoolean("SUCCESS", true)
                }
            } catch (e: Exception) {
                data.putString("MESSAGE", e.message)
                when (e) {
                    is WebServiceException -> {
                        data.putInt("response_code", e.statusCode)
                    }
                }
            }
            handler.sendMessage(msg)
        }
        runnable.start()
    }

    /**
     * Groups approved products by category and counts them, returning one ProductCategoryDetail
     * per category; the existing comment below gives the meaning of productStatus.
     */
    private fun getProductCategoryList(appEditionId: Int,
                                       productStatus: Int): MutableList<ProductCategoryDetail> {

        val productCategoryList = ArrayList<ProductCategoryDetail>()

        // The inner join drops products whose exhibitor row is missing for the same edition, so
        // those products are not counted. For example, three approved products in one category
        // with a matching exhibitor yield one row with totalCount 3.
        val query = "SELECT prod_category_id, prod_category, " +
                "COUNT(P.prod_category) AS totalCount" +
                " FROM product P " +
                "  INNER JOIN exhibitor E" +
                " ON E.ex_exhibitor_id = P.prod_exhibitor_id " +
                " AND E.app_edition_id = P.app_edition_id " +
                " WHERE P.app_edition_id = $appEditionId AND P.prod_approved = 1 "

        // 0 and 1 filter on the product status, 2 counts products of any status
        val cursor: Cursor = when (productStatus) {
            0, 1 -> {
                val newQuery = "$query AND P.prod_status = $productStatus GROUP BY P.prod_category"
                db.rawQuery(newQuery, null)
            }
            2 -> {
                val newQuery = "$query GROUP BY P.prod_category"
                db.rawQuery(newQuery, null)
            }
            else -> {
                // Any other status value fails before a query is run; the public caller reports
                // this through "MESSAGE".
                throw IllegalArgumentException("Invalid status Id")
            }
        }

        // Columns are looked up by name with getColumnIndexOrThrow, so renaming a selected column
        // or alias makes this throw instead of returning a wrong value.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val productCategoryDetail = ProductCategoryDetail()
                productCategoryDetail.productCategoryId = cursor.getInt(cursor.getColumnIndexOrThrow("prod_category_id"))
                productCategoryDetail.name = cursor.getString(cursor.getColumnIndexOrThrow("prod_category"))
                productCategoryDetail.totalProdCount = cursor.getInt(cursor.getColumnIndexOrThrow("totalCount"))
                productCategoryList.add(productCategoryDetail)
                cursor.moveToNext()
            }
        }
        cursor.close()

        return productCategoryList
    }

    /**
     * Sends the published, approved products of one category in msg.obj, plus section headers
     * under "data" chosen by sortByType, after the same conditional sync as the category list.
     */
    fun getProductListByCategory(categoryId: Int,
                                 sortByType: Int,
                                 refresh: Boolean,
                                 handler: Handler) {
        val runnable = Thread { // Create some data to pass along with request
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            var fetchError: Exception? = null
            var appEditionId = 0
            try {

                appEditionId = appPreferences.activeAppEditionId

                val totalProducts: Int = DatabaseUtils.longForQuery(
                        db,
                        "SELECT COUNT(prod_product_id) FROM product " +
                                " WHERE app_edition_id = $appEditionId", null
                ).toInt()

                if (dataManager.isNetworkConnected && (refresh || totalProducts <= 0)) {
                    val downloadManager = ApiDownloadManager(dataManager)
                    downloadManager.syncData(
                            ExhibitorDownload::class.java,
                            FavoriteProductDownload::class.java,
                            ProductDownload::class.java,
                            ProductCategoryDownload::class.java
                    )
                }
            } catch (e: Exception) {
                fetchError = e
                data.putString("MESSAGE", e.message)
                when (e) {
                    is WebServiceException -> {
                        data.putInt("response_code", e.statusCode)
                        if (e.isUnAuthorized) {
                            handler.sendMessage(msg)
                            return@Thread
                        }
                    }
                }
            }

            try {
                val productList = getProductListByCategory(appEditionId, categoryId, sortByType)

                // When the local list is empty and the sync failed, the sync error's message is
                // sent without "SUCCESS". An empty list with no sync error goes on and is reported
                // as a success.
                if (productList.isNullOrEmpty() && fetchError != null) {
                    data.putString("MESSAGE", fetchError?.message)
                    handler.sendMessage(msg)
                    return@Thread
                }
                try {

                    // Only alphabet and exhibitor sorting produce headers; any other id sends an
                    // empty SparseArray. Both builders catch their own exceptions and then return
                    // an empty array.
                    val sortBySparseArray = when (sortByType) {
                        // getAlphabetSortBy does not reorder the list; it depends on the ORDER BY
                        // on product name in the query for this sort id.
                        R.id.sort_by_alphabet -> getAlphabetSortBy(productList)
                        R.id.sort_by_exhibitor -> getExhibitorSortBy(productList)
                        else -> SparseArray<ProductSection>()
                    }

                    // getExhibitorSortBy sorts productList in place, so the list sent here is in
                    // the same order as the section positions built from it.
                    msg.obj = productList
                    data.putSparseParcelableArray("data", sortBySparseArray)
                    data.putBoolean("SUCCESS", true)
                    data.putString("MESSAGE", "Success")
                } catch (e: Exception) {
                    data.putString("MESSAGE", e.message)
                }
            } catch (e: Exception) {
                data.putString("MESSAGE", e.message)
                handler.sendMessage(msg)
                return@Thread
            }
            handler.sendMessage(msg)
        }
        runnable.start()
    }

    /**
     * The default categoryId is never used because the only caller passes the id. Unlike the query
     * it replaces, it also loads the exhibitor columns for each row.
     */
    private fun getProductListByCategory(appEditionId: Int,
                                         categoryId: Int = 0, sortBy: Int): MutableList<ProductDetail> {

        val productList = ArrayList<ProductDetail>()
        val query = "SELECT * FROM product P " +
                " INNER JOIN exhibitor E ON E.ex_exhibitor_id = P.prod_exhibitor_id " +
                " AND E.app_edition_id =  P.app_edition_id " +
                " WHERE  P.app_edition_id = $appEditionId " +
                " AND P.prod_category_id = $categoryId " +
                " AND P.prod_status = 1 " +
                "AND P.prod_approved = 1 "

        // The SQL order must match the section builder used later: name order for letter sections,
        // and catalog name then product name for exhibitor sections. Unknown ids fall back to name
        // order.
        val newQuery = when (sortBy) {
            R.id.sort_by_alphabet -> "$query ORDER BY P.prod_name COLLATE NOCASE ASC"
            R.id.sort_by_exhibitor -> "$query ORDER BY E.ex_catalog_name COLLATE NOCASE ASC, P.prod_name COLLATE NOCASE ASC"
            else -> "$query ORDER BY prod_name COLLATE NOCASE ASC"
        }

        val cursor = db.rawQuery(newQuery, null)

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                // Product and exhibitor are both parsed from the same joined row, so their column
                // names must not clash for the parsers to read the right values.
                val productDetail = ProductDetail().parseCursorDetail(cursor)
                productDetail.exhibitorDetail = ExhibitorDetail().parseCursorDetail(cursor)
                // Runs one extra image query per product; productImageUrl is set to the first
                // image's path and stays unset when the product has no images.
                val productImages = getProductImages(appEditionId, productDetail.exhibitorProductId)
                productDetail.productImages = productImages

                if (!productImages.isNullOrEmpty()) {
                    productDetail.productImageUrl = productImages[0]?.path
                }

                productList.add(productDetail)
                cursor.moveToNext()
            }
        }
        cursor.close()

        return productList
    }

    /**
     * Sends every product of the user's exhibitor in the active edition, published or not and
     * approved or not, with headers for alphabet or category sorting.
     */
    fun getMyProductList(userExhibitorId: Int,
                         sortBy: Int,
                         isRefresh: Boolean,
                         handler: Handler) {
        val runnable = Thread {
            // Create some data to pass along with request
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            var fetchError: Exception? = null
            var prodEditionId = 0
            try {
                prodEditionId = appPreferences.activeAppEditionId

                val totalProducts: Int = DatabaseUtils.longForQuery(db, "SELECT COUNT(prod_product_id) FROM product  WHERE app_edition_id = $prodEditionId", null).toInt()

                // Favourites are not synced here, unlike the other list methods, because this list
                // does not read favourite data.
                if (dataManager.isNetworkConnected && (isRefresh || totalProducts <= 0)) {
                    val downloadManager = ApiDownloadManager(dataManager)
                    downloadManager.syncData(ExhibitorDownload::class.java,
                            ProductDownload::class.java,
                            ProductCategoryDownload::class.java)
                }
            } catch (e: Exception) {
                fetchError = e
                data.putString("MESSAGE", e.message)
                when (e) {
                    is WebServiceException -> {
                        data.putInt("response_code", e.statusCode)
                        if (e.isUnAuthorized) {
                            handler.sendMessage(msg)
                            return@Thread
                        }
                    }
                }

            }
            try {
                val productDetailList = getMyProductList(prodEditionId, userExhibitorId, sortBy)
                // A non-empty list is sent as a success even if the sync failed, which matches
                // getProductCategoryList.
                if (productDetailList.isNotEmpty()) {
                    val sortByArray = when (sortBy) {
                        R.id.sort_by_alphabet -> getAlphabetSortBy(productDetailList)
                        R.id.sort_by_product_category -> sortByProductCategory(productDetailList)
                        else -> SparseArray()
                    }
                    msg.obj = productDetailList
                    data.putSparseParcelableArray("data", sortByArray)
                    data.putString("MESSAGE", "Speaker Detail Received successful")
                    data.putBoolean("SUCCESS", true)
                } else {
                    // An empty list with a sync error rethrows that error; with no error, an empty
                    // list and an empty SparseArray are sent as a success.
                    if (fetchError != null) throw fetchError
                    msg.obj = productDetailList
                    data.putSparseParcelableArray("data", SparseArray())
                    data.putString("MESSAGE", "Speaker Detail Received successful")
                    data.putBoolean("SUCCESS", true)
                }
            } catch (e: Exception) {
                data.putString("MESSAGE", e.message)
                when (e) {
                    is WebServiceException -> {
                        data.putInt("response_code", e.statusCode)
                    }
                }
            }
            handler.sendMessage(msg)
        }
        runnable.start()
    }

    /**
     * Filters only by exhibitor and edition, with no status or approval check, so unpublished and
     * unapproved products of the exhibitor are included.
     */
    private fun getMyProductList(
            appEditionId: Int, userExhibitorId: Int, sortById: Int): MutableList<ProductDetail> {
        val productList = ArrayList<ProductDetail>()

        val query = "SELECT * FROM product P " +
                " INNER JOIN exhibitor E ON E.ex_exhibitor_id = P.prod_exhibitor_id " +
                " AND E.app_edition_id = P.app_edition_id " +
                " WHERE P.prod_exhibitor_id = $userExhibitorId " +
                " AND P.app_edition_id = $appEditionId "

        // Category order groups rows by prod_category before sortByProductCategory re-sorts them
        // by the parsed category name. Every other id, alphabet included, gives the name order
        // that getAlphabetSortBy depends on.
        val newQuery = when (sortById) {
            R.id.sort_by_product_category -> "$query ORDER BY prod_category COLLATE NOCASE ASC, prod_name COLLATE NOCASE ASC"
            else -> "$query ORDER BY prod_name COLLATE NOCASE ASC"
        }
        val cursor = db.rawQuery(newQuery, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val productDetail = ProductDetail().parseCursorDetail(cursor)

                val productImages = getProductImages(appEditionId, productDetail.exhibitorProductId)
                productDetail.productImages = productImages

                if (!productImages.isNullOrEmpty()) {
                    productDetail.productImageUrl = productImages[0]?.path
                }

                productList.add(productDetail)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return productList
    }

    /**
     * Sorts the list in place by category name, then builds one section per name. It returns an
     * empty SparseArray if anything throws, and the list may already have been reordered by then.
     */
    private fun sortByProductCategory(productDetailList: MutableList<ProductDetail>): SparseArray<ProductSection> {
        val sparseArray = SparseArray<ProductSection>()
        try {
            // A pair where either name is null or empty compares as equal, so those products keep
            // their relative places among their neighbours.
            productDetailList.sortWith(Comparator<ProductDetail> { o1, o2 ->
                val str1 = o1.productCategoryDetail?.name
                val str2 = o2.productCategoryDetail?.name
                if (TextUtils.isEmpty(str1) || TextUtils.isEmpty(str2)) {
                    return@Comparator 0
                }
                str1!!.compareTo(str2!!, ignoreCase = true)
            })

            // The set makes sure each name opens a section only once. This relies on the list
            // being grouped by name, because a repeated name only adds to the count of the section
            // opened last.
            val sectionNameSet = HashSet<String>()

            // A new name opens a section, following items raise its count
            var productSection: ProductSection? = null
            val size = productDetailList.size

            // insertedColumn counts the headers placed so far and so shifts each later section key
            // by one per earlier header. itemCount counts the items in the current section.
            var insertedColumn = 0
            var itemCount = 0

            for (i in 0 until size) {
                val item = productDetailList[i].productCategoryDetail
                // A product without a category or name throws here, which ends the loop and
                // returns an empty SparseArray from the catch.
                val itemName = item!!.name!!

                val isSectionAdded = sectionNameSet.add(itemName)
                if (isSectionAdded) {
                    productSection = ProductSection(i, itemName)
                    productSection.count = 1

                    // For categories A, A, B: A opens at index 0 with key 0 and ends with count 2.
                    // B is opened with index 2 after one header, so its key is firstPosition plus
                    // 1, which is 3 when firstPosition holds that index. This matches adapter rows
                    // header A, item, item, header B, item.
                    productSection.sectionedPosition = productSection.firstPosition + insertedColumn
                    sparseArray.append(productSection.sectionedPosition, productSection)

                    insertedColumn += 1
                    itemCount = 1
                } else {
                    itemCount += 1
                    if (productSection != null) {
                        productSection.count = itemCount
                    }
                }
            }
        } catch (e: Exception) {
            return SparseArray()
        }
        return sparseArray
    }

    /**
     * Builds one section per upper-cased first letter, in the list's current order, without
     * sorting. The query's case-insensitive name order keeps names with the same letter next to
     * each other.
     */
    private fun getAlphabetSortBy(productDetailList: MutableList<ProductDetail>): SparseArray<ProductSection> {
        val sparseArray = SparseArray<ProductSection>()
        try {
            val sectionNameSet = HashSet<String>()

            // A new first letter opens a section, following items raise its count
            var productSection: ProductSection? = null
            val size = productDetailList.size

            var insertedColumn = 0
            var itemCount = 0

            for (i in 0 until size) {

                val item = productDetailList[i].name
                // Sections group by the upper-cased first letter. A null or empty name falls into
                // the "" section.
                val itemName = item?.take(1)?.toUpperCase()
                        ?: ""

                // For names apple, Avocado, banana: section "A" gets key 0 and count 2, then "B"
                // opens at item index 2 with one header before it, giving key 3 and count 1.
                val isSectionAdded = sectionNameSet.add(itemName)
                if (isSectionAdded) {
                    productSection = ProductSection(i, itemName)
                    productSection.count = 1

                    productSection.sectionedPosition = productSection.firstPosition + insertedColumn
                    sparseArray.append(productSection.sectionedPosition, productSection)

                    insertedColumn += 1
                    itemCount = 1
                } else {
                    itemCount += 1
                    productSection?.count = itemCount
                }
            }
        } catch (e: Exception) {
            return SparseArray()
        }
        return sparseArray
    }

    /**
     * Sorts the list in place by exhibitor catalog name, ignoring case, then builds one section
     * per catalog name. It returns an empty SparseArray if anything throws.
     */
    private fun getExhibitorSortBy(productDetails: MutableList<ProductDetail>): SparseArray<ProductSection> {
        val sparseArray = SparseArray<ProductSection>()
        try {
            productDetails.sortWith(Comparator<ProductDetail> { o1, o2 ->
                val catalogName1 = o1.exhibitorDetail?.catalogName
                val catalogName2 = o2.exhibitorDetail?.catalogName

                // Products without a catalog name sort after all named ones and compare equal to
                // each other, so they form one trailing group.
                if (catalogName1.isNullOrEmpty() && catalogName2.isNullOrEmpty()) return@Comparator 0
                if (catalogName1.isNullOrEmpty()) return@Comparator 1
                if (catalogName2.isNullOrEmpty()) return@Comparator -1

                return@Comparator catalogName1.compareTo(catalogName2, ignoreCase = true)
            })

            val sectionNameSet = HashSet<String>()

            // A new catalog name opens a section, following items raise its count
            var productSection: ProductSection? = null
            val totalSize = productDetails.size

            var insertedColumn = 0
            var totalSectionItems = 0

            for (i in 0 until totalSize) {
                val item = productDetails[i].exhibitorDetail
                // A missing exhibitor and a null or empty catalog name all map to "", so those
                // products share a single "" section at the end, matching the sort above.
                val itemName = item?.catalogName ?: ""

                val added = sectionNameSet.add(itemName)
                if (added) {
                    productSection = ProductSection(i, itemName)
                    productSection.count = 1

                    productSection.sectionedPosition = productSection.firstPosition + insertedColumn
                    sparseArray.append(productSection.sectionedPosition, productSection)

                    insertedColumn += 1
                    totalSectionItems = 1
                } else {
                    totalSectionItems += 1
                    productSection?.count = totalSectionItems
                }
            }
        } catch (e: Exception) {
            return SparseArray()
        }
        return sparseArray
    }

    /**
     * Sends the published, approved products of one exhibitor in one edition, reading only local
     * data with no sync.
     */
    fun getProductListByExhibitorId(appEditionId: Int,
                                    exhibitorId: Int,
                                    handler: Handler) {
        Thread {
            val data = Bundle()
            // Uses Message.obtain() rather than handler.obtainMessage(); sendMessage still
            // delivers it to this handler.
            val msg = Message.obtain()
            msg.data = data
            try {

                msg.obj = getProductListByExhibitorId(appEditionId, exhibitorId)
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                when (e) {
                    is WebServiceException -> data.putInt("response_code", e.statusCode)
                }
                data.putString("MESSAGE", e.message)
            }
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Builds a ProductDetail per product, with user columns from the exhibitor's user row when one
     * exists, images, and the first image path as productImageUrl.
     */
    private fun getProductListByExhibitorId(appEditionId: Int, exhibitorId: Int) : MutableList<ProductDetail> {
        val productList = ArrayList<ProductDetail>()
        // The left join keeps products whose exhibitor has no user row; GROUP BY on the product id
        // makes an exhibitor with several matching users still yield each product once.
        val query = "SELECT * FROM product P " +
                " INNER JOIN exhibitor E ON E.ex_exhibitor_id = P.prod_exhibitor_id " +
                " AND E.app_edition_id = P.app_edition_id " +
                " LEFT JOIN user U ON E.ex_exhibitor_id = U.user_exhibitor_id " +
                " AND E.app_edition_id = U.user_app_edition_id " +
                " WHERE P.app_edition_id = $appEditionId" +
                " AND P.prod_exhibitor_id = $exhibitorId " +
                " AND P.prod_approved = 1 AND P.prod_status = 1 " +
                " GROUP BY P.prod_product_id" +
                " ORDER BY P.prod_name COLLATE NOCASE ASC"

        val cursor = db.rawQuery(query, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                // Parses the product columns first and then the user columns from the same row;
                // the user columns are null when the left join found no user.
                val productDetail = ProductDetail().parseCursorDetail(cursor).parseUserCursorDetail(cursor)
                val imagesList = getProductImages(appEditionId, productDetail.exhibitorProductId)
                productDetail.productImages = imagesList
                if (!imagesList.isNullOrEmpty()) {
                    productDetail.productImageUrl = imagesList[0]?.path
                }

                productList.add(productDetail)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return productList
    }

    /**
     * Sends one full ProductDetail, with exhibitor, favourite state, the current user's exhibitor
     * id and images, or the "Product details not found" message when no row matches.
     */
    fun getProductDetail(appEditionId: Int,
                         productId: Int,
                         handler: Handler) {
        Thread {
            val data = Bundle()
            val msg = Message.obtain()
            msg.data = data
            try {
                msg.obj = getProductDetail(appEditionId, productId)
                data.putString("MESSAGE", "Success")
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                when (e) {
                    is WebServiceException -> data.putInt("response_code", e.statusCode)
                }

                data.putString("MESSAGE", e.message)
            }
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Reads the first matching row only. The favourite join is a left join, so a product that is
     * not a favourite still matches, with null favourite columns for parseFavoriteCursorDetail.
     */
    private fun getProductDetail(appEditionId: Int, productId: Int): ProductDetail {
        val query = "SELECT * FROM product P " +
                " INNER JOIN exhibitor E ON P.prod_exhibitor_id = E.ex_exhibitor_id " +
                " AND P.app_edition_id = E.app_edition_id " +
                " LEFT JOIN fav_product F ON P.prod_product_id = F.fav_prod_product_id " +
                " AND P.app_edition_id = F.app_edition_id " +
                " WHERE P.prod_product_id = $productId" +
                " AND P.app_edition_id = $appEditionId"

        val cursor = db.rawQuery(query, null)
        var productDetail: ProductDetail? = null
        if (cursor.moveToFirst()) {
            productDetail = ProductDetail()
            productDetail.parseCursorDetail(cursor)
            productDetail.parseFavoriteCursorDetail(cursor)

            productDetail.exhibitorDetail = ExhibitorDetail().parseCursorDetail(cursor)

            // The user's exhibitor id for this edition is attached to the detail so that callers
            // can compare it with the product's exhibitor.
            val loginDao = LoginDao(dataManager)
            val userExhibitorId = loginDao.getUserExhibitorId(appEditionId)
            productDetail.userExhibitorId = userExhibitorId

            // Images are looked up here by the productId argument, whereas the list readers use
            // each row's exhibitorProductId.
            val imagesList = getProductImages(appEditionId, productId)
            productDetail.productImages = imagesList
            if (!imagesList.isNullOrEmpty()) {
                productDetail.productImageUrl = imagesList[0]?.path
            }
        }

        cursor.close()
        // Throwing rather than returning null sends the no-match case through the public wrapper's
        // catch, as a message without "SUCCESS".
        if (productDetail == null) {
            throw Exception("Product details not found")
        }
        return productDetail
    }

    /**
     * Returns every image row for one product in one edition, in the order SQLite returns them;
     * the list readers take element 0 as the product's main image, and the list is empty when
     * there are none.
     */
    private fun getProductImages(appEditionId: Int, productId: Int): MutableList<ProductImage> {
        val imgList = ArrayList<ProductImage>()

        val query = "SELECT * FROM product_image" +
                " WHERE pi_product_id = $productId" +
                " AND app_edition_id = $appEditionId"
        val cursor = db.rawQuery(query, null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                imgList.add(ProductImage().parseCursorDetail(cursor))
                cursor.moveToNext()
            }
        }
        cursor.close()
        return imgList
    }

    /**
     * Runs on the caller's thread, unlike the other public methods, and returns the pi_name column
     * of one image row for the id, or null when there is none. It does not filter by edition.
     */
    fun getProductImagePath(exProductId: Int): String? {
        var imagePath: String? = null
        val cursor = db.rawQuery("SELECT * FROM product_image WHERE pi_product_id = $exProductId LIMIT 1", null)
        if (cursor.moveToFirst()) {
            imagePath = cursor.getString(cursor.getColumnIndexOrThrow("pi_name"))
        }
        cursor.close()
        return imagePath
    }


    /**
     * Fills in the exhibitor, registration, event and edition ids, embeds local images as Base64,
     * posts the product, and on success stores it locally through ProductDownload.addNewProduct.
     */
    fun addProductDetail(addProductDetail: AddProductDetail,
                         handler: Handler) {
        val thread = Thread {
            // Create some data to pass along with request
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            try {
                val activeAppEditionId = appPreferences.activeAppEditionId
                val editionPreferences = appPreferences.editionPreferences

                val loginDao = LoginDao(dataManager)

                val userDetail = loginDao.getUserDetail(activeAppEditionId)

                addProductDetail.exhibitorId = userDetail.exhibitorId
                addProductDetail.registrationId = userDetail.registrationId
                addProductDetail.eventId = editionPreferences.eventId
                addProductDetail.editionId = editionPreferences.editionId

                // Only images with a local file path are encoded; others are sent as they are. One
                // file that fails to decode aborts the whole upload.
                if (addProductDetail.imagePaths != null) {
                    addProductDetail.imagePaths!!.forEach { img ->
                        if (img.localFilePath != null) {
                            val uri = Uri.parse(img.localFilePath)
                            val bitmap = BitmapFactory.decodeFile(uri.path)
                            if (bitmap != null) {
                                val baos = ByteArrayOutputStream()
                                // Each image is re-encoded as JPEG at quality 100 before Base64,
                                // so non-JPEG sources are converted. Base64.DEFAULT output
                                // includes line breaks.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                                img.img = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
                            } else {
                                throw Exception("Failed to convert into Base64")
                            }
                        }
                    }
                }

                val auth = editionPreferences.token

                val call = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)
                        .postExhibitorProduct(auth, addProductDetail)
                // execute() is a blocking call; it is allowed here because it runs on this
                // method's own worker thread.
                val response = call.execute()
                // The response is checked before its body is read; a null body or a false response
                // flag is turned into a 500 WebServiceException just below.
                ServiceValidationUtil.validateDownloadResponse(response, "Failed to upload product")

                val addProductResponse = response.body()

                // The local insert happens only after the server accepts the product, so a failed
                // post leaves the local tables unchanged.
                if (addProductResponse != null && addProductResponse.response) {
                    val productDownload = ProductDownload(dataManager)
                    productDownload.addNewProduct(activeAppEditionId, addProductDetail, addProductResponse)
                    data.putBoolean("SUCCESS", true)
                } else {
                    val errorMessage = addProductResponse?.message ?: "Response not found"
                    throw WebServiceException(errorMessage, 500)
                }
            } catch (e: Exception) {
                // This method reports the status code under "response_code", whereas update,
                // status change and delete put it in msg.what.
                val exception = ServiceValidationUtil.validateDownloadException(e, "Failed to upload product", 500)
                data.putInt("response_code", exception.statusCode)
                data.putString("MESSAGE", exception.message)
            }
            handler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * Sends the edited product through a Gson converter built for the call, and on success passes
     * the new and old details to ProductDownload.updateProduct so the local tables are updated.
     */
    fun updateProductDetail(newProductDetail: AddProductDetail,
                            oldProductDetail: ProductDetail,
                            handler: Handler) {
        val runnable = Thread {
            // Create some data to pass along with request
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            try {

                val loginDao = LoginDao(dataManager)

                val editionPreferences = appPreferences.editionPreferences

                // The edition id comes from editionPreferences here, while addProductDetail uses
                // activeAppEditionId.
                val appEditionId = editionPreferences.appEditionId
                newProductDetail.eventId = editionPreferences.eventId
                newProductDetail.editionId = editionPreferences.editionId

                val userDetail = loginDao.getUserDetail(appEditionId)
                newProductDetail.registrationId = userDetail.registrationId
                newProductDetail.exhibitorId = userDetail.exhibitorId

                val auth = editionPreferences.token

                // Only @Expose fields are serialized, and the AddProductDetail request body is
                // written by UpdateProductTypeAdapter, which is given both the new and the old
                // detail.
                val gson = GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .registerTypeAdapter(AddProductDetail::class.java, UpdateProductTypeAdapter(newProductDetail, oldProductDetail)).create()

                // A separate Retrofit instance is needed so that this custom Gson converter is
                // used; it shares the base URL and HTTP client with the other calls.
                val retrofit = Retrofit.Builder()
                        .baseUrl(BuildConfig.API_URL)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .client(ApiServiceUtil.getHttpClient())
                        .build()

                val service = retrofit.create(ApiService::class.java)
                val call = service.updateExhibitorProduct(auth, newProductDetail)
                val response = call.execute()
                ServiceValidationUtil.validateDownloadResponse(response, "Failed to upload product")

                val addProductResponse = response.body()

                if (addProductResponse != null && addProductResponse.response) {
                    val productDownload = ProductDownload(dataManager)
                    productDownload.updateProduct(appEditionId, newProductDetail, oldProductDetail, addProductResponse)
                    data.putBoolean("SUCCESS", true)
                } else {
                    val errorMessage = addProductResponse?.message ?: "Response not found"
                    throw WebServiceException(errorMessage, 500)
                }
            } catch (e: Exception) {

                val exception = ServiceValidationUtil.validateDownloadException(e, "Failed to upload product", 500)
                // The error status goes into msg.what, and "SUCCESS" is absent.
                msg.what = exception.statusCode
                data.putString("MESSAGE", exception.message)
            }
            handler.sendMessage(msg)
        }
        runnable.start()
    }

    /**
     * Asks the server to set a product's publish status, then writes the same prod_status into the
     * local product row.
     */
    fun changePublishStatus(productId: Int, status: Int, handler: Handler) {
        val runnable = Thread {
            // Create some data to pass along with request
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            try {

                val apiService = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)

                val auth = appPreferences.editionPreferences.token

                val request = ProdStatusResponse()
                request.exhibitorProductId = productId
                request.status = status

                val call = apiService.postExhibitorProductChangeStatus(auth, request)

                val response = call.execute()
                ServiceValidationUtil.validateDownloadResponse(response, "Failed to change status")

                val exhibitorProductResponse = response.body()
                val isSuccess = exhibitorProductResponse?.response
                // A missing body or response flag throws NullPointerException, which
                // validateDownloadException turns into the "Failed to change status" error.
                if (isSuccess == null) {
                    throw NullPointerException()
                }
                if (isSuccess) {
                    val contentValues = ContentValues()
                    contentValues.put("prod_status", status)
                    // The local row is matched only by prod_product_id, across all editions.
                    val count = db.update("product", contentValues, "prod_product_id = $productId", null)
                    Log.d(TAG, "####product update = $count")

                    // If no local row was updated, the handler gets a message without "SUCCESS",
                    // even though the server has already changed the status.
                    if (count > 0) {
                        data.putBoolean("SUCCESS", true)
                    } else {
                        data.putString("MESSAGE", "Failed to change status")
                    }
                } else {
                    throw WebServiceException("Failed to change status", 500)
                }
            } catch (e: Exception) {

                val exception = ServiceValidationUtil.validateDownloadException(e, "Failed to change status", 500)

                msg.what = exception.statusCode
                data.putString("MESSAGE", exception.message)
                e.printStackTrace()
            }

            handler.sendMessage(msg)
        }
        runnable.start()
    }

    /**
     * Deletes the product on the server, then removes its local product row and its image rows.
     */
    fun deleteProduct(productId: Int, handler: Handler) {
        val runnable = Thread {
            // Create some data to pass along with request
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            try {

                val apiService = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)

                val auth = appPreferences.editionPreferences.token

                val request = DeleteProductResponse()
                request.exhibitorProductId = productId

                val call = apiService.deleteExhibitorProduct(auth, request)

                val response = call.execute()
                ServiceValidationUtil.validateDownloadResponse(response, "Failed to delete product")

                val exhibitorProductResponse = response.body()
                val value = exhibitorProductResponse?.response
                // As in changePublishStatus, a missing body or flag turns into a
                // NullPointerException and then into the standard delete error.
                if (value == null) {
                    throw NullPointerException()
                }
                if (value) {

                    // Both deletes match only on the product id, so rows with that id in any
                    // edition are removed. Nothing is deleted locally unless the server confirmed
                    // the delete.
                    db.delete("product", "prod_product_id = $productId", null)
                    db.delete("product_image", "pi_product_id = $productId", null)

                    data.putBoolean("SUCCESS", true)
                } else {
                    throw WebServiceException("Failed to delete product", 500)
                }
            } catch (e: Exception) {
                val exception = ServiceValidationUtil.validateDownloadException(e, "Failed to delete product", 500)
                // Failures put the status code in msg.what and the converted message in "MESSAGE".
                msg.what = exception.statusCode
                data.putString("MESSAGE", exception.message)
                e.printStackTrace()
            }

            handler.sendMessage(msg)
        }
        runnable.start()
    }


}
