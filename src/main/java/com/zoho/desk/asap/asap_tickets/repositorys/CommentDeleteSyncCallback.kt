/*
 * Completes a comment deletion: once the server confirms it, the comment is removed from the local
 * comment table before onDone runs, so readers of the database no longer see it, while failures
 * are forwarded unchanged.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException

internal class CommentDeleteSyncCallback(private val repository: TicketsRepository,
                                         private val commentId: String,
                                         private val onDone: ()->Unit,
                                         private val onError: (ZDPortalException)->Unit) : ZDPortalCallback.CommentDeleteCallback {
    override fun onCommentDeleted() {
        repository.ticketsDatabase.ticketCommentDAO().deleteTicketComment(commentId)
        onDone()
    }

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }

}
