/*
 * Stand-in for the Zoho Desk portal SDK's response model ASAPUser (com.zoho.desk.asap.api.response): a community user.
 */
package com.zoho.desk.asap.api.response;

public class ASAPUser {
    public String id;
    public String name;
}
