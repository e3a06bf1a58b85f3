/*
 * Stand-in for the Zoho Desk portal SDK's response model TicketConversation (com.zoho.desk.asap.api.response): one page of a ticket's threads and comments, each a map whose "type" is "thread" or "comment".
 */
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;
import java.util.HashMap;

public class TicketConversation {
    public ArrayList<HashMap<String, Object>> data = new ArrayList<>();
}
