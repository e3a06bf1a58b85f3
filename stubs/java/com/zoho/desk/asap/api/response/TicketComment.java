/*
 * Stand-in for the Zoho Desk portal SDK's response model TicketComment (com.zoho.desk.asap.api.response): a comment on
 * a ticket with the ids of its attachments.
 */
package com.zoho.desk.asap.api.response;

import java.util.List;

public class TicketComment {
    private String id;
    private String content;
    private List<String> attachmentIds;

    public TicketComment(String id, String content, List<String> attachmentIds) {
        this.id = id;
        this.content = content;
        this.attachmentIds = attachmentIds;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public List<String> getAttachmentIds() {
        return attachmentIds;
    }
}
