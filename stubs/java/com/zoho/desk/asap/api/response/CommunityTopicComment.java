/*
 * Stand-in for the Zoho Desk portal SDK's response model CommunityTopicComment (com.zoho.desk.asap.api.response): a comment on a community topic.
 */
package com.zoho.desk.asap.api.response;

public class CommunityTopicComment {
    public String id;
    public String commentId;
    public String content;
    public String status;
}
