/*
 * Sets up process-wide services at app start: the native engine library, connection checks, the
 * default Firebase app, the analytics settings and the revenue trackers. The app keeps itself in a
 * static field so other classes reach it through getApp, and it keeps the AnalyticsConfig that
 * GameView later hands to AnalyticsWrapper. Consent is handed on separately, when initDMASystem is
 * called.
 */
package com.quanevo.bfg.placeholder;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.quanevo.analytics.AnalyticsConfig;
import com.quanevo.analytics.dma.AppsFlyerDmaImpl;
import com.quanevo.analytics.dma.DmaBuilder;
import com.quanevo.analytics.roi.AppsFlyerRoiImpl;
import com.quanevo.analytics.roi.RoiBuilder;
import com.quanevo.analytics.roi.ads.AppsFlyerAdsAppLovinImpl;
import com.quanevo.cc5.BuildConfig;
import com.quanevo.cc5.R;
import com.quanevo.dominiclub.ConnectionChecker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

public class App extends Application {
    /**
     * Set in onCreate; getApp returns null before that.
     */
    private static App m_App;
    private AnalyticsConfig m_AnalyticsConfig;

    public static App getApp() {
        return m_App;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else so that code run below can already call getApp.
        m_App = this;
        System.loadLibrary("engine");
        // The club's connection checks run from the start, so the first question finds an answer
        ConnectionChecker.Companion.startChecks();

        // The default FirebaseApp (Remote Config, Analytics), with the project's google-services settings
        if (FirebaseApp.getApps(this).isEmpty()) {
            // initializeApp throws if a default app already exists, hence the check; its values
            // come from string resources.
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId(getString(R.string.google_app_id))
                    .setApiKey(getString(R.string.google_api_key))
                    .setProjectId(getString(R.string.project_id))
                    .build());
        }

        // The settings AnalyticsWrapper reads once GameView reports analytics ready
        m_AnalyticsConfig = new AnalyticsConfig();
        m_AnalyticsConfig.setSTORE_PLATFORM(StorePlatform.INSTANCE.getStorePlatformType().name());
        // Null when the manifest has no such meta-data entry.
        m_AnalyticsConfig.setAPPSFLYER_KEY(getMetaData("com.quanevo.analytics.APPSFLYER_KEY"));
        m_AnalyticsConfig.setDEBUG(BuildConfig.DEBUG);

        // Both trackers start here with the same debug flag as the analytics settings.
        new RoiBuilder.Builder()
                .addDependency(new AppsFlyerRoiImpl())
                .addDependency(new AppsFlyerAdsAppLovinImpl())
                .build()
                .start(this, BuildConfig.DEBUG);
    }

    public AnalyticsConfig getAnalyticsConfig() {
        return m_AnalyticsConfig;
    }

    // Hands the user's consent on: obtained for a GDPR user, false when consent is not required.
    public void initDMASystem(boolean consentObtained) {
        // The one flag fills both parameters: true gives AppsFlyer forGDPRUser(true, true), and
        // false gives forNonGDPRUser.
        new DmaBuilder.Builder()
                .addDependency(new AppsFlyerDmaImpl())
                .build()
                .start(this, consentObtained, consentObtained);
    }

    private String getMetaData(String name) {
        try {
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the application has no meta-data at all, and getString returns
            // null for a missing key.
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
