/*
 * Serves one key/value SQLite table through a ContentProvider and finds the matching providers of
 * other installed apps that share this package prefix. onCreate opens the database once and keeps
 * it in db, which every request method then uses. Each request method builds a new UriMatcher from
 * the request's own authority, so only the path picks the branch: "config" means the whole table
 * and "config/#" means one row. Writes notify the resolver on the request URI, and query registers
 * its cursor for those notifications. The app's own authority comes from the game id plus this
 * class's simple name.
 */
package com.quanevo.dominiclub

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import java.util.HashMap

class DCContentProvider : ContentProvider() {

    companion object {
        /**
         * Match codes: CONFIG for the table path, CONFIG_BY_KEY for the table path followed by one
         * numeric segment.
         */
        object possilbleRequests {
            const val CONFIG = 1
            const val CONFIG_BY_KEY = 2
        }

        object dbFields {
            val _key = "_key"
            val _value = "_value"
        }

        object dbStuff {
            val m_dbName = "DClub"
            val m_tableName = "config"
            val m_dbVersion = 1
            /**
             * _key is the primary key, so the replace in insert overwrites any existing row that
             * has the same key.
             */
            val m_createDbTable = ("CREATE TABLE " + m_tableName
                    + " (" + dbFields._key + " CHAR(64) PRIMARY KEY NOT NULL, " + dbFields._value + " CHAR(128) NOT NULL);")
            val m_dropDbTable = "DROP TABLE IF EXISTS $m_tableName"
            /**
             * This map is mutable and shared, and query rebuilds it on every call.
             */
            var m_keysProjectionMap: HashMap<String, String> = HashMap()
        }

        class DatabaseHelper(context: Context?, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) :
            SQLiteOpenHelper(context, name, factory, version) {

            override fun onCreate(db: SQLiteDatabase?) {
                if(db == null) return

                db.execSQL(dbStuff.m_createDbTable)
            }

            /**
             * Any version change drops every stored row and recreates the table empty.
             */
            override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
                if(db == null) return

                db.execSQL(dbStuff.m_dropDbTable)
                onCreate(db)
            }
        }

        object Matcher {
            /**
             * The matcher is built from the URI's own authority, so a foreign authority never
             * causes a mismatch. "#" matches only digits, so "config/abc" gives NO_MATCH.
             */
            fun get(uri: Uri): UriMatcher {
                val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
                uriMatcher.addURI(contentProviderStuff.getProviderNameByUri(uri), dbStuff.m_tableName, possilbleRequests.CONFIG)
                uriMatcher.addURI(contentProviderStuff.getProviderNameByUri(uri), dbStuff.m_tableName + "/#", possilbleRequests.CONFIG_BY_KEY)
                return uriMatcher
            }
        }

        object contentProviderStuff {
            val CURSOR_DIR: String = "vnd.android.cursor.dir"      // mime type for cursor (List)
            val CURSOR_ITEM: String = "vnd.android.cursor.item"

            /**
             * Gives an empty string when the URI has no authority.
             */
            fun getProviderNameByUri(uri: Uri): String {
                return uri.authority.orEmpty()
            }

            /**
             * For example, game id "g1" gives "g1.DCContentProvider".
             */
            val providerNameByGameInfo: String
                get() {
                    return Helper.staticFields.m_gameInfo.m_gameId + "." + DCContentProvider::class.simpleName
                }

            val URL: String
                get() = "content://$providerNameByGameInfo/${dbStuff.m_tableName}"

            val contentUri: Uri
                get() {
                    return Uri.parse(URL)
                }
        }

        private fun getFullProviderPath(shortPath: String) = "content://${shortPath}/${dbStuff.m_tableName}"

        /**
         * getPackageInfo throws if a listed package is no longer installed when it is looked up.
         */
        @Throws(PackageManager.NameNotFoundException::class)
        fun getDCContentProviders(context: Context): ArrayList<String> {
            val list = ArrayList<String>()
            val ourCP = contentProviderStuff.providerNameByGameInfo
            // filter only DCContentProvider providers:
            val regEx = "com\\.quanevo\\..*DCContentProvider".toRegex()
            // getting already installed apps from quanevo:
            val packs = context.packageManager.getInstalledPackages(0)
            // find all possible content providers by query previous apps:
            for (irPack in packs) {
                // A provider is collected only if its package has this prefix, its authority
                // matches the regex and the authority is not our own, which keeps our provider
                // from appearing twice.
                if(irPack.packageName.startsWith("com.quanevo.")) {
                    val packageInfo = context.packageManager.getPackageInfo(irPack.packageName, PackageManager.GET_PROVIDERS)
                    val cps = packageInfo.providers

                    if (cps != null) {
                        for (icp in cps) {
                            if (icp != null && icp.authority != null) {
                                val irCp = icp.authority
                                if (irCp != null && irCp != ourCP && regEx.containsMatchIn(irCp)) {
                                    // add to list:
                                    list.add(getFullProviderPath(irCp))
                                }
                            }
                        }
                    }
                }
            }
            // Our own provider is always first, so the list is never empty, even when no other app
            // is found.
            list.add(0, getFullProviderPath(ourCP))
            return list
        }
        /**
         * The full path is compared, so inProvider must include the scheme and table, in the form
         * getDCContentProviders returns.
         */
        fun isOurProvider(inProvider: String): Boolean {
            return getFullProviderPath(contentProviderStuff.providerNameByGameInfo) == inProvider
        }
    }

    private var db: SQLiteDatabase? = null

    /**
     * An unmatched URI deletes nothing and returns 0, but still triggers a change notification. A
     * null db also yields 0.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        var count: Int? = 0
        when (Matcher.get(uri).match(uri)) {
            possilbleRequests.CONFIG -> count = db?.delete(
                dbStuff.m_tableName,
                selection,
                selectionArgs
            )

            // pathSegments[1] is the numeric segment after "config". The caller's selection is
            // ignored here.
            possilbleRequests.CONFIG_BY_KEY -> count = db?.delete(
                dbStuff.m_tableName,
                dbFields._key + " = " + uri.pathSegments[1],
                selectionArgs
            )
        }
        // send notification that we delete data from database
        context?.contentResolver?.notifyChange(uri, null)
        return count ?: 0
    }

    /**
     * Both MIME types end in "/vnd.quanevo.DClub"; any other URI throws.
     */
    override fun getType(uri: Uri): String {
        when (Matcher.get(uri).match(uri)) {
            possilbleRequests.CONFIG -> {
                return contentProviderStuff.CURSOR_DIR + "/vnd.quanevo." + dbStuff.m_dbName
            }

            possilbleRequests.CONFIG_BY_KEY -> {
                return contentProviderStuff.CURSOR_ITEM + "/vnd.quanevo." + dbStuff.m_dbName
            }

            else -> throw IllegalArgumentException("Unsupported URI: $uri")
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        var rowID = -1L
        try {
            // With a null db, insert returns null at once. replace returns -1 on an SQLite error,
            // so that case falls through to the update path below.
            rowID = db?.replace(dbStuff.m_tableName, "", values) ?: return null
        } catch (ex: Exception) {
            print(ex.localizedMessage)
        }
        // On success, the returned and notified URI is built from our own authority via
        // contentUri, not from the request URI's authority.
        if (rowID > 0) {
            val _uri: Uri = ContentUris.withAppendedId(contentProviderStuff.contentUri, rowID)
            // send notification that we insert data to database
            context?.contentResolver?.notifyChange(_uri, null)
            return _uri
        }
        // Replace failed: only the row of the given key may be updated, and no update is no success.
        val count = update(uri, values, dbFields._key + " = ?", arrayOf(values?.getAsString(dbFields._key).orEmpty()))
        return if (count > 0) uri else null
    }

    /**
     * The single database handle opened here is shared by every request method.
     */
    override fun onCreate(): Boolean {
        val dbHelper =
            DatabaseHelper(context, dbStuff.m_dbName, null, dbStuff.m_dbVersion)
        db = dbHelper.writableDatabase

        return db != null
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        val qb = SQLiteQueryBuilder()
        qb.tables = dbStuff.m_tableName
        // Every matched URI resets the projection map to null below, so the _key/_value
        // restriction applies only to unmatched URIs.
        dbStuff.m_keysProjectionMap = HashMap()
        dbStuff.m_keysProjectionMap.put(dbFields._key, dbFields._key)
        dbStuff.m_keysProjectionMap.put(dbFields._value, dbFields._value)
        qb.setProjectionMap(dbStuff.m_keysProjectionMap)

        var selectArg: Array<String>? = selectionArgs
        var where: String? = selection

        when (Matcher.get(uri).match(uri)) {
            possilbleRequests.CONFIG_BY_KEY -> {
                //---if getting a particular key---
                where = dbFields._key + " = ?"
                // The key taken from the path replaces the caller's selection and arguments.
                selectArg = arrayOf(uri.pathSegments[1])
                qb.setProjectionMap(null)
            }

            possilbleRequests.CONFIG -> qb.setProjectionMap(null)
        }

        //---run the query---
        val c: Cursor = qb.query(
            db, projection, where, selectArg, null,
            null, sortOrder
        )
        // Notifications from delete, insert and update on this URI tell observers of this cursor
        // to refresh.
        c.setNotificationUri(context?.contentResolver, uri)

        return c
    }

    /**
     * Uses the same routing as delete: the table path uses the caller's selection, the key path
     * filters by pathSegments[1], and an unmatched URI returns 0 but still notifies.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        var count: Int? = 0

        when (Matcher.get(uri).match(uri)) {
            possilbleRequests.CONFIG -> count = db?.update(
                dbStuff.m_tableName,
                values,
                selection,
                selectionArgs
            )

            possilbleRequests.CONFIG_BY_KEY -> count = db?.update(
                dbStuff.m_tableName,
                values,
                dbFields._key + " = " + uri.pathSegments[1],
                selectionArgs)
        }
        // send notification that we update data in database
        context?.contentResolver?.notifyChange(uri, null)
        return count ?: 0
    }
}
