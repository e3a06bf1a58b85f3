/*
 * Saves a newly returned ticket comment locally and hands back the stored copy. The API comment
 * becomes a TicketCommentEntity through a Gson JSON round trip, is tagged with type "comment" and
 * the ticketId, inserted, then read again by its id for onSuccess. Exceptions go to onError
 * unchanged.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.TicketComment
import com.zoho.desk.asap.asap_tickets.entities.TicketCommentEntity

internal class TicketCommentSaveCallback(private val repository: TicketsRepository,
                                         private val ticketId: String,
                                         private val onSuccess: (TicketCommentEntity)->Unit,
                                         private val onError: (ZDPortalException)->Unit) : ZDPortalCallback.TicketCommentCallback {
    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }

    override fun onTicketComment(ticketComment: TicketComment) {
        val json = repository.gson.toJson(ticketComment)
        val commentEntity = repository.gson.fromJson(json, TicketCommentEntity::class.java)
        commentEntity.type = "comment"
        commentEntity.ticketId = ticketId
        // The insert must come before the lookup that follows, which fetches by the same id.
        repository.ticketsDatabase.ticketCommentDAO().insertTicketComment(commentEntity)
        onSuccess.invoke(repository.ticketsDatabase.ticketCommentDAO().getTicketComment(commentEntity.id))
    }
}
