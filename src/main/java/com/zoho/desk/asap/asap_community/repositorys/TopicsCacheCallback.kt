/*
 * Handles a page of topic results and caches it only when cacheFirstPage is true. On page 1 it
 * first clears the cached topics for the same category, search query and sort order, and later
 * pages are inserted on top. An empty response or an error also clears that cache on page 1,
 * except for errors with code 101, which leave it in place.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.DeskTopicsList
import com.zoho.desk.asap.asap_community.entities.TopicEntity

internal class TopicsCacheCallback(private val repository: CommunityAPIRepository, private val cacheFirstPage: Boolean?, private val pageNumber: Int, private val categoryId: String?, private val searchQuery: String, private val sortOrder: String?, private val onDownloaded: (topics: List<TopicEntity>, hasMore: Boolean, noInternet: Boolean) -> Unit, private val pageSize: Int, private val onError: (error: ZDPortalException) -> Unit) : ZDPortalCallback.CommunityTopicsCallback {
    override fun onCommunityTopicsDownloaded(topicsList: DeskTopicsList) {
        if (topicsList.data != null && topicsList.data.isNotEmpty()) {
            // The Gson round trip maps each response topic to a TopicEntity by JSON field name.
            val topics: ArrayList<TopicEntity> = repository.gsonObj.fromJson(repository.gsonObj.toJson(topicsList.data), object : TypeToken<ArrayList<TopicEntity>>() {}.type)
            // A null cacheFirstPage counts as false, so nothing is cached.
            if (cacheFirstPage == true) {
                if (pageNumber == 1) {
                    repository.localData.topicDao().clearTopics(categoryId, searchQuery, sortOrder)
                }
                repository.localData.topicDao().insertTopics(topics)
            }
            // hasMore compares the page length with pageSize: with pageSize 20, 20 topics give
            // true and 13 give false. noInternet is always false on this path.
            onDownloaded(topics, topicsList.data.size == pageSize,false)
        } else {
            if (pageNumber == 1 && cacheFirstPage == true) {
                repository.localData.topicDao().clearTopics(categoryId, searchQuery, sortOrder)
            }
            onError(ZDPortalException(104, "No data"))
        }
    }

    override fun onException(exception: ZDPortalException) {
        if (pageNumber == 1 && exception.errorCode != 101 && cacheFirstPage == true) {
            repository.localData.topicDao().clearTopics(categoryId, searchQuery, sortOrder)
        }
        onError(exception)
    }
}
