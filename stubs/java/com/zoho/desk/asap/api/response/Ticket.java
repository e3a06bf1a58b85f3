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

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
