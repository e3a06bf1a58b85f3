/*
 * Converts a page of topic results into topic entities for the caller without touching any cache,
 * and reports whether more pages may exist.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.DeskTopicsList
import com.zoho.desk.asap.asap_community.entities.TopicEntity

internal class TopicsPageCallback(private val onDownloaded: (topics: List<TopicEntity>, hasMore: Boolean, noInternet: Boolean) -> Unit, private val repository: CommunityAPIRepository, private val pageSize: Int, private val onError: (error: ZDPortalException) -> Unit) : ZDPortalCallback.CommunityTopicsCallback {
    override fun onCommunityTopicsDownloaded(topicsList: DeskTopicsList) {
        // A null or empty page is reported as error 104 rather than as an empty list.
        if (topicsList.data != null && topicsList.data.isNotEmpty()) {
            onDownloaded(
                repository.gsonObj.fromJson(
                    repository.gsonObj.toJson(topicsList.data),
                    object : TypeToken<ArrayList<TopicEntity>>() {}.type
                ),
                topicsList.data.size == pageSize,
                false
            )
        } else {
            onError(ZDPortalException(104, "No data"))
        }
    }

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }
}
