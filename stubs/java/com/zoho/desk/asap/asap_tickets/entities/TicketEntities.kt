/*
 * Stand-in for the Zoho Desk portal SDK's ticket cache rows (com.zoho.desk.asap.asap_tickets.entities): a ticket
 * tagged with the status and type filter it was listed under, and a ticket's conversation, each a thread or a comment.
 * Fields take the names of the response models' fields, so a Gson round trip fills them.
 */
package com.zoho.desk.asap.asap_tickets.entities

class TicketEntity {
    var id: String? = null
    var subject: String? = null
    var status: String? = null
    var departmentId: String? = null
    var accountId: String? = null
    var filterStatus: String? = null
    var filterType: String? = null
}

open class ConversationEntity {
    var id: String? = null
    var ticketId: String? = null
    var type: String? = null
    var content: String? = null
}

class TicketThreadEntity : ConversationEntity()

class TicketCommentEntity : ConversationEntity() {
    var attachmentIds: List<String>? = null
}
