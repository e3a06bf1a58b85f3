/*
 * Turns a downloaded page of ticket conversation into thread or comment entities, stores them
 * under the ticket and page index, then reports them with a has-more flag. Each raw map is
 * round-tripped through Gson JSON so it becomes the entity class matching its type field. Any
 * exception during conversion or saving is rewrapped as a ZDPortalException with code 103 and
 * passed to onError.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.google.gson.Gson
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.TicketConversation
import com.zoho.desk.asap.asap_tickets.entities.ConversationEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketCommentEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity

import java.util.ArrayList

internal class ConversationDownloadCallback(private val repository: TicketsRepository,
                                            private val ticketId: String,
                                            private val pageIndex: Int,
                                            private val onSuccess: (List<ConversationEntity>, Boolean, Boolean)->Unit,
                                            private val onError: (ZDPortalException)-> Unit) : ZDPortalCallback.TicketConversationCallback {
    override fun onConversationDownloaded(ticketConversation: TicketConversation) {
        try {
            val conversationList: ArrayList<ConversationEntity> = ArrayList()
            val gson = Gson()
            conversationList.let { conversation ->
                for (index in ticketConversation.data.indices) {
                    val map = ticketConversation.data[index]
                    // Only a type of exactly "thread" yields a TicketThreadEntity, and any other
                    // value, or a missing type, is parsed as a TicketCommentEntity.
                    conversation.add(gson.fromJson(gson.toJson(map), if("thread" == map["type"]) TicketThreadEntity::class.java else TicketCommentEntity::class.java))
                }
            }
            // Saving comes before onSuccess, so a failed save goes to onError and onSuccess is not
            // called.
            repository.ticketsDatabase.saveConversations(ticketId, pageIndex, conversationList)
            // A full page of 20 items means more may follow
            onSuccess.invoke(conversationList, ticketConversation.data.size == 20, false)
        }catch (e: Exception) {
            onError(ZDPortalException(103, e.message))
        }
    }

    override fun onException(exception: ZDPortalException) {
        // Cached conversations are dropped on first-page errors other than code 101
        if (pageIndex == 1 && exception.errorCode != 101) {
            // Both thread and comment rows of this ticket are deleted, while errors on later pages
            // keep what is already cached.
            repository.ticketsDatabase.ticketThreadDAO().deleteTicketThreads(ticketId)
            repository.ticketsDatabase.ticketCommentDAO().deleteTicketComments(ticketId)
        }
        onError(exception)
    }

}
