/*
 * Stand-in for the Zoho Desk portal SDK's ZDPortalUsersAPI (com.zoho.desk.asap.api): the community users' game
 * achievements, kept in memory by user id for the running app. Callbacks answer on the calling thread.
 */
package com.zoho.desk.asap.api;

import com.zoho.desk.asap.api.response.ASAPGameAchievement;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ZDPortalUsersAPI {
    /** Achievements by user id. */
    public static final Map<String, ASAPGameAchievement> achievements = new ConcurrentHashMap<>();

    public static void getUserGameAchievements(ZDPortalCallback.UserGameAchievementsCallback callback, String userId,
                                               HashMap<String, String> params) {
        ASAPGameAchievement achievement = userId == null ? null : achievements.get(userId);
        if (achievement == null) callback.onException(new ZDPortalException(104, "No data"));
        else callback.onUserGameAchievementsDownloaded(achievement);
    }
}
