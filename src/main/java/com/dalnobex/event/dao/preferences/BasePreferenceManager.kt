/*
 * Implements PreferenceDataHelper over one SharedPreferences file, opened in private mode under
 * the name the subclass passes in. Every put opens its own editor and calls apply(), so readers
 * see the value at once while the disk write runs in the background. Getters that take only a key
 * default to 0, null or false.
 */
package com.dalnobex.event.dao.preferences

import android.content.Context
import android.content.SharedPreferences

/**
 * mContext stays available to subclasses; AppPreferences passes it to EditionPreferences.
 */
abstract class BasePreferenceManager(protected var mContext: Context, prefName: String) : PreferenceDataHelper {

    private val mPreferences: SharedPreferences

    init {
        this.mPreferences = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE)
    }

    override fun putInt(key: String, value: Int) {
        val prefsPrivateEditor = mPreferences.edit()
        prefsPrivateEditor.putInt(key, value)
        prefsPrivateEditor.apply()
    }

    override fun putString(key: String, value: String?) {
        val prefsPrivateEditor = mPreferences.edit()
        prefsPrivateEditor.putString(key, value)
        prefsPrivateEditor.apply()
    }

    override fun putBoolean(key: String, value: Boolean) {
        val prefsPrivateEditor = mPreferences.edit()
        prefsPrivateEditor.putBoolean(key, value)
        prefsPrivateEditor.apply()
    }

    override fun putLong(key: String, value: Long) {
        val prefsPrivateEditor = mPreferences.edit()
        prefsPrivateEditor.putLong(key, value)
        prefsPrivateEditor.apply()
    }

    override fun putFloat(key: String, value: Float) {
        val prefsPrivateEditor = mPreferences.edit()
        prefsPrivateEditor.putFloat(key, value)
        prefsPrivateEditor.apply()
    }

    override fun putStringSet(key: String, stringSet: Set<String>) {
        val prefsPrivateEditor = mPreferences.edit()
        prefsPrivateEditor.putStringSet(key, stringSet)
        prefsPrivateEditor.apply()
    }

    /**
     * SharedPreferences throws ClassCastException when a key stored under another type is read
     * here, so each key must be written and read with the same type.
     */
    override fun getInt(key: String): Int {
        return mPreferences.getInt(key, 0)
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        return mPreferences.getInt(key, defaultValue)
    }

    override fun getString(key: String): String? {
        return mPreferences.getString(key, null)
    }

    override fun getString(key: String, defValue: String?): String? {
        return mPreferences.getString(key, defValue)
    }

    override fun getBoolean(key: String): Boolean {
        return mPreferences.getBoolean(key, false)
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return mPreferences.getBoolean(key, defValue)
    }

    override fun getLong(key: String): Long {
        return mPreferences.getLong(key, 0)
    }

    override fun getLong(key: String, defValue: Long): Long {
        return mPreferences.getLong(key, defValue)
    }

    override fun getFloat(key: String): Float {
        return mPreferences.getFloat(key, 0.0f)
    }

    override fun getFloat(key: String, defValue: Float): Float {
        return mPreferences.getFloat(key, defValue)
    }

    /**
     * The returned set belongs to SharedPreferences and must not be modified; copy it, change the
     * copy and store that with putStringSet.
     */
    override fun getStringSet(key: String, defValues: Set<String>): Set<String> {
        return mPreferences.getStringSet(key, defValues)
    }

    /**
     * Returns a fresh editor whose changes take effect only when the caller calls apply() or
     * commit(), so several writes can be batched into one.
     */
    override fun getEditor(): SharedPreferences.Editor {
        return mPreferences.edit()
    }

    /**
     * Clears every key in this file in one apply(), including values written through subclasses.
     */
    override fun removeAll() {
        val prefsPrivateEditor = mPreferences.edit()
        prefsPrivateEditor.clear()
        prefsPrivateEditor.apply()
    }
}
