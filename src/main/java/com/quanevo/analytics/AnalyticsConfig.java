/*
 * A mutable settings holder for the analytics layer, covering store tokens, an events config
 * string, an AppsFlyer key, a debug flag and the store platform. Callers fill it through setters
 * and pass it to AnalyticsWrapper.init, which keeps this same reference in a public static field.
 * The wrappers then read values back through the getters, and nothing here validates or defaults a
 * field.
 */
package com.quanevo.analytics;

public class AnalyticsConfig {
    private String ADJUST_APP_TOKEN_AMAZON;
    private String ADJUST_APP_TOKEN_GOOGLE;
    private String ADJUST_EVENTS_CONFIG;
    private String APPSFLYER_KEY;
    /**
     * This is a boxed Boolean, so it stays null until it is set, and isDebug returns it unchanged.
     */
    private Boolean DEBUG;
    /**
     * This must be set before init, because isGooglePlay calls equals on it. Only the exact value
     * "GOOGLE_PLAY" adds the Firebase wrapper.
     */
    private String STORE_PLATFORM;

    public String getADJUST_APP_TOKEN_AMAZON() {
        return ADJUST_APP_TOKEN_AMAZON;
    }

    public String getADJUST_APP_TOKEN_GOOGLE() {
        return ADJUST_APP_TOKEN_GOOGLE;
    }

    public String getADJUST_EVENTS_CONFIG() {
        return ADJUST_EVENTS_CONFIG;
    }

    public String getAPPSFLYER_KEY() {
        return APPSFLYER_KEY;
    }

    public Boolean getDEBUG() {
        return DEBUG;
    }

    public String getSTORE_PLATFORM() {
        return STORE_PLATFORM;
    }

    public void setADJUST_APP_TOKEN_AMAZON(String ADJUST_APP_TOKEN_AMAZON) {
        this.ADJUST_APP_TOKEN_AMAZON = ADJUST_APP_TOKEN_AMAZON;
    }

    public void setADJUST_APP_TOKEN_GOOGLE(String ADJUST_APP_TOKEN_GOOGLE) {
        this.ADJUST_APP_TOKEN_GOOGLE = ADJUST_APP_TOKEN_GOOGLE;
    }

    public void setADJUST_EVENTS_CONFIG(String ADJUST_EVENTS_CONFIG) {
        this.ADJUST_EVENTS_CONFIG = ADJUST_EVENTS_CONFIG;
    }

    public void setAPPSFLYER_KEY(String APPSFLYER_KEY) {
        this.APPSFLYER_KEY = APPSFLYER_KEY;
    }

    public void setDEBUG(Boolean DEBUG) {
        this.DEBUG = DEBUG;
    }

    public void setSTORE_PLATFORM(String STORE_PLATFORM) {
        this.STORE_PLATFORM = STORE_PLATFORM;
    }
}
