/*
 * Stand-in for the Zoho Desk portal SDK's response model DeskTopicsList (com.zoho.desk.asap.api.response): one page of community topics.
 */
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class DeskTopicsList {
    public ArrayList<CommunityTopic> data = new ArrayList<>();
}
