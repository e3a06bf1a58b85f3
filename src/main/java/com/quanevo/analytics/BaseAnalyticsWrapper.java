/*
 * Declares the calls every analytics backend must answer: lifecycle (init, pause, resume,
 * shutdown), events, revenue, deep links and screens.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;

/**
 * One analytics backend; AnalyticsWrapper fans each call out to every backend it holds.
 */
public abstract class BaseAnalyticsWrapper {
    /**
     * Gets the Application, not an Activity; the other calls each take the Activity they concern.
     */
    public abstract void init(Application application);

    /**
     * Empty by default, so a backend that ignores it need not override it.
     */
    public void activityIsReady(Activity activity) {
    }

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void requestDeepLink(Activity activity);

    public abstract void sendCustomRevenue(Activity activity, String eventName, String eventCode, double revenue,
                                           String currency, String receipt, String productID);

    public abstract void sendEvent(Activity activity, String eventName, HashMap<String, Object> params);

    /**
     * Protected: turns a caller's event name into the form this backend accepts.
     */
    protected abstract String getMappedEventName(String eventName);

    public abstract void sendRevenue(Activity activity, String eventCode, double revenue, String currency,
                                     String receipt);

    public abstract void sendRevenueAds(Activity activity, AdsDataModel adsData);

    public void setCurrentScreen(Activity activity, String screenName) {
    }

    public abstract void shutdown(Activity activity);
}
