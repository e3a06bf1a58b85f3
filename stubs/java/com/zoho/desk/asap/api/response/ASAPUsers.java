/*
 * Stand-in for the Zoho Desk portal SDK's response model ASAPUsers (com.zoho.desk.asap.api.response): a list of community users.
 */
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class ASAPUsers {
    public ArrayList<ASAPUser> data = new ArrayList<>();
}
