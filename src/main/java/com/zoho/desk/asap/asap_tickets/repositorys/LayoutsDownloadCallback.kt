/*
 * Caches downloaded layouts in the repository's layouts map under cacheKey, then hands the same
 * list to onSuccess, and exceptions go straight to onError.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.Layout
import com.zoho.desk.asap.api.response.Layouts

import java.util.ArrayList

internal class LayoutsDownloadCallback(private val repository: TicketsRepository,
                                       private val cacheKey: String,
                                       private val onSuccess: (ArrayList<Layout>)->Unit,
                                       private val onError: (ZDPortalException)->Unit): ZDPortalCallback.LayoutsCallback {

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }

    override fun onLayoutsDownloaded(layouts: Layouts?) {
        // If the response or its data is null, neither callback fires, and any earlier entry under
        // cacheKey is left as it was.
        if(layouts != null && layouts.data != null) {
            repository.layouts[cacheKey] = layouts.data
            onSuccess(layouts.data)
        }
    }
}
