package com.zoho.desk.asap.asap_tickets.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.TicketsList
import com.zoho.desk.asap.asap_tickets.entities.TicketEntity

/**
 * Syncs one page of tickets for a status, type, department and account filter into the cache, then
 * reports it.
 */
internal class TicketsListCallback(private val repository: TicketsRepository,
                                   private val pageIndex: Int,
                                   private val status: String,
                                   private val ticketType: String,
                                   private val deptId: String,
                                   private val accountId: String,
                                   private val onError: (ZDPortalException)->Unit,
                                   private val onSuccess: (List<TicketEntity>, Boolean, Boolean)->Unit) : ZDPortalCallback.TicketsCallback {

    override fun onException(exception: ZDPortalException) {
        // Cached tickets are dropped on first-page errors other than code 101
        if (pageIndex == 1 && exception.errorCode != 101) {
            // For deptId "101" the list is cleared without a department filter
            if (deptId == "101") repository.ticketsDatabase.ticketDAO().deleteTicketsList(status, ticketType) else
                repository.ticketsDatabase.ticketDAO().deleteTicketsList(status, ticketType, deptId)
        }
        onError.invoke(exception)
    }

    override fun onTicketsListDownloaded(ticketsList: TicketsList) {
        // Each entity is tagged with the status and type filter so the cached rows can be queried
        // back by it. A null data field is read as an empty page.
        val ticketListEntity: List<TicketEntity> = repository.gson.fromJson(repository.gson.toJson(ticketsList.data ?: emptyList<Any>()), object : TypeToken<List<TicketEntity?>?>() {}.type)
        ticketListEntity.onEach {
            it.filterStatus = status
            it.filterType = ticketType
        }
        // The first page goes through ticketsSync with the full filter, while later pages are
        // appended with plain inserts.
        if(pageIndex == 1) {
            repository.ticketsDatabase.ticketDAO().ticketsSync(ticketListEntity, status, ticketType, deptId, accountId)
        } else {
            repository.ticketsDatabase.ticketDAO().insertTicketsList(ticketListEntity)
        }
        // A full page of 20 items means more may follow
        val hasMore = ticketsList.data != null && ticketsList.data.size == 20
        // Emptiness is judged on the whole cached filter, not just this page. An empty later page
        // therefore still succeeds when earlier tickets are cached.
        val fetchedTickets = repository.ticketsDatabase.ticketDAO().checkConditionAndGetTickets(status, ticketType, deptId, accountId)

        if(fetchedTickets.isEmpty()) {
            // Error 104 means nothing is cached for this filter.
            onError(ZDPortalException(104, "No data"))
        } else {
            // onSuccess gets only this page's entities, not fetchedTickets.
            onSuccess.invoke(ticketListEntity, hasMore, false)
        }
    }
}
