/*
 * Starts GameActivity under Robolectric and reads back what it did. newProcess clears the static
 * state of the analytics wrapper, JProxy, GameActivity and SharedStorage by reflection, so the
 * next launch behaves like a fresh process. launch builds and sets up the activity, then drains
 * the main looper. messages and events then empty the engine's message queue and collect analytics
 * events. Tests call newProcess before a launch, and again between launches that stand for
 * separate starts.
 */
package com.quanevo.bfg.placeholder;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.bfg.placeholder.sharedStorage.SharedStorage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** Starts the game shell under Robolectric and reads what it did (shared by the shell tests and the start). */
final class Shell {
    /**
     * These are the four asset-pack folder names. installPacks creates them under
     * files/assetpacks, and the shell's main-OBB path lists them.
     */
    static final String[] PACKS = {
            "fast_follow_asset_pack0", "fast_follow_asset_pack1", "fast_follow_asset_pack2", "fast_follow_asset_pack3"};

    static void idle() {
        // Runs every task already posted to the paused main looper. Work the shell posts during
        // setup or during a JProxy call is therefore done before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File pack(String name) {
        return new File(App.getApp().getFilesDir(), "assetpacks/" + name);
    }

    static void installPacks() {
        for (String name : PACKS) pack(name).mkdirs();
    }

    /** A new process: the statics the previous run left behind are cleared. */
    static void newProcess() throws Exception {
        for (String name : new String[]{"mInitialized", "mEventsBuffer", "mSharedPreferences"}) {
            Field field = AnalyticsWrapper.class.getDeclaredField(name);
            field.setAccessible(true);
            // mInitialized goes back to false, and the event buffer and preferences go back to
            // null. mWrappers is instead emptied in place, because the list object itself is kept.
            field.set(null, name.equals("mInitialized") ? false : null);
        }
        Field wrappers = AnalyticsWrapper.class.getDeclaredField("mWrappers");
        wrappers.setAccessible(true);
        ((List<?>) wrappers.get(null)).clear();
        GameActivity.m_bIsMoregamesShown = false;
        JProxy.m_srDocumentsPath = "";
        JProxy.m_srExternalResourcesPath = "";
        Field sharedStorage = SharedStorage.class.getDeclaredField("m_instance");
        // Clearing the singleton means a later SharedStorage call cannot reuse the instance loaded
        // before. The storage test relies on this to force a new load.
        sharedStorage.setAccessible(true);
        sharedStorage.set(null, null);
    }

    static ActivityController<GameActivity> launch(Intent intent) {
        // setup takes the activity through create, start and resume, and makes it visible. idle
        // then lets startup work posted to the looper run.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        idle();
        return controller;
    }

    static GameActivity launch() {
        return launch(null).get();
    }

    /** The messages queued for the engine since the last call, as "id param1 param2". */
    static List<String> messages(GameActivity activity) {
        List<String> list = new ArrayList<>();
        // Pops until the queue returns null, so each call empties it and a second call sees only
        // later messages. trim drops the spaces left by empty params, so a message with id 1000
        // and no params reads "1000".
        for (GameNativeMsgProcessor.Message m; (m = activity.m_GameNativeMsgProcessor.popMessage()) != null; ) {
            list.add((m.m_nMessageId + " " + m.m_srParam1 + " " + m.m_srParam2).trim());
        }
        return list;
    }

    /** Analytics events: those buffered before the analytics start, then those sent since. */
    static List<String> events() {
        List<String> list = new ArrayList<>();
        // Events buffered before analytics start are the keys of the Analytics preferences. The
        // TreeSet orders them, and everything up to the first underscore is cut away, so a key
        // "p_first_start" gives "first_start".
        for (String key : new TreeSet<>(RuntimeEnvironment.getApplication()
                .getSharedPreferences("Analytics", 0).getAll().keySet())) {
            list.add(key.substring(key.indexOf('_') + 1));
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidAnalyticsWrapper_events")) {
            // Sent events come from the log text after the first "-> ".
            list.add(item.msg.substring(item.msg.indexOf("-> ") + 3));
        }
        return list;
    }

    private Shell() {
    }
}
