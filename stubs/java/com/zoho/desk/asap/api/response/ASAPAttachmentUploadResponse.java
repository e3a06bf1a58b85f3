/*
 * Stand-in for the Zoho Desk portal SDK's response model ASAPAttachmentUploadResponse
 * (com.zoho.desk.asap.api.response): an uploaded attachment's id, file name and size.
 */
package com.zoho.desk.asap.api.response;

public class ASAPAttachmentUploadResponse {
    private final String id;
    private final String name;
    private final long size;

    public ASAPAttachmentUploadResponse(String id, String name, long size) {
        this.id = id;
        this.name = name;
        this.size = size;
    }

    public String getId() {
        return id;
    }
}
