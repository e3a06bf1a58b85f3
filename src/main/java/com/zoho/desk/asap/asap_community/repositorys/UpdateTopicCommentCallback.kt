/*
 * Converts an updated topic comment into a local comment entity and hands it to the caller. Unlike
 * the add path, it changes no local flags and keeps the commentId the server returned.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.CommunityTopicComment
import com.zoho.desk.asap.asap_community.entities.CommunityTopicCommentEntity

internal class UpdateTopicCommentCallback(
    private val repository: CommunityAPIRepository,
    private val onCommentUpdated: (comment: CommunityTopicCommentEntity) -> Unit,
    private val onError: (error: ZDPortalException?) -> Unit
) : ZDPortalCallback.CommunityUpdateCommentCallback {
    override fun onException(exception: ZDPortalException?) {
        onError.invoke(exception)
    }

    override fun onTopicCommentUpdated(comment: CommunityTopicComment?) {
        // Fields are copied by JSON name through a Gson serialize-and-parse round trip.
        val entity =
            repository.gson.fromJson(
                repository.gson.toJson(comment),
                CommunityTopicCommentEntity::class.java
            )
        onCommentUpdated(entity)
    }
}
