/*
 * Adapts a portal-exception callback to a content-pattern callback, ignoring the exception and
 * always replying with a fixed pattern.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData

class ExceptionDataCallback(private val callback: (ZPlatformContentPatternData) -> Unit): (ZDPortalException)->Unit {
    override fun invoke(excp: ZDPortalException) {
        callback(ZPlatformContentPatternData("", ""))
    }
}
