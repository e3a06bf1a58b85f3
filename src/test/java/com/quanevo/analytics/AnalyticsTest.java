package com.quanevo.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.quanevo.abtests.abtestsClass;
import com.quanevo.analytics.AppAnalytics.EventInterpreter;
import com.quanevo.analytics.AppAnalytics.Events.FirstStartEvent;
import com.quanevo.analytics.dma.AppsFlyerDmaImpl;
import com.quanevo.analytics.dma.DMAComputable;
import com.quanevo.analytics.dma.DmaBuilder;
import com.quanevo.analytics.roi.AppsFlyerRoiImpl;
import com.quanevo.analytics.roi.RoiBuilder;
import com.quanevo.analytics.roi.ads.AppsFlyerAdsAppLovinImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private Application app;
    private Activity activity;
    private SharedPreferences buffer;

    @Before
    public void setUp() throws Exception {
        // AnalyticsWrapper keeps its state in statics, which outlive each test's application.
        setStatic("mInitialized", false);
        setStatic("mEventsBuffer", null);
        ((List<?>) getStatic("mWrappers")).clear();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        buffer = app.getSharedPreferences("Analytics", Context.MODE_PRIVATE);
        // AppsFlyer's debug log is what shows its events here: its requests never complete without its server.
        AppsFlyerLib.getInstance().setDebugLog(true);
    }

    @Test
    public void eventsBeforeInitAreBufferedThenReplayedByInit() {
        new FirstStartEvent(activity, "36", "1.0.36").sendEvent();
        assertEquals(1, buffer.getAll().size());
        assertTrue(firebaseLogs().isEmpty());

        init("GOOGLE_PLAY");

        List<String> sent = firebaseLogs();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).startsWith("first_start "));
        assertTrue(sent.get(0).contains("version_code=36") && sent.get(0).contains("version_name=1.0.36"));
        assertTrue(buffer.getAll().isEmpty());
    }

    @Test
    public void eventReachesEachWrapperUnderItsMappedName() throws Exception {
        init("GOOGLE_PLAY");
        AnalyticsWrapper.sendEvent(activity, "level-start", new HashMap<>());

        assertEquals(Arrays.asList("level_start"), firebaseLogs());
        awaitAppsFlyer("level-start");
    }

    @Test
    public void malformedBufferedEntryIsSkipped() {
        buffer.edit().putString("1_good", "{\"n\":1}").putString("2_bad", "{n:").putString("nounderscore", "{}").commit();

        init("GOOGLE_PLAY");

        assertEquals(Arrays.asList("good n=1.0"), firebaseLogs());
        assertTrue(buffer.getAll().isEmpty());
    }

    @Test
    public void revenueReachesAppsFlyerOnlyAsAppsflyerWrapperDecides() throws Exception {
        init("GOOGLE_PLAY");
        AnalyticsWrapper.sendRevenue(activity, "gems", 1.99, "USD", "order1");
        AnalyticsWrapper.sendCustomRevenue(activity, "in_app_yookassa", "gems", 1.99, "RUB", "order2", "gems");
        awaitAppsFlyer("in_app_yookassa");
        Thread.sleep(500);
        assertFalse(appsFlyerLogged("af_purchase"));

        setStatic("mInitialized", false);
        ((List<?>) getStatic("mWrappers")).clear();
        init("AMAZON");
        AnalyticsWrapper.sendRevenue(activity, "gems", 1.99, "USD", "order3");
        awaitAppsFlyer("af_purchase");
    }

    @Test
    public void shutdownStopsDelivery() {
        init("GOOGLE_PLAY");
        AnalyticsWrapper.shutdown(activity);
        AnalyticsWrapper.sendEvent(activity, "after_shutdown", new HashMap<>());

        assertTrue(firebaseLogs().isEmpty());
    }

    @Test
    public void analyticsJsonBecomesParamsAndMalformedJsonSendsNothing() {
        init("GOOGLE_PLAY");
        EventInterpreter.INSTANCE.sendAnalyticsJson(activity, "invite", "{\"friend\":\"ann\"}");
        EventInterpreter.INSTANCE.sendAnalyticsJson(activity, "broken", "{\"friend\":");

        assertEquals(Arrays.asList("invite friend=ann"), firebaseLogs());
    }

    @Test
    public void initClassCompletesWithDefaultsAndReportsEachAbTest() {
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:1:android:1").build());
        }
        init("GOOGLE_PLAY");
        List<String> atComplete = new ArrayList<>();

        abtestsClass.staticFields.initClass(activity, () -> {
            atComplete.addAll(firebaseLogs());
            return Unit.INSTANCE;
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("AB_TEST_VALUE AB_TEST_MORE_GAMES=control", "AB_TEST_VALUE AB_TEST_RATE_DIALOG=control"),
                atComplete);
        assertEquals("1", abtestsClass.getValue("REMOTE_CONFIG_VERSION"));
    }

    @Test
    public void buildersStartTheirDependenciesInOrder() {
        ShadowLog.clear(); // App has started its own ROI chain
        RoiBuilder roi = new RoiBuilder.Builder().addDependency(new AppsFlyerRoiImpl())
                .addDependency(new AppsFlyerAdsAppLovinImpl()).build();
        roi.start(app, true);
        roi.sendRevenue(new AdsDataModel("AppLovin", "AdMob", "Banner", "Banner_Home", 0.5, "USD"));
        roi.stop();
        assertEquals(Arrays.asList("PurchaseClient", "AppsFlyerAdRevenue", "AppsFlyerAdRevenue", "PurchaseClient"),
                tags(ShadowLog.getLogs(), "PurchaseClient", "AppsFlyerAdRevenue"));
        assertTrue(ShadowLog.getLogsForTag("PurchaseClient").get(0).msg.contains("sandbox=true"));
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerAdRevenue").get(1).msg.endsWith("{ad_unit=Banner_Home}"));

        List<String> started = new ArrayList<>();
        DMAComputable first = (context, gdpr, ads) -> started.add("first " + gdpr + " " + ads);
        DMAComputable last = (context, gdpr, ads) -> started.add("last " + gdpr + " " + ads);
        new DmaBuilder.Builder().addDependency(first).addDependency(new AppsFlyerDmaImpl()).addDependency(last)
                .build().start(app, true, false);
        assertEquals(Arrays.asList("first true false", "last true false"), started);
    }

    private void init(String storePlatform) {
        AnalyticsConfig config = new AnalyticsConfig();
        config.setAPPSFLYER_KEY("test-dev-key");
        config.setSTORE_PLATFORM(storePlatform);
        AnalyticsWrapper.init(app, app.getSharedPreferences("game", Context.MODE_PRIVATE), config, activity);
    }

    private static List<String> firebaseLogs() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) messages.add(item.msg);
        return messages;
    }

    private static List<String> tags(List<ShadowLog.LogItem> logs, String... wanted) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : logs) if (Arrays.asList(wanted).contains(item.tag)) found.add(item.tag);
        return found;
    }

    private static boolean appsFlyerLogged(String eventName) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("AppsFlyer_") && item.msg.endsWith("sendTrackingWithEvent: " + eventName)) return true;
        }
        return false;
    }

    /** AppsFlyer sends from its own threads. */
    private static void awaitAppsFlyer(String eventName) throws InterruptedException {
        for (int i = 0; i < 100 && !appsFlyerLogged(eventName); i++) Thread.sleep(100);
        assertTrue("AppsFlyer event " + eventName, appsFlyerLogged(eventName));
    }

    private static Object getStatic(String name) throws Exception {
        Field field = AnalyticsWrapper.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = AnalyticsWrapper.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
