/*
 * Defines the start-up events; each fixes its event name and, where it has parameters, builds them
 * from constructor arguments or from the device's Build fields.
 */
package com.quanevo.analytics.AppAnalytics.Events

import android.app.Activity
import android.os.Build

/** The previous launch stopped before it finished starting. */
class FailedStartEvent(activity: Activity) : AnalyticsEvent(activity, "failed_start")

class FirstStartEvent(activity: Activity, private val versionCode: String, private val versionName: String) :
    AnalyticsEvent(activity, "first_start") {

    /**
     * Both versions are sent as the strings the caller passed in.
     */
    override fun params() = hashMapOf<String, Any>("version_code" to versionCode, "version_name" to versionName)
}

class FirstStartDeviceInfoEvent(activity: Activity) : AnalyticsEvent(activity, "first_start_device_info") {

    /**
     * Read when the event is sent; sdk_int stays an Int and the other values are Strings.
     */
    override fun params() = hashMapOf<String, Any>(
        "manufacturer" to Build.MANUFACTURER,
        "brand" to Build.BRAND,
        "model" to Build.MODEL,
        "device" to Build.DEVICE,
        "product" to Build.PRODUCT,
        "os_version" to Build.VERSION.RELEASE,
        "sdk_int" to Build.VERSION.SDK_INT
    )
}
