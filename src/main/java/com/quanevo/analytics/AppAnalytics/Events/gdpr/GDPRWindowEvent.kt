package com.quanevo.analytics.AppAnalytics.Events.gdpr

import android.app.Activity
import com.quanevo.analytics.AppAnalytics.Events.AnalyticsEvent

/** A step of the consent window, named by the caller (e.g. "window_GDPR_EU", "agreed_GDPR"). */
class GDPRWindowEvent(eventName: String, activity: Activity) : AnalyticsEvent(activity, eventName)
