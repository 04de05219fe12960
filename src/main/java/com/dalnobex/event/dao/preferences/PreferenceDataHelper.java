/*
 * Declares typed put and get calls on one preferences store, each get with or without a
 * caller-given default. It also gives direct access to the editor and a call that removes every
 * entry.
 */
package com.dalnobex.event.dao.preferences;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * Typed access to one preferences file. Java, so Kotlin callers read getEditor() as editor.
 */
public interface PreferenceDataHelper {

    void putInt(String key, int value);

    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putStringSet(String key, Set<String> stringSet);

    /**
     * The overloads without a default leave the fallback value to the implementation.
     */
    int getInt(String key);

    int getInt(String key, int defaultValue);

    String getString(String key);

    String getString(String key, String defValue);

    boolean getBoolean(String key);

    boolean getBoolean(String key, boolean defValue);

    long getLong(String key);

    long getLong(String key, long defValue);

    float getFloat(String key);

    float getFloat(String key, float defValue);

    Set<String> getStringSet(String key, Set<String> defValues);

    SharedPreferences.Editor getEditor();

    void removeAll();
}
