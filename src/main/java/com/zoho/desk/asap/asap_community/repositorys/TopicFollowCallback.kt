/*
 * When a follow call for a topic succeeds, notifies the caller and then changes the topic's follow
 * status in the local topic store.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException

internal class TopicFollowCallback(private val onSuccess: () -> Unit, private val repository: CommunityAPIRepository, private val topicId: String?, private val onError: (error: ZDPortalException) -> Unit) : ZDPortalCallback.CommunityFollowCallback {

    override fun onException(exception: ZDPortalException) {
        onError.invoke(exception)
    }

    override fun onFollowSuccess() {
        // The caller runs before the local change, so it still sees the old cached status.
        onSuccess()
        repository.localData.topicDao().changeFollowStatus(topicId)
    }
}
