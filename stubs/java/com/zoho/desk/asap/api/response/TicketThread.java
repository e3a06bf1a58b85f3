/*
 * Stand-in for the Zoho Desk portal SDK's response model TicketThread (com.zoho.desk.asap.api.response): a reply thread of a ticket.
 */
package com.zoho.desk.asap.api.response;

public class TicketThread {
    public String id;
    public String content;
}
