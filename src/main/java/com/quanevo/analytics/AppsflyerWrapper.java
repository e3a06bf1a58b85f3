/*
 * Sends events and in-app revenue to AppsFlyer through the AppsFlyerLib singleton, while the
 * lifecycle, deep-link, ad-revenue and shutdown hooks do nothing. init must run first, since it
 * stores the application that sendCustomRevenue uses and starts the SDK with the key from
 * AnalyticsWrapper.mAnalyticsConfig. Send results are only logged from the listeners and are never
 * retried.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper for the Appsflyer analytics service.
 * used - Events, Revenue
 */
public class AppsflyerWrapper extends BaseAnalyticsWrapper {
    private static final String TAG = "AppsflyerWrapper";
    /**
     * This is set in init and dereferenced by sendCustomRevenue, so revenue sent before init
     * throws.
     */
    private Application application;

    @Override
    protected String getMappedEventName(String eventName) {
        // AppsFlyer receives the caller's event names unchanged.
        return eventName;
    }

    @Override
    public void init(Application application) {
        this.application = application;

        // The key is read from the shared config, so AnalyticsWrapper.init must have stored it
        // before this runs.
        AppsFlyerLib.getInstance().init(AnalyticsWrapper.mAnalyticsConfig.getAPPSFLYER_KEY(), null,
                application.getApplicationContext());
        AppsFlyerLib.getInstance().start(application.getApplicationContext());
    }

    @Override
    public void onPause(Activity activity){
    }

    @Override
    public void onResume(Activity activity){
    }

    @Override
    public void requestDeepLink(Activity activity){
        return;
    }

    @Override
    public void sendEvent(Activity activity, final String eventName, HashMap<String, Object> params) {

        // The raw params map goes to AppsFlyer, with no Bundle conversion as Firebase would need.
        AppsFlyerLib.getInstance().logEvent(activity, eventName, params, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Event " + eventName + " successfully. Params:\n" + String.valueOf(params));
            }

            @Override
            public void onError(int code, String description) {
                Log.d(TAG, "Event " + eventName +"failed to be sent:\nError code: " + code + "\n" + "Error description: " + description +
                        ". Params:\n" + String.valueOf(params));
            }
        });
    }

    // Revenue (In-App)
    @Override
    public void sendCustomRevenue(Activity activity, String eventName, String eventCode, double revenue,
                                  String currency, String receipt, String productID) {

        // The product id is stored under the custom key "payment_id" next to the standard
        // AppsFlyer revenue keys.
        final Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_content_id", eventCode);
        eventValues.put("af_revenue", revenue);
        eventValues.put("af_currency", currency);
        eventValues.put("af_order_id", receipt);
        eventValues.put("payment_id", productID);

        // This uses the application context instead of the activity passed in, so a null activity
        // is accepted here.
        AppsFlyerLib.getInstance().logEvent(application.getApplicationContext(),
                eventName, eventValues, new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "Revenue successfully. Params:\n" + eventValues.toString());
                    }

                    @Override
                    public void onError(int code, String description) {
                        Log.d(TAG, "Revenue failed to be sent:\nError code: " + code + "\n" + "Error description: " + description +
                                ". Params:\n" + eventValues.toString());
                    }
                });
    }

    @Override
    public void sendRevenue(Activity activity, String eventCode, double revenue, String currency, String receipt) {
        // Ignore if play app
        if (AnalyticsWrapper.isGooglePlay()) return;

        // For example, sendRevenue(a, "gems_100", 0.99, "USD", "r1") logs af_purchase with
        // af_content_id gems_100, af_revenue 0.99, af_currency USD, af_order_id r1 and an empty
        // payment_id.
        sendCustomRevenue(activity, "af_purchase", eventCode, revenue, currency, receipt, "");
    }

    // Ad Revenue
    @Override
    public void sendRevenueAds(Activity activity, AdsDataModel adsData) {
        // Ad revenue is not forwarded to AppsFlyer.
        return;
    }

    @Override
    public void shutdown(Activity activity){
        // Nothing is stopped in the SDK, and AnalyticsWrapper still drops this instance from its
        // list.
        return;
    }
}
