/*
 * Stand-in for the Zoho Desk portal SDK's response model ASAPAccounts (com.zoho.desk.asap.api.response): one page of accounts.
 */
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class ASAPAccounts {
    public ArrayList<ASAPAccount> data = new ArrayList<>();
}
