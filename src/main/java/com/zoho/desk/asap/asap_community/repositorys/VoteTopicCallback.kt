/*
 * When a vote on a topic succeeds, notifies the caller and then marks the topic's poll answer as
 * voted in the local topic store.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException

internal class VoteTopicCallback(private val onSuccess: () -> Unit, private val repository: CommunityAPIRepository, private val topicId: String, private val onError: (error: ZDPortalException) -> Unit) : ZDPortalCallback.CommunityVoteTopicCallback {
    override fun onException(exception: ZDPortalException) {
        onError.invoke(exception)
    }

    override fun onTopicVoted() {
        // The caller runs first, so it sees the cached topic before the vote mark is applied.
        onSuccess()
        repository.localData.topicDao().changePollAnswerAsVoted(topicId)
    }
}
