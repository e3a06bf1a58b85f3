/*
 * Stand-in for the Zoho Desk UI platform's handlers (com.zoho.desk.platform.binder.core.handlers): what a binder asks
 * of the screen that shows it. The screens themselves are not rebuilt.
 */
package com.zoho.desk.platform.binder.core.handlers

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType

interface ZPlatformOnDetailUIHandler {
    fun renderSegmentUI(segmentType: ZPSegmentType)
    fun updateSegmentItemUI(segmentType: ZPSegmentType, item: ZPlatformViewData)
    fun showToast(message: String)
}

interface ZPlatformOnListUIHandler {
    fun clearData()
    fun search(query: String?)
}

interface ZPlatformOnNavigationHandler
