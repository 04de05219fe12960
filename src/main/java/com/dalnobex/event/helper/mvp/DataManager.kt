package com.dalnobex.event.helper.mvp

import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetManager
import android.database.sqlite.SQLiteDatabase

import com.dalnobex.event.dao.db.DBHelper
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.dao.preferences.EditionPreferences
import com.dalnobex.event.utils.NetworkUtil

/**
 * IDataManager over any Context (services, and the screens through BaseActivity). The database is
 * the application's shared one; the preferences are read afresh on each call, so an edition made
 * active elsewhere is seen at once.
 */
class DataManager(private val context: Context) : IDataManager {

    override fun getSQLiteDatabase(): SQLiteDatabase = DBHelper.getInstance(context).writableDatabase

    override fun getAppPreferenceManager() = AppPreferences(context)

    override fun getEditionPreferences(): EditionPreferences = getAppPreferenceManager().editionPreferences

    override fun getAppUniqueId(): String? = getAppPreferenceManager().getAppUniqueId(context)

    override fun getAssetManager(): AssetManager = context.assets

    override fun getAppContentResolver(): ContentResolver = context.contentResolver

    override fun isNetworkConnected() = NetworkUtil.isInternetConnected(context)

    override fun getStringRes(stringId: Int): String = context.getString(stringId)

    override fun getStringRes(stringId: Int, vararg formatArgs: Any?): String = context.getString(stringId, *formatArgs)
}
