/*
 * After the server acknowledges a status change, writes the new status into the locally cached
 * ticket and calls onDone, and the returned Ticket is ignored.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.Ticket

internal class TicketStatusCallback(private val repository: TicketsRepository,
                                    private val ticketId: String,
                                    private val status: String,
                                    private val onDone: ()->Unit,
                                    private val onError: (ZDPortalException)->Unit
) : ZDPortalCallback.TicketDetailsCallback {

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }

    override fun onTicketDetailsCallback(ticket: Ticket?) {
        // ticketId must parse as a Long, or toLong throws. If no cached row exists, nothing is
        // updated, but onDone still runs.
        val ticketEntity = repository.ticketsDatabase.ticketDAO().getTicket(ticketId.toLong())
        if(ticketEntity != null) {
            ticketEntity.status = status
            repository.ticketsDatabase.ticketDAO().updateTicket(ticketEntity)
        }
        onDone()
    }
}
