/*
 * Checks that UserDashboardBinder builds its header from the achievement stored for the user id
 * passed under the "userData" bundle key, and reports noData when that user has no achievement.
 * The test seeds ZDPortalUsersAPI.achievements, initializes a binder, fetches the header data,
 * then binds a fixed list of view keys and reads back texts, images and visibility. The detail UI
 * handler collects each item update in updated, so the test can see which views the binder
 * refreshes after the points list reports data.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.os.Bundle
import com.google.gson.Gson
import com.zoho.desk.asap.api.ZDPortalUsersAPI
import com.zoho.desk.asap.api.response.ASAPGameAchievement
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserDashboardBinderTest {
    /**
     * Every item passed to updateSegmentItemUI, in call order; the last assertion expects it to
     * hold only the points card holder.
     */
    private val updated = ArrayList<ZPlatformViewData>()
    private val ui = object : ZPlatformOnDetailUIHandler {
        override fun renderSegmentUI(segmentType: ZPSegmentType) {}
        override fun updateSegmentItemUI(segmentType: ZPSegmentType, item: ZPlatformViewData) { updated += item }
        override fun showToast(message: String) {}
    }

    /**
     * Each call builds a fresh binder, and the user id goes in under "userData", which decides
     * whose achievement is read.
     */
    private fun binder(userId: String) = UserDashboardBinder(RuntimeEnvironment.getApplication()).apply {
        initialize(Bundle().apply { putString("userData", userId) }, {}, {}, ui, object : ZPlatformOnNavigationHandler {})
    }

    @Test
    fun headerIsBoundFromTheUsersAchievement() {
        // Only user "7" gets an achievement, so user "8" below takes the noData path; the points
        // string '12500' is expected back grouped as "12,500".
        ZDPortalUsersAPI.achievements["7"] = Gson().fromJson("{points:'12500',level:{name:'Gold'},badgeCount:'3'}", ASAPGameAchievement::class.java)
        val binder = binder("7")
        var header: ZPlatformContentPatternData? = null
        binder.getZPlatformHeaderData({ header = it }, {})
        val keys = listOf("zpPointCount", "zpLevelCount", "zpBadgeCount", "zpPointLabel", "zpPointsIcon", "dashboardPointsCardHolder", "zpPointsListItem")
        // Items come back in key order, so items[0] to items[6] match point count, level, badge
        // count, points label, icon, card holder and list item.
        val items = binder.bindItems(header!!, ArrayList(keys.map { ZPlatformViewData(it) }))
        assertEquals(listOf("12,500", "Gold", "3", "Points"), items.take(4).map { it.text })
        assertNotNull(items[4].imageDrawable)
        // The card holder starts hidden and becomes visible only after the points list reports
        // data, which also pushes it through updateSegmentItemUI.
        assertTrue(items[5].hide)
        (items[6].listBridge as PointsListBinder).onHasData()
        assertFalse(items[5].hide)
        assertEquals(listOf(items[5]), updated)

        var state: ZPUIStateType? = null
        // No achievement exists for "8", so the binder reports noData through the state callback.
        binder("8").getZPlatformHeaderData({}, { state = it })
        assertEquals(ZPUIStateType.noData, state)
    }
}
