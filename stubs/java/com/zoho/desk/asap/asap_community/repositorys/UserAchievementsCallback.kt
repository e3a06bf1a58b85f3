/*
 * Stand-in for the Zoho Desk portal SDK's UserAchievementsCallback (com.zoho.desk.asap.asap_community.repositorys):
 * hands a user's game achievements, or the error, to the given listeners.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPGameAchievement

class UserAchievementsCallback(
    private val onError: (ZDPortalException) -> Unit,
    private val onSuccess: (ASAPGameAchievement) -> Unit
) : ZDPortalCallback.UserGameAchievementsCallback {
    override fun onUserGameAchievementsDownloaded(achievement: ASAPGameAchievement) = onSuccess(achievement)

    override fun onException(exception: ZDPortalException) = onError(exception)
}
