/*
 * Converts a downloaded batch of topic comments into local comment entities. It passes them on
 * with a flag saying whether more may follow, and forwards errors unchanged.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.CommunityTopicComment
import com.zoho.desk.asap.asap_community.entities.CommunityTopicCommentEntity

internal class TopicCommentsCallback(private val repository: CommunityAPIRepository, private val onDownloaded: (comments: List<CommunityTopicCommentEntity>, hasMore: Boolean) -> Unit, private val onError: (error: ZDPortalException) -> Unit) : ZDPortalCallback.CommunityTopicCommentsCallback {
    override fun onCommunityTopicCommentsDownloaded(topicCommentsList: List<CommunityTopicComment>) {
        // hasMore is true only for a batch of exactly 25 comments, so 25 gives true and 24 gives
        // false.
        onDownloaded(repository.gson.fromJson(repository.gson.toJson(topicCommentsList), object : TypeToken<List<CommunityTopicCommentEntity?>?>() {}.type), (topicCommentsList.size == 25))
    }

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }
}
