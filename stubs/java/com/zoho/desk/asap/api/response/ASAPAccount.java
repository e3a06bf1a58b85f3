/*
 * Stand-in for the Zoho Desk portal SDK's response model ASAPAccount (com.zoho.desk.asap.api.response): a customer account.
 */
package com.zoho.desk.asap.api.response;

public class ASAPAccount {
    public String id;
    public String accountName;
}
