/*
 * Gives each event subclass a fixed name and an overridable parameter map, which are sent together
 * through AnalyticsWrapper.
 */
package com.quanevo.analytics.AppAnalytics.Events

import android.app.Activity
import com.quanevo.analytics.AnalyticsWrapper

/**
 * One analytics event: sendEvent hands its name and params to AnalyticsWrapper, which sends it or,
 * before init, buffers it.
 */
abstract class AnalyticsEvent(private val activity: Activity, private val eventName: String) {

    /**
     * Called anew on every sendEvent, so its values are read at send time.
     */
    protected open fun params(): HashMap<String, Any> = HashMap()

    fun sendEvent() {
        AnalyticsWrapper.sendEvent(activity, eventName, params())
    }
}
