/*
 * Stand-in for the Zoho Desk portal SDK's TicketsRepository (com.zoho.desk.asap.asap_tickets.repositorys) with its
 * ticket database: the cached accounts, layouts and products, and the tickets, threads and comments, each table a
 * list of rows kept in memory and queried by the filters its DAO methods take.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.google.gson.Gson
import com.zoho.desk.asap.api.response.ASAPAccount
import com.zoho.desk.asap.api.response.Layout
import com.zoho.desk.asap.api.response.Product
import com.zoho.desk.asap.api.response.TicketThread
import com.zoho.desk.asap.asap_tickets.entities.ConversationEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketCommentEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity

class TicketsRepository {
    val gson = Gson()
    val accounts = ArrayList<ASAPAccount>()
    val layouts: MutableMap<String, ArrayList<Layout>> = HashMap()
    val products: MutableMap<String, ArrayList<Product>> = HashMap()
    val ticketsDatabase = TicketsDatabase()
}

class TicketsDatabase {
    private val tickets = TicketDAO()
    private val threads = TicketThreadDAO()
    private val comments = TicketCommentDAO()

    fun ticketDAO() = tickets
    fun ticketThreadDAO() = threads
    fun ticketCommentDAO() = comments

    /** Page 1 replaces the ticket's cached conversation; later pages add to it. */
    fun saveConversations(ticketId: String, page: Int, conversations: ArrayList<ConversationEntity>) {
        if (page == 1) {
            threads.deleteTicketThreads(ticketId)
            comments.deleteTicketComments(ticketId)
        }
        for (entity in conversations) {
            entity.ticketId = ticketId
            if (entity is TicketThreadEntity) threads.insertTicketThread(entity)
            else comments.insertTicketComment(entity as TicketCommentEntity)
        }
    }

    /** Refreshes a cached thread from its details, keeping the ticket it belongs to. */
    fun saveThreadDetails(thread: TicketThread) {
        val entity = Gson().run { fromJson(toJson(thread), TicketThreadEntity::class.java) }
        entity.type = "thread"
        entity.ticketId = threads.rows.firstOrNull { it.id == thread.id }?.ticketId
        threads.insertTicketThread(entity)
    }
}

class TicketDAO {
    val rows = ArrayList<TicketEntity>()

    /** Department "101" stands for all departments, a blank account for all accounts. */
    private fun TicketEntity.listedUnder(status: String, type: String, deptId: String?, accountId: String?) =
        filterStatus == status && filterType == type &&
            (deptId == null || deptId == "101" || departmentId == deptId) &&
            (accountId.isNullOrBlank() || this.accountId == accountId)

    fun getTicket(id: Long): TicketEntity? = rows.firstOrNull { it.id == id.toString() }

    /** Replaces the row of the same id; the row keeps its list filter when the new one has none. */
    fun updateTicket(ticket: TicketEntity) {
        val index = rows.indexOfFirst { it.id == ticket.id }
        if (index < 0) return
        ticket.filterStatus = ticket.filterStatus ?: rows[index].filterStatus
        ticket.filterType = ticket.filterType ?: rows[index].filterType
        rows[index] = ticket
    }

    fun insertTicketsList(tickets: List<TicketEntity>) {
        for (ticket in tickets) {
            rows.removeAll { it.id == ticket.id }
            rows.add(ticket)
        }
    }

    fun deleteTicketsList(status: String, type: String) {
        rows.removeAll { it.listedUnder(status, type, null, null) }
    }

    fun deleteTicketsList(status: String, type: String, deptId: String) {
        rows.removeAll { it.listedUnder(status, type, deptId, null) }
    }

    /** The list cached under the filter becomes exactly the given tickets. */
    fun ticketsSync(tickets: List<TicketEntity>, status: String, type: String, deptId: String, accountId: String) {
        rows.removeAll { it.listedUnder(status, type, deptId, accountId) }
        insertTicketsList(tickets)
    }

    fun checkConditionAndGetTickets(status: String, type: String, deptId: String, accountId: String): List<TicketEntity> =
        rows.filter { it.listedUnder(status, type, deptId, accountId) }
}

class TicketThreadDAO {
    val rows = ArrayList<TicketThreadEntity>()

    fun insertTicketThread(thread: TicketThreadEntity) {
        rows.removeAll { it.id == thread.id }
        rows.add(thread)
    }

    fun getTicketThread(id: String?): TicketThreadEntity = rows.first { it.id == id }

    fun deleteTicketThreads(ticketId: String) {
        rows.removeAll { it.ticketId == ticketId }
    }
}

class TicketCommentDAO {
    val rows = ArrayList<TicketCommentEntity>()

    fun insertTicketComment(comment: TicketCommentEntity) {
        rows.removeAll { it.id == comment.id }
        rows.add(comment)
    }

    fun getTicketComment(id: String?): TicketCommentEntity = rows.first { it.id == id }

    fun deleteTicketComment(commentId: String) {
        rows.removeAll { it.id == commentId }
    }

    fun deleteTicketComments(ticketId: String) {
        rows.removeAll { it.ticketId == ticketId }
    }
}
