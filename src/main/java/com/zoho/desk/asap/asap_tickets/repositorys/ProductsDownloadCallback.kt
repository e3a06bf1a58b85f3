/*
 * Reports a downloaded product page to onSuccess with its search key, and caches it in the
 * repository's products map under cacheKey only when it is the first page of a query with no
 * search key or a blank one. An empty or missing list counts as a failure and is reported as
 * onError(null).
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.Product
import com.zoho.desk.asap.api.response.ProductsList

import java.util.ArrayList

class ProductsDownloadCallback(private val pageIndex: Int,
                               private val searchKey: String?,
                               private val repository: TicketsRepository,
                               private val cacheKey: String,
                               private val onSuccess: (ArrayList<Product>, String?)->Unit,
                               private val onError: (ZDPortalException?)->Unit) : ZDPortalCallback.ProductsCallback {
    override fun onException(e: ZDPortalException?) {
        onError(e)
    }

    override fun onProductsDownloaded(productsList: ProductsList?) {
        if(productsList != null && !productsList.data.isNullOrEmpty()) {
            if (pageIndex == 1) {
                if (searchKey == null || searchKey.isBlank()) {
                    // This replaces any earlier entry for cacheKey rather than appending to it.
                    repository.products[cacheKey] = productsList.data!!
                }
            }
            onSuccess(productsList.data!!, searchKey)
        } else {
            onError(null)
        }
    }
}
