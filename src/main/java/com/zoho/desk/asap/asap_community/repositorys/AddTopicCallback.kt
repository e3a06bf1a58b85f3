/*
 * Passes the result of adding a community topic to the caller. Unless the new topic is still
 * awaiting approval, it first marks the topic's category as changed remotely in the local category
 * store.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.CommunityTopic

internal class AddTopicCallback(private val repository: CommunityAPIRepository, private val onTopicAdded: (topic: CommunityTopic?) -> Unit, private val onError: (error: ZDPortalException) -> Unit) : ZDPortalCallback.CommunityAddTopicCallback {
    override fun onException(exception: ZDPortalException) {
        onError.invoke(exception)
    }

    override fun onTopicAdded(topicDetails: CommunityTopic) {
        // A topic held for approval leaves the category's cached flag untouched, but the caller
        // still gets it.
        if (topicDetails.status != "AWAITINGAPPROVAL")
            repository.localData.categoryDao().changeTopicsRemoteStatus(topicDetails.categoryId, true)
        onTopicAdded.invoke(topicDetails)
    }
}
