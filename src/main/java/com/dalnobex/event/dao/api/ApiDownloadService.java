/*
 * Base class for download services. setDataManager caches the database, preferences and data
 * manager for the subclass's downloadData to use. Two helpers build and run bulk deletes with SQL
 * IN placeholders.
 */
package com.dalnobex.event.dao.api;

import android.database.sqlite.SQLiteDatabase;

import com.dalnobex.event.dao.preferences.AppPreferences;
import com.dalnobex.event.dao.remote.exception.WebServiceException;
import com.dalnobex.event.helper.mvp.IDataManager;

import java.util.List;

public abstract class ApiDownloadService {

    public abstract void downloadData() throws WebServiceException;

    protected SQLiteDatabase db;
    protected AppPreferences appPreferences;
    protected IDataManager dataManager;

    /**
     * ApiDownloadManager's reflective newInstance calls need this constructor, and they call
     * setDataManager afterwards.
     */
    public ApiDownloadService() {

    }

    public ApiDownloadService(IDataManager dataManager) {
        setDataManager(dataManager);
    }

    public void setDataManager(IDataManager dataManager) {
        this.db = dataManager.getSQLiteDatabase();
        this.appPreferences = dataManager.getAppPreferenceManager();
        this.dataManager = dataManager;
    }

    /**
     * Builds one "?" per value, separated by commas; for example, three values give "?,?,?". Null
     * or empty input gives null.
     */
    protected String prepareInArgument(String[] values) {

        if (values == null || values.length == 0)
            return null;

        StringBuilder builder = new StringBuilder();

        for (String value : values) {
            builder.append("?");
            builder.append(",");
        }

        int length = builder.length();
        return builder.deleteCharAt(length - 1).toString();
    }

    /**
     * Uses the db argument, not the field. With ids, it deletes rows with fav_ex_is_synced
     * non-zero whose ex_exhibitor_id is not among the bound ids. With an empty list, it deletes
     * every row with a non-zero flag.
     */
    protected void deleteList(SQLiteDatabase db, String table, List<String> idList) {
        int size = idList.size();
        if (size > 0) {
            String[] aIds = idList.toArray(new String[size]);
            String dSql = "ex_exhibitor_id NOT IN (" + prepareInArgument(aIds) + ") AND fav_ex_is_synced <> 0";
            db.delete(table, dSql, aIds);
        } else {
            db.delete(table, "fav_ex_is_synced <> 0", null);
        }
    }

}
