/*
 * Turns a newly added topic comment into a local comment entity and hands it to the caller. Unless
 * the comment awaits approval, it first flags the topic's comments as changed remotely in the
 * local store.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.CommunityTopicComment
import com.zoho.desk.asap.asap_community.entities.CommunityTopicCommentEntity

internal class AddTopicCommentCallback(
    private val repository: CommunityAPIRepository,
    private val topicId: String,
    private val parentCommentId: String?,
    private val onCommentAdded: (comment: CommunityTopicCommentEntity) -> Unit,
    private val onError: (error: ZDPortalException?) -> Unit
) : ZDPortalCallback.CommunityAddCommentCallback {
    override fun onException(exception: ZDPortalException?) {
        onError.invoke(exception)
    }

    override fun onTopicCommentAdded(comment: CommunityTopicComment?) {
        // A null comment also passes this check, because its status reads as null.
        if (comment?.status != "AWAITINGAPPROVAL") {
            repository.localData.categoryDao()
                .changeCommentsRemoteStatus(topicId, true)
        }
        // Serializing with Gson and parsing again copies fields by JSON name into the entity, and
        // response fields the entity lacks are dropped.
        val entity =
            repository.gson.fromJson(
                repository.gson.toJson(comment),
                CommunityTopicCommentEntity::class.java
            )
        // For a reply, the entity's commentId is overwritten with the parent comment's id.
        parentCommentId?.also {
            entity.commentId = it
        }
        onCommentAdded(entity)
    }
}
