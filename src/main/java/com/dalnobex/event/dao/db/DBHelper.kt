/*
 * Opens the app's SQLite database. On first creation it finds, by reflection, each DBConstants
 * field whose name starts with CREATE_TABLE_ and runs its string value as SQL. One helper is kept
 * per application context.
 */
package com.dalnobex.event.dao.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The local store: every table of the CREATE_TABLE_ statements in DBConstants. One helper per
 * application.
 */
class DBHelper private constructor(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // get(null) reads the field as a static value, and the cast needs every matching field to
        // hold a String.
        DBConstants::class.java.fields.filter { it.name.startsWith("CREATE_TABLE_") }
            .forEach { db.execSQL(it.get(null) as String) }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        private const val DB_NAME = "event.db"
        private const val DB_VERSION = 1

        private var instance: DBHelper? = null
        private var owner: Context? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): DBHelper {
            val app = context.applicationContext
            // A new helper is built only when none exists or the application context differs from
            // the one it was built for; the lock keeps two threads from building two.
            if (instance == null || owner !== app) {
                instance = DBHelper(app)
                owner = app
            }
            return instance!!
        }
    }
}
