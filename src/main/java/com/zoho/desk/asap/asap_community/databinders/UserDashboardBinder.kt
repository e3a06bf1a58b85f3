/*
 * Binds a community user's dashboard, showing points, level and badge counts plus a points list
 * and a badges list. initialize reads the user id from the arguments and asks the UI handler to
 * render the container segment. getZPlatformHeaderData fetches that user's game achievements and
 * stores them before reporting success, and bindItems fills each view item by key from the stored
 * achievement. The points and badges card holders start hidden and are kept in fields, so the list
 * binders' callbacks can reveal them later. bindItems needs userId from initialize, because both
 * list keys dereference it with !!.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalUsersAPI
import com.zoho.desk.asap.api.response.ASAPGameAchievement
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.repositorys.UserAchievementsCallback
import com.zoho.desk.asap.asap_community.repositorys.CommunityAPIRepository
import com.zoho.desk.asap.common.databinders.ZDPortalDetailsBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

import java.util.ArrayList
import java.util.HashMap

class UserDashboardBinder(context: Context) : ZDPortalDetailsBinder(context) {

    private val communityAPIRepo = CommunityAPIRepository.getInstance(context)
    /**
     * Read from the "userData" argument; if it is absent this stays null and binding either list
     * item throws.
     */
    private var userId: String? = null
    /**
     * Null until the achievements request succeeds, so any earlier binding gives the count items
     * null values.
     */
    private var userAchievement: ASAPGameAchievement? = null
    /**
     * Captured in bindItems so the list binder callbacks can unhide the same view item later.
     */
    private var userPointsHolder: ZPlatformViewData? = null
    private var userBadgesHolder: ZPlatformViewData? = null

    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        for(item in items) {
            // Keys not listed are left as they are. For the level, a null or empty level name
            // falls back to the text "0 Labs"; a name like "Gold" is shown unchanged.
            when(item.key) {
                "zpPointCount" -> item.setData(deskCommonUtil.getFormattedCount(userAchievement?.points))
                "zpPointLabel" -> item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_points))
                "zpPointsIcon" -> item.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_points))
                "zpLevelCount" -> item.setData(userAchievement?.level?.name.takeUnless { it.isNullOrEmpty() } ?: "0 Labs")
                "zpLevelLabel" -> item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_level))
                "zpLevelIcon" -> item.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_user_level))
                "zpBadgeCount" -> item.setData(userAchievement?.badgeCount)
                "zpBadgeLabel" -> item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_badges))
                "zpBadgesIcon" -> item.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_user_badges))
                "infoCardHeader" -> item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_dashboard))
                "zpPointHeader" -> item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_points))
                "zpPointsListItem" -> item.setListDataBridge(PointsListBinder(context, userId!!) {
                    // Runs when PointsListBinder invokes it. If the holder key has not been bound
                    // yet, the field is null and nothing happens.
                    userPointsHolder?.let {
                        it.hide = false
                        // Changing hide alone does not redraw the item, so the container segment
                        // is told to update it.
                        uiHandler?.updateSegmentItemUI(ZPSegmentType.container, it)
                    }
                })
                "dashboardPointsCardHolder" -> {
                    // Starts hidden and is revealed only by the points list binder's callback.
                    item.hide = true
                    userPointsHolder = item
                }
                "dashboardBadgeItem" -> item.setListDataBridge(BadgesListBinder(context, userId!!) {
                    userBadgesHolder?.let {
                        it.hide = false
                        uiHandler?.updateSegmentItemUI(ZPSegmentType.container, it)
                    }
                })
                "dashboardBadgesCardHolder" -> {
                    item.hide = true
                    userBadgesHolder = item
                }
                "zpBadgesHeader" -> item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_badges))
            }
        }
        // Returns the same list, with its items changed in place.
        return items
    }

    override fun getZPlatformHeaderData(
        onHeaderSuccess: ((headerContentData: ZPlatformContentPatternData) -> Unit),
        onFail: ((state: ZPUIStateType) -> Unit)
    ) {
        // Sends userId, which may be null, together with an empty parameter map. A failure is
        // handed to invokeOnFail along with the caller's onFail.
        ZDPortalUsersAPI.getUserGameAchievements(
            UserAchievementsCallback(
                { exception: ZDPortalException ->
                    invokeOnFail(onFail, exception)
                }, { achievement: ASAPGameAchievement ->
                    userAchievement = achievement
                    // The pattern data passed on holds no values; bindItems reads them from
                    // userAchievement instead.
                    onHeaderSuccess.invoke(ZPlatformContentPatternData(""))
                }),
            userId, HashMap()
        )
    }

    override fun initialize(
        arguments: Bundle?,
        onSuccess: (() -> Unit),
        onFail: ((state: ZPUIStateType) -> Unit),
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // Runs first and receives the detail UI handler. The render call below goes through
        // uiHandler and is skipped while it is null.
        super.initialize(arguments, onSuccess, onFail, detailUIHandler, navigationHandler)
        userId = arguments?.getString("userData")
        uiHandler?.renderSegmentUI(ZPSegmentType.container)
    }
}
