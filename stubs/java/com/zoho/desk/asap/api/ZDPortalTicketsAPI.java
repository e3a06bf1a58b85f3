/*
 * Stand-in for the Zoho Desk portal SDK's ZDPortalTicketsAPI (com.zoho.desk.asap.api). Kept in memory for the
 * running app: uploadAttachment reads the file and keeps its bytes under a new id; addComment keeps the comment, with
 * its attachment ids, on the ticket. Callbacks answer on the calling thread.
 */
package com.zoho.desk.asap.api;

import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse;
import com.zoho.desk.asap.api.response.TicketComment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ZDPortalTicketsAPI {
    /** Uploaded files' contents by attachment id. */
    public static final Map<String, byte[]> attachments = new ConcurrentHashMap<>();
    /** Comments by ticket id, oldest first. */
    public static final Map<String, List<TicketComment>> comments = new ConcurrentHashMap<>();

    public static void uploadAttachment(ZDPortalCallback.UploadAttachmentCallback callback, File file,
                                        HashMap<String, String> params) {
        byte[] content;
        try {
            content = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            callback.onException(new ZDPortalException(102, "Cannot read " + file));
            return;
        }
        String id = UUID.randomUUID().toString();
        attachments.put(id, content);
        callback.attachProgress(1f);
        callback.onAttachmentUploaded(new ASAPAttachmentUploadResponse(id, file.getName(), content.length));
    }

    @SuppressWarnings("unchecked")
    public static void addComment(ZDPortalCallback.TicketCommentCallback callback, String ticketId,
                                  HashMap<String, Object> commentInfo, HashMap<String, String> params, boolean isPublic) {
        TicketComment comment = new TicketComment(UUID.randomUUID().toString(), (String) commentInfo.get("content"),
                (List<String>) commentInfo.get("attachmentIds"));
        comments.computeIfAbsent(ticketId, id -> new ArrayList<>()).add(comment);
        callback.onTicketComment(comment);
    }
}
