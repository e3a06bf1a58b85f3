/*
 * A static facade that fans analytics calls out to a list of service wrappers and buffers events
 * sent before setup. init stores the preferences and config, builds the wrapper list (Firebase
 * only for the Google Play store, AppsFlyer always), calls each wrapper's init, then replays and
 * clears the buffered events. Until init has run, sendEvent writes events into a private
 * "Analytics" preferences file keyed by time and name. Revenue, lifecycle, screen and deep-link
 * calls made before init are dropped.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Android Analytics Wrapper:
 * - AppsflyerWrapper
 * - FirebaseWrapper
 */
public class AnalyticsWrapper {
    /**
     * This is never null, so isInited depends only on mInitialized.
     */
    private static final AnalyticsWrapper mInstance = new AnalyticsWrapper();
    /**
     * List order is dispatch order, so when Firebase is present it gets each call before
     * AppsFlyer.
     */
    private static final ArrayList<BaseAnalyticsWrapper> mWrappers = new ArrayList<>();
    /**
     * This is public because AppsflyerWrapper reads its key from here, and isDebug and
     * isGooglePlay dereference it, so it must be set first.
     */
    public static AnalyticsConfig mAnalyticsConfig;
    private static boolean mInitialized = false;
    private static String TAG = "AndroidAnalyticsWrapper";
    private static String TAG_EVENTS = "AndroidAnalyticsWrapper_events";
    private static String TAG_REVENUES = "AndroidAnalyticsWrapper_revenues";
    /**
     * These counters only number the debug log lines and are bumped on each sent event or revenue.
     */
    private static int numberEvent = 0;
    private static int numberRevenue = 0;
    /**
     * This preferences key is read by getLastReceivedDeeplink and can be written with saveString.
     */
    public static String LAST_RECEIVED_DEEPLINK = "LAST_RECEIVED_DEEPLINK";

    /**
     * The caller-supplied store behind getString and saveString, kept separate from mEventsBuffer,
     * which holds pending events.
     */
    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences mEventsBuffer;
    private static String m_srPrefName = "Analytics";

    public static void activityIsReady(Activity activity) {
        if (!isInited()) return;

        for (BaseAnalyticsWrapper wrapper : mWrappers) {
            wrapper.activityIsReady(activity);
        }
    }

    public static String getLastReceivedDeeplink(){
        return getString(LAST_RECEIVED_DEEPLINK);
    }

    public static String getString(String key) {
        // This returns "" both when no store is set and when the key is absent, so callers cannot
        // tell those cases apart.
        if(mSharedPreferences == null) return "";
        return mSharedPreferences.getString(key, "");
    }

    /**
     * Only String, Integer, Float and Double values are copied; null keys, null values and other
     * types are logged and skipped. For example, {"level": 3, "win": true} yields a bundle holding
     * only the int level=3.
     */
    public static Bundle hashMapToBundle(HashMap<String, Object> hashMap) {
        Bundle bundle = new Bundle();

        if (hashMap == null) return bundle;

        for(String key: hashMap.keySet()) {
            if (key == null) {
                Log.d(TAG, "Unable to parse object!");
                continue;
            }
            Object object = hashMap.get(key);
            if (object == null) {
                Log.d(TAG, "Unable to parse object!");
                continue;
            }

            if (object instanceof String) {
                bundle.putString(key, (String) object);
            } else if (object instanceof Integer) {
                bundle.putInt(key, (Integer) object);
            } else if (object instanceof Float) {
                bundle.putFloat(key, (Float) object);
            } else if (object instanceof Double) {
                bundle.putDouble(key, (Double) object);
            } else {
                Log.d(TAG, "Unable to parse object!");
            }
        }

        return bundle;
    }

    public static void init(Application application, SharedPreferences sharedPreferences, AnalyticsConfig analyticsConfig,
            Activity activity) {
        mSharedPreferences = sharedPreferences;
        // The buffer is opened from the application here, so replay works even when no event was
        // buffered earlier.
        mEventsBuffer = application.getSharedPreferences(m_srPrefName, Context.MODE_PRIVATE);
        mAnalyticsConfig = analyticsConfig;

        if (isGooglePlay()) {
            FirebaseWrapper wrapper = new FirebaseWrapper();
            mWrappers.add(wrapper);
        }

        AppsflyerWrapper appsflyerWrapper = new AppsflyerWrapper();
        mWrappers.add(appsflyerWrapper);

        for(BaseAnalyticsWrapper wrapper : mWrappers) {
            wrapper.init(application);
        }

        // AppsFlyer is always added, so this ends up true. It must be set before the replay so
        // that sendEvent dispatches the replayed events instead of buffering them again.
        mInitialized = !mWrappers.isEmpty();
        sendBufferedEvents(activity);
    }

    public static Boolean isDebug() {
        return mAnalyticsConfig.getDEBUG();
    }

    public static Boolean isGooglePlay() {
        // This throws NullPointerException if the config or its platform is null.
        return mAnalyticsConfig.getSTORE_PLATFORM().equals("GOOGLE_PLAY");
    }

    public static boolean isInited() {
        return mInstance != null && mInitialized;
    }

    public static void onPause(Activity activity) {
        if (activity == null) return;
        if (!isInited()) return;

        for (BaseAnalyticsWrapper wrapper : mWrappers) {
            wrapper.onPause(activity);
        }
    }

    public static void onResume(Activity activity) {
        if (activity == null) return;
        if (!isInited()) return;

        for(BaseAnalyticsWrapper wrapper : mWrappers) {
            wrapper.onResume(activity);
        }
    }

    public static void requestDeepLink(Activity activity){
        if (activity == null) return;
        if (!isInited()) return;

        for (BaseAnalyticsWrapper wrapper : mWrappers) {
            wrapper.requestDeepLink(activity);
        }
    }

    private static void saveEventToBuffer(Activity activity, String eventName,
                                  HashMap<String, Object> params) {
        // This fallback lets events be buffered before init, using the same file name that init
        // later opens.
        if (mEventsBuffer == null){
            mEventsBuffer = activity.getSharedPreferences(m_srPrefName, Context.MODE_PRIVATE);
        }

        // A missing name would leave nothing to replay after the underscore, so the event is
        // rejected.
        if (eventName == null || eventName.isEmpty()) {
            Log.e(TAG, "Error event name: " + eventName + ". Ignore.");
            return;
        }

        Gson gson = new Gson();

        if ( params == null) {
            params = new HashMap<>();
        }

        if (mEventsBuffer != null) {
            String json = gson.toJson(params);
            long timestamp = System.currentTimeMillis();

            // The key is the time in milliseconds plus "_" plus the name, for example
            // "12345_level_start". Two events with the same name in the same millisecond overwrite
            // each other. Null params are stored as "{}".
            mEventsBuffer.edit().putString(timestamp + "_" + eventName, json).apply();
        }
    }

    public static void saveString(String key, String value){
        if(mSharedPreferences == null) return;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();

    }

    private AnalyticsWrapper() {}

    // Revenue (In-APP)
    public static void sendCustomRevenue(Activity activity, String eventName, String eventCode, double revenue,
                                         String currency, String receipt, String productID) {
        // Revenue sent before init is dropped, not buffered.
        if (!isInited()) return;

        Log.d(TAG_REVENUES, "[" + (numberRevenue++) + "] -> " + receipt);

        for (BaseAnalyticsWrapper wrapper : mWrappers) {
            wrapper.sendCustomRevenue(activity, eventName, eventCode, revenue, currency, receipt, productID);
        }
    }

    public static void sendEvent(Activity activity, String eventName,
                                 HashMap<String, Object> params) {
        if (activity == null) return;
        // Events sent before init are kept for sendBufferedEvents, but only when an activity is
        // given.
        if (!isInited()) {
            saveEventToBuffer(activity, eventName, params);
            return;
        }

        Log.d(TAG_EVENTS, "[" + (numberEvent++) + "] -> " + eventName);

        for (BaseAnalyticsWrapper wrapper : mWrappers) {
            // Each wrapper may rename the event; AppsFlyer passes the name through unchanged.
            wrapper.sendEvent(activity, wrapper.getMappedEventName(eventName), params);
        }
    }

    private static void sendBufferedEvents(Activity activity) {
        Gson gson = new Gson();
        // Gson reads untyped JSON numbers as Double, so a buffered Integer 3 comes back as 3.0.
        Type type = new TypeToken<HashMap<String, Object>>(){}.getType();

        // Replay follows the order of the returned map, not the timestamp prefix.
        Map<String, ?> map = mEventsBuffer.getAll();
        if (map == null) return;

        for(Map.Entry<?, ?> entry: map.entrySet()) {

            if(entry.getKey() == null) continue;
            String key = (String) entry.getKey();

            // The split happens at the first underscore only, so "12345_level_start" gives the
            // event name "level_start".
            int index = key.indexOf('_');
            if (index == -1) {
                Log.e(TAG, "Error event name: " + key + ". Ignore.");
                continue;
            }

            String eventName = key.substring(index + 1);
            HashMap<String, Object> params = new HashMap<>();

            if (entry.getValue() != null) {
                String json;
                try {
                    json = entry.getValue().toString();
                    params = gson.fromJson(json, type);
                } catch (JsonSyntaxException e) {
                    Log.e(TAG, "JsonSyntaxException analytics event buffer. Event: " + eventName + ".\n Exception: "+ e);
                    // Entries that fail to parse are skipped here and still removed by the clear
                    // below.
                    continue;
                } catch (JsonParseException e) {
                    Log.e(TAG, "JsonParseException analytics event buffer. Event: " + eventName + ".\n Exception: "+ e);
                    continue;
                }
            }
            sendEvent(activity, eventName, params);
        }

        if (mEventsBuffer != null) {
            // Everything is cleared after the loop, including skipped entries. The asynchronous
            // apply means the file may still hold them briefly.
            mEventsBuffer.edit().clear().apply();
        }
    }

    public static void sendRevenue(Activity activity, String eventCode, double revenue,
                                   String currency, String receipt) {
        if (!isInited()) return;

        Log.d(TAG_REVENUES, "[" + (numberRevenue++) + "] -> " + receipt);

        for (BaseAnalyticsWrapper wrapper : mWrappers) {
            // Each wrapper decides for itself whether to report the revenue; AppsFlyer skips it on
            // Google Play.
            wrapper.sendRevenue(activity, eventCode, revenue, currency, receipt);
        }
    }

    // Ad Revenue
    public static void sendRevenueAds(Activity activity, AdsDataModel data) {
        if (!isInited()) return;

        for (BaseAnalyticsWrapper wrapper : mWrappers) {
            // Ad revenue sent before init is dropped; AppsFlyer ignores it.
            wrapper.sendRevenueAds(activity, data);
        }
    }

    public static void setCurrentScreen(Activity activity, String screenName) {
        if (activity == null) return;
        if (!isInited()) return;

        for (BaseAnalyticsWrapper wrapper : mWrappers) {
            wrapper.setCurrentScreen(activity, screenName);
        }
    }

    public static void shutdown(Activity activity) {
        if (activity == null) return;
        if (!isInited()) return;

        for (BaseAnalyticsWrapper wrapper : mWrappers) {
            wrapper.shutdown(activity);
        }

        // Emptying the list makes later forwarding calls loop over nothing.
        mWrappers.clear();
    }
}
