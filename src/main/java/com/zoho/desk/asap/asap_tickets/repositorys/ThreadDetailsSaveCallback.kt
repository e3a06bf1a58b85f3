/*
 * Stores fetched thread details in the tickets database, then reads the stored row back by the
 * thread's id for onSuccess, so the caller gets the database's copy. A non-null threadKey routes
 * through saveThreadDetails, and without one the thread is converted to an entity and inserted
 * directly.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.TicketThread
import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity

internal class ThreadDetailsSaveCallback(
    private val threadKey: String?,
    private val onSuccess: (TicketThreadEntity)->Unit,
    private val repository: TicketsRepository,
    private val ticketId: String?,
    private val onError: (ZDPortalException?)->Unit
) : ZDPortalCallback.ThreadDetailsCallback {
    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }

    override fun onThreadDetailsCallback(ticketThread: TicketThread) {
        if (threadKey != null) {
            repository.ticketsDatabase.saveThreadDetails(ticketThread)
        } else {
            // Without a thread key the thread is stored as a new conversation entry of the ticket
            val json = repository.gson.toJson(ticketThread)
            val threadEntity = repository.gson.fromJson(json, TicketThreadEntity::class.java)
            // type and ticketId are set here so the row is tagged as a thread of this ticket, and
            // ticketId stays null if none was given.
            threadEntity.type = "thread"
            threadEntity.ticketId = ticketId
            repository.ticketsDatabase.ticketThreadDAO().insertTicketThread(threadEntity)
        }
        onSuccess.invoke(repository.ticketsDatabase.ticketThreadDAO().getTicketThread(ticketThread.id))

    }
}
