/*
 * Stand-in for the Zoho Desk portal SDK's ZDPortalDetailsBinder (com.zoho.desk.asap.common.databinders), the base of a
 * detail screen's binder: it keeps the screen's handlers and turns an error into the state the screen shows.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

open class ZDPortalDetailsBinder(val context: Context) {
    val deskCommonUtil = DeskCommonUtil
    var uiHandler: ZPlatformOnDetailUIHandler? = null
    var navigationHandler: ZPlatformOnNavigationHandler? = null

    open fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        uiHandler = detailUIHandler
        this.navigationHandler = navigationHandler
    }

    open fun getZPlatformHeaderData(onHeaderSuccess: (ZPlatformContentPatternData) -> Unit, onFail: (ZPUIStateType) -> Unit) {
    }

    open fun bindItems(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> = items

    /** Error 101 (no connection) shows the offline state, 104 the empty state, any other the error state. */
    fun invokeOnFail(onFail: (ZPUIStateType) -> Unit, exception: ZDPortalException) {
        onFail(when (exception.errorCode) {
            101 -> ZPUIStateType.noNetwork
            104 -> ZPUIStateType.noData
            else -> ZPUIStateType.error
        })
    }
}
