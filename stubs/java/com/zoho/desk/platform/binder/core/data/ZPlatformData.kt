/*
 * Stand-in for the Zoho Desk UI platform's binder data (com.zoho.desk.platform.binder.core.data): the pattern a
 * screen item is drawn from, and one view's data that a binder fills (text, image, list source, hidden flag).
 */
package com.zoho.desk.platform.binder.core.data

import android.graphics.drawable.Drawable

class ZPlatformContentPatternData(val uniqueId: String, val patternKey: String = "")

/** The source of a list shown inside a view. */
interface ZPlatformListDataBridge

class ZPlatformViewData(val key: String) {
    var text: String? = null
        private set
    var imageUrl: Any? = null
        private set
    var imageDrawable: Drawable? = null
        private set
    var listBridge: ZPlatformListDataBridge? = null
        private set
    var hide: Boolean = false

    fun setData(data: String?) {
        text = data
    }

    fun setImageData(url: Any?, drawable: Drawable?) {
        imageUrl = url
        imageDrawable = drawable
    }

    fun setListDataBridge(bridge: ZPlatformListDataBridge) {
        listBridge = bridge
    }
}
