package com.quanevo.bfg.placeholder.sharedStorage

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri

import com.quanevo.bfg.placeholder.App

/**
 * Key/value records shared between the studio's games (see SharedStorage): one row per key with its
 * value and the unix time it was updated. Queries return the columns value, updated, key; an insert
 * replaces the row with the same key.
 */
class SharedStorageProvider : ContentProvider() {
    object dbFields {
        const val _key = "_key"
        const val _value = "_value"
        const val _updated = "_updated"
    }

    companion object {
        private const val TABLE = "shared_storage"

        val AUTHORITY: String get() = "com.dominigames." + App.getApp().packageName + "." + SharedStorageProvider::class.simpleName
        val CONTENT_STR: String get() = fullContentPathFromAuthority(AUTHORITY)
        val CONTENT_URI: Uri get() = Uri.parse(CONTENT_STR)

        fun fullContentPathFromAuthority(authority: String): String {
            return "content://$authority/$TABLE"
        }
    }

    private class DBHelper(context: Context) : SQLiteOpenHelper(context, "shared_storage.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE $TABLE (${dbFields._key} TEXT PRIMARY KEY, ${dbFields._value} TEXT, " +
                "${dbFields._updated} INTEGER)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private lateinit var dbHelper: DBHelper

    override fun onCreate(): Boolean {
        dbHelper = DBHelper(context!!)
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val columns = arrayOf(dbFields._value, dbFields._updated, dbFields._key)
        return dbHelper.readableDatabase.query(TABLE, columns, selection, selectionArgs, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val rowId = dbHelper.writableDatabase.insertWithOnConflict(TABLE, null, values,
            SQLiteDatabase.CONFLICT_REPLACE)
        return if (rowId < 0) null else ContentUris.withAppendedId(uri, rowId)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return dbHelper.writableDatabase.update(TABLE, values, selection, selectionArgs)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return dbHelper.writableDatabase.delete(TABLE, selection, selectionArgs)
    }

    override fun getType(uri: Uri): String {
        return "vnd.android.cursor.dir/vnd.$AUTHORITY.$TABLE"
    }
}
