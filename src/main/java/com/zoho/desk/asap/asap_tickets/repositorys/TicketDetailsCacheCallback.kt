/*
 * Refreshes a cached ticket with freshly downloaded details, then passes the original API Ticket,
 * not the entity, to onSuccess.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.asap_tickets.entities.TicketEntity

internal class TicketDetailsCacheCallback(private val repository: TicketsRepository,
                                          private val onSuccess: (Ticket) -> Unit,
                                          private val onError: (ZDPortalException?)-> Unit) : ZDPortalCallback.TicketDetailsCallback {
    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }

    override fun onTicketDetailsCallback(ticketDetails: Ticket) {
        // The Ticket is mapped to a TicketEntity by a Gson JSON round trip, so only fields whose
        // serialized names match are carried over.
        val ticketEntity: TicketEntity = repository.gson.fromJson(repository.gson.toJson(ticketDetails), object : TypeToken<TicketEntity?>() {}.type)
        repository.ticketsDatabase.ticketDAO().updateTicket(ticketEntity)
        onSuccess.invoke(ticketDetails)
    }

}
