/*
 * Stand-in for the Zoho Desk portal SDK's ticket helper (com.zoho.desk.asap.asap_tickets.utils): holds the
 * CreateTicketCallback that ZDPortalSubmitTicket registers and the submit form's handlers call.
 */
package com.zoho.desk.asap.asap_tickets.utils

import com.zoho.desk.asap.api.ZDPortalCallback

object TicketUtil {
    var createTicketCallback: ZDPortalCallback.CreateTicketCallback? = null
}
