/*
 * Stand-in for the Zoho Desk portal SDK's response model CommunityTopic (com.zoho.desk.asap.api.response): a community topic.
 */
package com.zoho.desk.asap.api.response;

public class CommunityTopic {
    public String id;
    public String categoryId;
    public String subject;
    public String status;
}
