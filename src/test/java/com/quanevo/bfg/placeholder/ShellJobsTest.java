/*
 * Checks the shell's jobs as the engine or the system triggers them: key handling, rating,
 * external pages, consent with the analytics start, and local notifications. Each test launches
 * GameActivity through Shell and reads the effects from Robolectric's shadows. Those effects are
 * started intents, the engine's message and input queues, analytics events, scheduled alarms and
 * posted notifications. Statics are reset both before and after every test, so one test's launches
 * never see another's.
 */
package com.quanevo.bfg.placeholder;

import static java.util.Collections.frequency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.bfg.placeholder.UI.RateAppDialog;
import com.quanevo.bfg.placeholder.notifications.NotificationPublisher;
import com.quanevo.bfg.placeholder.notifications.NotificationsScheduler;
import com.quanevo.cc5.R;
import com.google.android.ump.ConsentInformation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/** The game shell's jobs, each from the entry point the engine calls. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    private GameActivity activity;

    @Before
    public void start() throws Exception {
        Shell.newProcess();
        Shell.installPacks();
    }

    @After
    public void end() throws Exception {
        Shell.newProcess();
    }

    private Intent nextStarted() {
        // Each call removes and returns the oldest intent the activity started. Repeated calls
        // therefore walk through them in order, and return null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuIsSwallowedOtherKeysReachTheGameAndBackAsksToQuit() {
        activity = Shell.launch();
        KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        // The menu key is consumed by onKeyDown, which returns true and queues nothing for the
        // game.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
        assertNull(activity.mView.m_GameInputProcessor.popKeyEvent());

        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(down);
        activity.dispatchKeyEvent(up);

        // Both halves of the back press reach the game's input queue as the very same objects. The
        // press also queues exactly one 1001 message.
        assertSame(down, activity.mView.m_GameInputProcessor.popKeyEvent());
        assertSame(up, activity.mView.m_GameInputProcessor.popKeyEvent());
        assertEquals(Arrays.asList("1001"), Shell.messages(activity));
    }

    @Test
    public void rateOpensTheStoreAndTheDialogAnswersAreReported() {
        activity = Shell.launch();
        JProxy.rateGame();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store URL comes from a string resource, so it is compared against that same
        // resource.
        assertEquals(activity.getString(R.string.rate_game_inapp_url_google), store.getDataString());

        JProxy.rateDialog();
        Intent dialog = nextStarted();
        assertEquals(RateAppDialog.class.getName(), dialog.getComponent().getClassName());
        // Each answer gets a fresh dialog built from the same intent, because a clicked dialog is
        // done.
        RateAppDialog no = Robolectric.buildActivity(RateAppDialog.class, dialog).setup().get();
        no.findViewById(R.id.rate_dialog_btn_cancel).performClick();
        assertTrue(no.isFinishing());
        // Cancel finishes the dialog and opens nothing.
        assertNull(nextStarted());

        RateAppDialog yes = Robolectric.buildActivity(RateAppDialog.class, dialog).setup().get();
        yes.findViewById(R.id.rate_dialog_btn_ok).performClick();
        assertEquals(store.getDataString(), nextStarted().getDataString());

        RateAppDialog never = Robolectric.buildActivity(RateAppDialog.class, dialog).setup().get();
        never.findViewById(R.id.rate_dialog_btn_dont_ask).performClick();
        // After the don't-ask answer, a later rateDialog starts no intent at all.
        JProxy.rateDialog();
        assertNull(nextStarted());
        List<String> events = Shell.events();
        // Only the last three events are checked. The first answer is reported as
        // rating_first_time, and the later two as rating.
        assertEquals(Arrays.asList("rating_first_time", "rating", "rating"), events.subList(events.size() - 3, events.size()));
    }

    @Test
    public void pagesOpenAndReturnTheirUrls() {
        activity = Shell.launch();
        JProxy.showPage("https://games.example/help");
        assertEquals("https://games.example/help", nextStarted().getDataString());
        // acceptAdsOffer returns the URL it opens. For 1, that URL carries the trailer creative.
        String trailer = JProxy.acceptAdsOffer(1);
        assertEquals("https://app.adjust.com/TRACKER_TOKEN?campaign=test&creative=trailer", trailer);
        assertEquals(trailer, nextStarted().getDataString());
        assertEquals(JProxy.acceptAdsOffer(2), nextStarted().getDataString());
        // Offers 2 and 3 return the same URL, and each call opens it. The two intents from this
        // line are drained next, so that offer 4 can be shown to open nothing.
        assertEquals(JProxy.acceptAdsOffer(2), JProxy.acceptAdsOffer(3));
        nextStarted();
        nextStarted();
        // An unknown offer, such as 4, returns an empty string and starts no intent.
        assertEquals("", JProxy.acceptAdsOffer(4));
        assertNull(nextStarted());

        JProxy.sendMail("help@games.example");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in a chooser, and the address is the first entry of its EMAIL
        // array.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@games.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        JProxy.showDominiAppPage();
        assertEquals(activity.getString(R.string.more_games_app_url_google), nextStarted().getDataString());
    }

    @Test
    public void consentNotRequiredStartsAdsAndAnalyticsOnceAndReplaysEarlierEvents() throws Exception {
        activity = Shell.launch();
        JProxy.showGDPR();
        JProxy.showGDPR();
        // showGDPR is called twice to prove the ads and analytics start happens only once. idle
        // lets the consent callbacks posted to the main looper finish.
        Shell.idle();

        assertTrue(activity.mView.m_bAnalyticsReady && AnalyticsWrapper.isInited());
        assertEquals(2, frequency(Shell.events(), "window_GDPR_error")); // no form was loaded
        // first_start was buffered before analytics started. It must be replayed exactly once
        // despite two consent passes, and it must also reach the Firebase log.
        assertEquals(1, frequency(Shell.events(), "first_start")); // buffered, then replayed once
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("first_start ")));
        // agreed_GDPR shows up only after a wait of about ten seconds, so the test sleeps 10.5 s
        // and idles the looper again before counting.
        Thread.sleep(10500);
        Shell.idle();
        assertEquals(1, frequency(Shell.events(), "agreed_GDPR"));
    }

    @Test
    public void obtainedConsentStartsDmaAndReportsTheEuWindow() {
        // A REQUIRED server status makes the consent flow take its EU path, which reports
        // window_GDPR_EU and still readies analytics.
        ConsentInformation.setServerStatus(org.robolectric.RuntimeEnvironment.getApplication(),
                ConsentInformation.ConsentStatus.REQUIRED);
        activity = Shell.launch();
        JProxy.showGDPR();
        Shell.idle();

        assertEquals(1, frequency(Shell.events(), "window_GDPR_EU"));
        assertTrue(activity.mView.m_bAnalyticsReady);
    }

    @Test
    public void notificationIsScheduledPostedAndItsTapReachesTheGame() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The first argument is read as seconds, so 2000000000 becomes an alarm at 2000000000000
        // ms. The empty string argument leaves the saved intent without a NOTIFICATION_TITLE
        // extra.
        NotificationsScheduler.scheduleNotification(2000000000L, 600, "", "Come back", "42");
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(2000000000000L, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertFalse(fired.hasExtra("NOTIFICATION_TITLE"));

        // The alarm's saved intent is handed straight to the publisher's onReceive, just as the
        // alarm firing would deliver it.
        new NotificationPublisher().onReceive(app, fired);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();

        // On a cold start, "9000 42" is one of several startup messages. On a new intent to the
        // running activity, it is the only message.
        ActivityController<GameActivity> controller = Shell.launch(tap); // cold start
        activity = controller.get();
        assertTrue(Shell.messages(activity).contains("9000 42"));
        controller.newIntent(tap); // while running
        assertEquals(Arrays.asList("9000 42"), Shell.messages(activity));

        NotificationsScheduler.cancelAllNotifications();
        // Cancelling all notifications also removes the one already posted.
        assertEquals(0, shadowOf(manager).size());
    }
}
