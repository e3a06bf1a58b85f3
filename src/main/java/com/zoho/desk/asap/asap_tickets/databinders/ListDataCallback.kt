/*
 * Adapts a list-fetch callback to a content-pattern callback; the fetched list is ignored and a
 * fixed pattern is passed on.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData

class ListDataCallback(private val callback: (ZPlatformContentPatternData) -> Unit): (ArrayList<*>)->Unit {
    override fun invoke(listFetched: ArrayList<*>) {
        callback(ZPlatformContentPatternData("", ""))
    }
}
