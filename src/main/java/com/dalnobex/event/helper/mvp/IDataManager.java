package com.dalnobex.event.helper.mvp;

import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.StringRes;

import com.dalnobex.event.dao.preferences.AppPreferences;
import com.dalnobex.event.dao.preferences.EditionPreferences;

/**
 * What the DAOs and downloads take from their host. Java, so Kotlin callers read the getters as
 * properties (sqLiteDatabase, appPreferenceManager, ...).
 */
public interface IDataManager {

    SQLiteDatabase getSQLiteDatabase();

    AppPreferences getAppPreferenceManager();

    EditionPreferences getEditionPreferences();

    String getAppUniqueId();

    AssetManager getAssetManager();

    ContentResolver getAppContentResolver();

    boolean isNetworkConnected();

    String getStringRes(@StringRes int stringId);

    String getStringRes(@StringRes int stringId, Object... formatArgs);
}
