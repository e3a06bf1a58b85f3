/*
 * Builds rating events whose single parameter "rate" carries the player's answer; the subclass
 * reuses the same parameter under another event name.
 */
package com.quanevo.analytics.AppAnalytics.Events

import android.app.Activity

/** The player's answer in the rate dialog, one of the EVENT_PARAM_RATE_ values. */
open class RatingEvent protected constructor(activity: Activity, private val param: String, eventName: String) :
    AnalyticsEvent(activity, eventName) {

    /**
     * The public entry point always sends under the event name "rating".
     */
    constructor(activity: Activity, param: String) : this(activity, param, "rating")

    /**
     * The param is sent as given, e.g. EVENT_PARAM_RATE_NEVER gives rate=never.
     */
    override fun params() = hashMapOf<String, Any>(EVENT_PARAM_RATE to param)

    companion object {
        const val EVENT_PARAM_RATE = "rate"
        const val EVENT_PARAM_RATE_YES = "yes"
        const val EVENT_PARAM_RATE_NO = "no"
        const val EVENT_PARAM_RATE_NEVER = "never"
    }
}

/** The answer the first time the dialog is shown. */
class RatingFirstTimeEvent(activity: Activity, param: String) : RatingEvent(activity, param, "rating_first_time")
