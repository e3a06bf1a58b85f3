/*
 * Stand-in for the Zoho Desk portal SDK's response model CommunityCategory (com.zoho.desk.asap.api.response): a community category.
 */
package com.zoho.desk.asap.api.response;

public class CommunityCategory {
    public String id;
    public String name;
    public boolean following;
    public int followersCount;
}
