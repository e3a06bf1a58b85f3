/*
 * Stand-in for the Zoho Desk portal SDK's response model TicketComment (com.zoho.desk.asap.api.response): a comment on a ticket with the ids of its attachments.
 */
package com.zoho.desk.asap.api.response;

public class TicketComment {
    private String id;
    private String content;
    private java.util.List<String> attachmentIds;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public java.util.List<String> getAttachmentIds() {
        return attachmentIds;
    }

    public void setAttachmentIds(java.util.List<String> attachmentIds) {
        this.attachmentIds = attachmentIds;
    }
}
