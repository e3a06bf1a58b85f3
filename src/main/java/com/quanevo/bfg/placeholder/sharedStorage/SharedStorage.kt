/*
 * Keeps one in-memory map of key to value-and-timestamp records per process and writes changes
 * through to this app's own provider. getInstance lazily creates the singleton. Its init collects
 * the provider URIs, reads every row from each and merges them into the map. getValue and hasKey
 * read only the map, so rows that other providers gain after the instance is built are not seen by
 * it. setValue updates the map and inserts a row into the own provider, stamped with the current
 * Unix time in seconds.
 */
package com.quanevo.bfg.placeholder.sharedStorage

import android.app.Activity
import android.content.ContentValues
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Loads and merges records from this app's provider and from other installed providers whose
 * authority matches the shared pattern and whose app is signed with this app's certificate.
 */
class SharedStorage(activity: Activity) {
    /**
     * Both fields are strings; m_updated holds Unix seconds as text.
     */
    class SharedStorageRecord {
        var m_value = ""
        var m_updated = ""
    }
    private val m_allSharedStorageRecords: MutableMap<String, SharedStorageRecord> = mutableMapOf()

    /**
     * The own provider is first in authList, so it seeds the map, and a row from another provider
     * replaces an entry only when its timestamp is greater.
     */
    init {
        val authList = getSharedStorageContentProviders(activity)
        authList.forEach { auth ->
            val contentUri = Uri.parse(auth)
            val allDBRecords = getAllDBRecords(activity, contentUri)
            // on conflicting keys keep the most recently updated record
            allDBRecords.forEach {
                if(!m_allSharedStorageRecords.containsKey(it.key)) {
                    m_allSharedStorageRecords[it.key] = it.value
                    return@forEach
                }
                val curv = m_allSharedStorageRecords[it.key]
                // Timestamps are compared as strings. For example, a stored "1000" against an
                // incoming "1500" gives a negative result, so the incoming record wins, while
                // equal timestamps keep the record from the earlier provider.
                if(curv != null && curv.m_updated.compareTo(it.value.m_updated) < 0) {
                    m_allSharedStorageRecords[it.key] = it.value
                }
            }
        }
    }

    companion object {
        @Volatile
        private var m_instance: SharedStorage? = null
        val TAG = SharedStorage::class.simpleName

        @JvmStatic
        fun getValue(activity: Activity, _key: String): String {
            // A missing key returns "", the same as a stored empty value; hasKey tells the two
            // apart.
            val record = getInstance(activity).m_allSharedStorageRecords[_key]
            if(record != null) {
                return record.m_value
            }
            return ""
        }

        @JvmStatic
        fun hasKey(activity: Activity, _key: String): Boolean {
            return getInstance(activity).m_allSharedStorageRecords.containsKey(_key)
        }

        @JvmStatic
        fun setValue(activity: Activity, _key: String, _value: String) {
            // The map entry is replaced whatever its current timestamp is.
            val curTime = System.currentTimeMillis()
            val unixTime = curTime / 1000
            var record = SharedStorageRecord()
            record.m_value = _value
            record.m_updated = unixTime.toString()

            val instance = getInstance(activity)
            instance.m_allSharedStorageRecords[_key] = record

            val values = ContentValues().apply {
                put(SharedStorageProvider.dbFields._key, _key)
                put(SharedStorageProvider.dbFields._value, _value)
                put(SharedStorageProvider.dbFields._updated, unixTime)
            }
            // Only the own provider receives the row; rows held by other apps' providers are left
            // unchanged.
            activity.contentResolver.insert(SharedStorageProvider.CONTENT_URI, values)
        }

        private fun getSharedStorageContentProviders(activity: Activity): java.util.ArrayList<String> {
            val authList: java.util.ArrayList<String> = arrayListOf()
            val installedPackages = (activity.packageManager.
                getInstalledPackages(PackageManager.GET_PROVIDERS)).toTypedArray()
            val ourAuth = SharedStorageProvider.AUTHORITY
            for (i in installedPackages.indices) {
                installedPackages[i].providers?.forEach { provider ->
                    if (provider != null && provider.authority!= null) {
                        // A foreign provider is kept only when its authority contains a match for
                        // this pattern and its package is signed with the same certificate as this
                        // app.
                        val regex = "com\\.dominigames\\..*" + SharedStorageProvider::class.simpleName
                        val providerAuth = provider.authority
                        if(providerAuth != ourAuth) {
                            if (providerAuth != null && providerAuth.contains(Regex(regex)) &&
                                activity.packageManager.checkSignatures(activity.packageName, provider.packageName) ==
                                    PackageManager.SIGNATURE_MATCH) {
                                // The stored string is a full content path, which init later
                                // parses as a Uri.
                                val contentPath: String = SharedStorageProvider.fullContentPathFromAuthority(providerAuth)
                                authList += contentPath
                            }
                        }
                    }
                }
            }

            // put our own AUTH into list
            authList.add(0, (SharedStorageProvider.CONTENT_STR))
            return authList
        }

        private fun getInstance(activity: Activity): SharedStorage {
            // m_instance is volatile, so a thread that sees it as non-null also sees the finished
            // map. The inner check stops a second thread from building another instance, and only
            // the first caller's activity builds it.
            return m_instance ?: synchronized(SharedStorage::class) {
                m_instance ?: SharedStorage(activity).also { m_instance = it }
            }
        }

        private fun getAllDBRecords(activity: Activity, contentUri: Uri): MutableMap<String, SharedStorageRecord>  {
            val records: MutableMap<String, SharedStorageRecord> = mutableMapOf()
            // A null cursor from the query gives an empty map.
            val cursor = activity.contentResolver.query(contentUri, null, null, null, null) ?: return records
            cursor.use {
                // On an empty cursor, moveToFirst leaves it after the last row, so the loop body
                // never runs.
                cursor.moveToFirst()
                // columns: 0 - value, 1 - updated, 2 - key
                while (!cursor.isAfterLast) {
                    val record = SharedStorageRecord()
                    val key = cursor.getString(2)
                    record.m_value = cursor.getString(0)
                    record.m_updated = cursor.getString(1)
                    // Within one provider, a repeated key keeps the last row read.
                    records[key] = record
                    cursor.moveToNext()
                }
            }
            return records
        }
    }
}
