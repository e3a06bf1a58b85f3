/*
 * Parses a JSON object string into a parameter map and forwards it with the event name to
 * AnalyticsWrapper.sendEvent. A string that is not a JSON object is logged, and nothing is sent.
 */
package com.quanevo.analytics.AppAnalytics

import android.app.Activity
import android.util.Log
import com.quanevo.analytics.AnalyticsWrapper
import org.json.JSONException
import org.json.JSONObject

/**
 * Turns an event's parameters given as a JSON object into an analytics event.
 */
object EventInterpreter {
    private const val TAG = "EventInterpreter"

    fun sendAnalyticsJson(activity: Activity, eventName: String, json: String) {
        val params = HashMap<String, Any>()
        try {
            val jsonObject = JSONObject(json)
            for (key in jsonObject.keys()) {
                // Values keep their org.json types, e.g. '{"level":3}' maps level to the Integer
                // 3.
                params[key] = jsonObject.get(key)
            }
        } catch (e: JSONException) {
            Log.e(TAG, "Malformed params of event $eventName: $json")
            return
        }
        AnalyticsWrapper.sendEvent(activity, eventName, params)
    }
}
