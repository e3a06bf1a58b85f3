/*
 * Stand-in for the Zoho Desk portal SDK's response model TicketsList (com.zoho.desk.asap.api.response): one page of tickets.
 */
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class TicketsList {
    public ArrayList<Ticket> data = new ArrayList<>();
}
