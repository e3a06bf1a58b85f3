/*
 * Acts as a paged-load listener for categories. It does nothing until the last page arrives
 * (hasMore false), then reports the repository's category list rather than the page data passed
 * in.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity

internal class CategoryListCallback(private val repository: CommunityAPIRepository, private val onSuccess: (categories: ArrayList<CommunityCategoryEntity>?) -> Unit, private val onError: (error: ZDPortalException) -> Unit) : (List<CommunityCategoryEntity>, Boolean) -> Unit {
    override fun invoke(data: List<CommunityCategoryEntity>, hasMore: Boolean) {
        if (!hasMore) {
            // An empty final page or an empty stored list produces error 104 instead.
            if (data.isNotEmpty() && repository.categories!!.isNotEmpty()) {
                onSuccess(repository.categories)
            } else {
                onError(ZDPortalException(104, "No data"))
            }
        }
    }
}
