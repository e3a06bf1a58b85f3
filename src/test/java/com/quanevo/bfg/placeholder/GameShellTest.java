package com.quanevo.bfg.placeholder;

import static java.util.Collections.frequency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quanevo.abtests.abtestsClass;
import com.quanevo.bfg.placeholder.PlayAssetDelivery.PlayAssetDeliveryUI;
import com.quanevo.bfg.placeholder.billing.ActivityObserver;
import com.quanevo.cc5.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game shell's start-up and lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
    @Before
    public void newProcess() throws Exception {
        Shell.newProcess();
    }

    @After
    public void end() throws Exception {
        Shell.newProcess();
    }

    @Test
    public void startWithPacksPresentReachesResourcesReady() {
        Shell.installPacks();
        GameActivity activity = Shell.launch();

        assertTrue(activity.mView.m_bPermissionReady && activity.mView.m_bResourcesReady);
        assertEquals(View.VISIBLE, activity.mView.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingPacksAreDownloadedBehindTheDownloadScreen() throws Exception {
        GameActivity activity = Shell.launch();

        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayAssetDeliveryUI.class.getName(), screen.getComponent().getClassName());
        for (String name : Shell.PACKS) assertTrue(Shell.pack(name).isDirectory());
        assertTrue(activity.mView.m_bResourcesReady);

        ActivityController<PlayAssetDeliveryUI> shown = Robolectric.buildActivity(PlayAssetDeliveryUI.class, screen).setup();
        TextView dots = shown.get().findViewById(R.id.dots);
        shown.pause().stop().destroy();
        Shell.idle();
        String left = dots.getText().toString();
        Thread.sleep(700);
        Shell.idle();
        assertEquals(left, dots.getText().toString()); // the screen's timer ended with it
    }

    @Test
    public void failedPackShowsTheExitDialog() throws Exception {
        Shell.pack(Shell.PACKS[0]).getParentFile().mkdirs();
        new FileOutputStream(Shell.pack(Shell.PACKS[0])).close(); // the pack's folder cannot be made

        GameActivity activity = Shell.launch();

        assertEquals("Download failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.mView.m_bResourcesReady);
    }

    @Test
    public void lifecycleCallsReachEveryObserver() {
        Shell.installPacks();
        ActivityController<GameActivity> controller = Shell.launch(null);
        GameActivity activity = controller.get();
        List<String> calls = new ArrayList<>();
        activity.m_Observable.addObserver(new ActivityObserver() {
            @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result"); }
            @Override public boolean onBackPressed() { calls.add("back"); return false; }
            @Override public void onNewIntent(Intent intent) { calls.add("newIntent"); }
            @Override public void onPause() { calls.add("pause"); }
            @Override public void onResume() { calls.add("resume"); }
            @Override public void onStart() { calls.add("start"); }
            @Override public void onStop() { calls.add("stop"); }
            @Override public void onDestroy() { calls.add("destroy"); }
        });

        controller.pause().stop().start().resume();
        controller.newIntent(new Intent().putExtra("NOTIFICATION_ID", "7"));
        activity.onActivityResult(5, Activity.RESULT_OK, null);
        activity.onBackPressed();
        controller.pause().stop().destroy();

        assertTrue(calls.containsAll(Arrays.asList(
                "pause", "stop", "start", "resume", "newIntent", "result", "back", "destroy")));
        // the notification observer before it got the new intent too, and the back press asked the game to quit
        assertEquals(Arrays.asList("9000 7", "1001"), Shell.messages(activity));
    }

    @Test
    public void startShowsProgressUntilRemoteConfigAndReportsFirstAndFailedStarts() throws Exception {
        Shell.installPacks();
        GameActivity first = Robolectric.buildActivity(GameActivity.class).create().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.progressBar).getVisibility());
        Shell.idle();
        assertEquals(View.GONE, first.findViewById(R.id.progressBar).getVisibility());
        assertEquals("1", abtestsClass.getValue("REMOTE_CONFIG_VERSION"));

        Shell.launch(); // after a completed launch
        assertEquals(1, frequency(Shell.events(), "first_start"));
        assertEquals(1, frequency(Shell.events(), "first_start_device_info"));
        assertEquals(0, frequency(Shell.events(), "failed_start"));

        Shell.pack(Shell.PACKS[0]).delete();
        new FileOutputStream(Shell.pack(Shell.PACKS[0])).close();
        Shell.launch(); // stops at the failed download
        Shell.pack(Shell.PACKS[0]).delete();
        Shell.launch();
        assertEquals(1, frequency(Shell.events(), "failed_start"));
        assertEquals(1, frequency(Shell.events(), "first_start"));
    }
}
