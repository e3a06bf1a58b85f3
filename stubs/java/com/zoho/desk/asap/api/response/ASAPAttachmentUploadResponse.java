/*
 * Stand-in for the Zoho Desk portal SDK's response model ASAPAttachmentUploadResponse (com.zoho.desk.asap.api.response): an uploaded attachment.
 */
package com.zoho.desk.asap.api.response;

public class ASAPAttachmentUploadResponse {
    private String id;
    private String name;
    private long size;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
