/*
 * Sends events and screen views to Firebase Analytics, and every other backend call is an empty
 * override. init must run first, since sendEvent and setCurrentScreen use the instance it fetches.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

/**
 * Wrapper for the Firebase Analytics service (Google Play only).
 * used - Events, Screens
 */
public class FirebaseWrapper extends BaseAnalyticsWrapper {
    /**
     * Null until init runs, then held for the wrapper's lifetime.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * For example, "level-up 2" becomes "level_up_2".
     */
    @Override
    protected String getMappedEventName(String eventName) {
        // Firebase event names take letters, digits and underscores only.
        return eventName.replaceAll("[^A-Za-z0-9_]", "_");
    }

    @Override
    public void init(Application application) {
        // getInstance returns the shared Firebase Analytics instance for the application.
        firebaseAnalytics = FirebaseAnalytics.getInstance(application);
    }

    /**
     * The lifecycle, deep-link, revenue and shutdown calls below do nothing for this backend.
     */
    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void requestDeepLink(Activity activity) {
    }

    @Override
    public void sendCustomRevenue(Activity activity, String eventName, String eventCode, double revenue,
                                  String currency, String receipt, String productID) {
        // Purchases reach Firebase through Google Play itself.
    }

    @Override
    public void sendEvent(Activity activity, String eventName, HashMap<String, Object> params) {
        firebaseAnalytics.logEvent(eventName, AnalyticsWrapper.hashMapToBundle(params));
    }

    @Override
    public void sendRevenue(Activity activity, String eventCode, double revenue, String currency, String receipt) {
    }

    @Override
    public void sendRevenueAds(Activity activity, AdsDataModel adsData) {
    }

    /**
     * Screens are reported as Firebase's standard SCREEN_VIEW event, with the name carried under
     * SCREEN_NAME.
     */
    @Override
    public void setCurrentScreen(Activity activity, String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    public void shutdown(Activity activity) {
    }
}
