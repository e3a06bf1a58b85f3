/*
 * Stand-in for the Zoho Desk portal SDK's ZDPortalSubmitTicket (com.zoho.desk.asap.asap_tickets), the portal's
 * submit-ticket form: it keeps the callback that the form's handlers tell of a created ticket or a failure.
 */
package com.zoho.desk.asap.asap_tickets;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil;

public class ZDPortalSubmitTicket {
    public static void setCreateTicketCallback(ZDPortalCallback.CreateTicketCallback callback) {
        TicketUtil.INSTANCE.setCreateTicketCallback(callback);
    }
}
