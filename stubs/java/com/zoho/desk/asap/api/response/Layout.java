/*
 * Stand-in for the Zoho Desk portal SDK's response model Layout (com.zoho.desk.asap.api.response): a ticket layout.
 */
package com.zoho.desk.asap.api.response;

public class Layout {
    public String id;
    public String layoutName;
}
