/*
 * Converts a downloaded community category into a local category entity and passes it on, or
 * forwards the download error unchanged.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.CommunityCategory
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity

internal class CategoryDownloadCallback(private val repository: CommunityAPIRepository, private val onDownloaded: (category: CommunityCategoryEntity) -> Unit, private val onError: (error: ZDPortalException) -> Unit) : ZDPortalCallback.CommunityCategoryCallback {
    override fun onCommunityCategoryDownloaded(category: CommunityCategory) {
        // The Gson round trip copies fields by matching JSON names, so the entity gets only the
        // fields that share a name with the response.
        onDownloaded(repository.gson.fromJson(repository.gson.toJson(category), CommunityCategoryEntity::class.java))
    }

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }
}
