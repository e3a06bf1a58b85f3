/*
 * Stand-in for the Zoho Desk portal SDK's response model Ticket (com.zoho.desk.asap.api.response): a support ticket.
 */
package com.zoho.desk.asap.api.response;

public class Ticket {
    private String id;
    private String subject;
    private String status;
    private String departmentId;
    private String accountId;

    public String getId() {
        return id;
    }
}
