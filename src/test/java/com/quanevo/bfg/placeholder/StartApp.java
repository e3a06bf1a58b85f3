/*
 * Boots the application as a launcher would under Robolectric and prints a report of start-up. The
 * report covers the launcher activity read from the package manager, a remote config value, the
 * asset pack log lines, the activities started and the visible views. It then prints the GameView
 * stage flags, the messages queued for the engine, the engine calls written to a temp log and the
 * buffered analytics events. The engine log path goes into a system property before the activity
 * is built, so the calls made during start-up can be read back from that file at the end.
 * Shell.idle drains pending work once after setup, and everything after it only reads state.
 */
package com.quanevo.bfg.placeholder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.quanevo.abtests.abtestsClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/**
 * The start (README): launches the app from its manifest's launcher under Robolectric, lets it run through
 * start-up and prints what it did. Run only when named: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // A new temp file for each run keeps the engine-call list limited to this launch.
        File engineLog = File.createTempFile("engine", ".log");
        System.setProperty("engine.log", engineLog.getPath());
        Application app = RuntimeEnvironment.getApplication();

        // Asks the package manager for the manifest's launcher intent instead of naming an
        // activity, so the test follows whatever the manifest declares. A manifest without a
        // launcher gives null here, and the next line then throws.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String launcherClass = launcher.getComponent().getClassName();
        System.out.println("== launcher activity: " + launcherClass);
        // The class is loaded by name and narrowed to Activity so buildActivity accepts it. setup
        // drives create, start, post-create, resume and visible in order. The launcher intent is
        // passed so the activity sees the same action and categories as a real launch.
        Activity activity = Robolectric.buildActivity(Class.forName(launcherClass).asSubclass(Activity.class), launcher)
                .setup().get();
        // Runs the work queued during setup before any state is inspected.
        Shell.idle();
        // The cast assumes the launcher activity is GameActivity; any other launcher would throw
        // ClassCastException here.
        GameActivity game = (GameActivity) activity;

        System.out.println("== remote config: REMOTE_CONFIG_VERSION=" + abtestsClass.getValue("REMOTE_CONFIG_VERSION"));
        System.out.println("== asset packs:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PADService")) System.out.println("   " + item.msg);
        System.out.println("== screens started:");
        // getNextStartedActivity removes intents one at a time until none remain, so each started
        // screen prints once. Intents without a component print whole.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("   " + (intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent));
        }
        System.out.println("== more-games page skipped or shown already: " + GameActivity.m_bIsMoregamesShown);
        System.out.println("== views shown by " + game.getClass().getSimpleName() + ":");
        // Starts at the decor view so the containers added around the content are walked too.
        printViews(game.getWindow().getDecorView(), "   ");
        GameView view = game.mView;
        System.out.println("== GameView stages: permissions ready=" + view.m_bPermissionReady + ", resources ready="
                + view.m_bResourcesReady + ", more games shown=" + view.m_bMoreGamesShown + ", analytics ready="
                + view.m_bAnalyticsReady + ", paused=" + view.m_bPaused);
        System.out.println("== messages queued for the engine: " + Shell.messages(game));
        System.out.println("== engine calls: " + Files.readAllLines(engineLog.toPath()));
        System.out.println("== analytics events (buffered until the engine asks for consent): " + Shell.events());
    }

    /**
     * Prints each visible view that has an id, depth first. An invisible or gone view hides its
     * whole subtree, and the indent deepens only below a view that printed. For example, decor (no
     * id) → content (id) → button (id) prints content at the base indent and button two spaces
     * deeper.
     */
    private static void printViews(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() != View.NO_ID) {
            System.out.println(indent + view.getClass().getSimpleName() + " "
                    + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent + (view.getId() != View.NO_ID ? "  " : ""));
            }
        }
    }
}
