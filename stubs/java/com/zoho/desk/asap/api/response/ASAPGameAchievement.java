/*
 * Stand-in for the Zoho Desk portal SDK's response model ASAPGameAchievement (com.zoho.desk.asap.api.response): a
 * community user's points, level and badge count.
 */
package com.zoho.desk.asap.api.response;

public class ASAPGameAchievement {
    public String points;
    public Level level;
    public String badgeCount;

    public static class Level {
        public String name;
    }
}
