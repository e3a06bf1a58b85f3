/*
 * Stand-in for the Zoho Desk portal SDK's response model Layouts (com.zoho.desk.asap.api.response): the ticket layouts of a department.
 */
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class Layouts {
    public ArrayList<Layout> data = new ArrayList<>();
}
