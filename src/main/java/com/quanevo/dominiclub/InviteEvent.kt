/*
 * Gates two analytics senders behind a private flag: one passes the JSON data with an Activity to
 * EventInterpreter, and the other hands it with a unique key to a native function.
 */
package com.quanevo.dominiclub

import android.app.Activity
import com.quanevo.analytics.AppAnalytics.EventInterpreter

class InviteEvent {
    companion object {

        private var enable = true

        fun sendAnalytics(activity: Activity, nameEvent: String, jsonData: String) {
            if (!enable) return

            EventInterpreter.sendAnalyticsJson(activity, nameEvent, jsonData)
        }

        fun sendAnalyticsEngine(uniqueKey: String, nameEvent: String, jsonData: String) {
            if (!enable) return

            onSendEventOnce(uniqueKey, nameEvent, jsonData)
        }

        /**
         * Declared external, so it is resolved through JNI.
         */
        external fun onSendEventOnce(
            uniqueKey: String,
            eventName: String,
            json: String
        )

    }
}
