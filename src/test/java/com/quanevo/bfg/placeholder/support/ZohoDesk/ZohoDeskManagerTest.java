/*
 * Tests the support desk manager that GameActivity opens. show takes a JSON string and a save
 * path, writes info.json beside the save only when the JSON parses, and uploads the save and info
 * files as attachments. For a signed-in user it then opens the portal; otherwise it pushes a
 * LoginFragment whose web page hands back a JWT. Each test clears the manager's static instance by
 * reflection and writes a fresh save. Portal opening is detected from log lines and uploads from
 * the ZDPortalTicketsAPI attachments map, and the login bridge is called from its own thread, as
 * the page would call it.
 */
package com.quanevo.bfg.placeholder.support.ZohoDesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.support.ZohoDesk.ui.LoginFragment;
import com.quanevo.cc5.R;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZDPortalTicketsAPI;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.response.TicketComment;
import com.zoho.desk.asap.asap_tickets.databinders.AddEditTicketBinder;
import com.zoho.desk.asap.asap_tickets.databinders.CreateTicketFailureHandler;
import com.zoho.desk.asap.asap_tickets.databinders.CreateTicketSuccessHandler;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ZohoDeskManagerTest {
    private GameActivity activity;
    private File save;

    @Before
    public void start() throws Exception {
        // ZohoDeskManager keeps one static instance. Without clearing it, sign-in state and
        // attachment ids from an earlier test would leak into this one.
        Field instance = ZohoDeskManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Setup followed by idle lets the activity finish start-up before the save is written.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle();
        // The save sits in a saves folder under the files dir, and info() resolves info.json in
        // that same folder.
        save = new File(activity.getFilesDir(), "saves/profile.sav");
        save.getParentFile().mkdirs();
        Files.write(save.toPath(), "level=3".getBytes(StandardCharsets.UTF_8));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private File info() {
        return new File(save.getParentFile(), "info.json");
    }

    private String attachment(String id) {
        // Looks up the uploaded bytes by attachment id and decodes them as UTF-8. An id with no
        // upload makes get return null and the String constructor throw.
        return new String(ZDPortalTicketsAPI.attachments.get(id), StandardCharsets.UTF_8);
    }

    /**
     * The portal counts as shown only if a ZDPortalHome log line names GameActivity as the host.
     */
    private boolean portalShown() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZDPortalHome")) {
            if (item.msg.equals("show " + GameActivity.class.getName())) return true;
        }
        return false;
    }

    /**
     * Signs in with a fixed token and ignores both callbacks; the tests then rely on the
     * provider's signed-in state, not on the callbacks.
     */
    private void signIn() {
        ZohoDeskManager.getInstance().getApiProvider().loginWithJWTToken("jwt", new ZDPortalCallback.SetUserCallback() {
            @Override
            public void onUserSetSuccess() {
            }

            @Override
            public void onException(ZDPortalException e) {
            }
        });
    }

    /** The page's script calls AndroidBridge.getJWT on the WebView's own thread, not the main one. */
    private void pageSendsToken(LoginFragment login, String token) throws Exception {
        WebView web = login.requireView().findViewById(R.id.loginwebview);
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidBridge");
        Method getJWT = bridge.getClass().getMethod("getJWT", String.class);
        getJWT.setAccessible(true);
        // A one-element array holds the failure because the lambda can only capture effectively
        // final locals. It is rethrown after join so a failing bridge call fails the test.
        Exception[] failure = new Exception[1];
        Thread thread = new Thread(() -> {
            try {
                getJWT.invoke(bridge, token);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        thread.start();
        // join makes the bridge call finish before idle runs whatever it posted to the main
        // looper.
        thread.join();
        if (failure[0] != null) throw failure[0];
        idle();
    }

    @Test
    public void showWritesInfoJsonBesideTheSaveAndMalformedJsonNothing() throws Exception {
        signIn();
        // Malformed JSON writes no info.json, yet the save still uploads and the portal still
        // opens; only the info file depends on parsing.
        ZohoDeskManager.show("{Level:", save.getPath());
        assertFalse(info().exists());
        assertTrue(portalShown());
        assertEquals("level=3", attachment(ZohoDeskManager.getInstance().ID_saveData));

        ZohoDeskManager.show("{\"Level\":3}", save.getPath());
        JSONObject info = new JSONObject(new String(Files.readAllBytes(info().toPath()), StandardCharsets.UTF_8));
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Expected fields in order: the level from the JSON, brand and model joined by a space, OS
        // release, game name, fixed app id and version strings, SDK level, and screen size as
        // {width,height}.
        assertEquals(Arrays.asList(3, Build.BRAND + " " + Build.MODEL, Build.VERSION.RELEASE, activity.getGameName(),
                        "com.quanevo.sl5.free2play", "36(1.0.36)", Build.VERSION.SDK_INT,
                        "{" + metrics.widthPixels + "," + metrics.heightPixels + "}"),
                Arrays.asList(info.get("Level"), info.get("Device"), info.get("OS_Version"), info.get("Game_Name"),
                        info.get("AppID"), info.get("Game_Version"), info.get("TargetPlatformSDK"), info.get("Resolution")));
    }

    @Test
    public void signedOutShowOpensTheSignUpPageAndATokenSignsIn() throws Exception {
        // When signed out, show puts LoginFragment into fragment_container on the back stack, so
        // after idle the fragment is present and one back stack entry exists.
        ZohoDeskManager.show("{}", save.getPath());
        idle();
        LoginFragment login = (LoginFragment) shown();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        WebView web = login.requireView().findViewById(R.id.loginwebview);
        assertEquals("https://203.0.113.1:3000/", shadowOf(web).getLastLoadedUrl());
        // The login page must never load mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        View progress = activity.findViewById(R.id.progressBar);

        // A non-empty token signs in, uploads both files, opens the portal, hides the progress bar
        // and removes the login page.
        pageSendsToken(login, "jwt-token");
        ZohoDeskManager desk = ZohoDeskManager.getInstance();
        assertTrue(desk.getApiProvider().isUserSignedIn());
        assertEquals("level=3", attachment(desk.ID_saveData));
        assertTrue(attachment(desk.ID_infoJson).contains(activity.getGameName()));
        assertTrue(portalShown());
        assertEquals(View.GONE, progress.getVisibility());
        assertNull(shown());

        // A second show while signed in goes straight to the portal, so no login page reappears.
        ZohoDeskManager.show("{}", save.getPath());
        idle();
        assertNull(shown());
    }

    @Test
    public void closeButtonPopsTheSignUpPageAndAnEmptyTokenOpensNothing() throws Exception {
        ZohoDeskManager.show("{}", save.getPath());
        idle();
        ((LoginFragment) shown()).requireView().findViewById(R.id.btn_to_game).performClick();
        idle();
        assertNull(shown());
        assertFalse(activity.isFinishing());

        ZohoDeskManager.show("{}", save.getPath());
        idle();
        // An empty token is refused before any upload: no sign-in, no save id, no portal, a hidden
        // progress bar and a toast with the reason.
        pageSendsToken((LoginFragment) shown(), "");
        assertFalse(ZohoDeskManager.getInstance().getApiProvider().isUserSignedIn());
        assertNull(ZohoDeskManager.getInstance().ID_saveData);
        assertFalse(portalShown());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals("Sign-in failed: Empty JWT token", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedInShowUploadsBothFilesAndOpensThePortal() {
        signIn();
        ZohoDeskManager.show("{}", save.getPath());
        idle();
        ZohoDeskManager desk = ZohoDeskManager.getInstance();
        assertEquals("level=3", attachment(desk.ID_saveData));
        assertTrue(attachment(desk.ID_infoJson).contains("\"Game_Name\":\"" + activity.getGameName() + "\""));
        assertTrue(portalShown());
        assertNull(shown());
    }

    @Test
    public void createdTicketGetsTheSaveDataCommentAndAFailureIsLogged() {
        signIn();
        ZohoDeskManager.show("{}", save.getPath());
        AddEditTicketBinder form = new AddEditTicketBinder(activity);
        // Passing a ticket with id 77 to the success handler makes the manager add one SaveData
        // comment carrying the save and info attachment ids in that order.
        new CreateTicketSuccessHandler(form).invoke(new Gson().fromJson("{id:'77'}", Ticket.class));
        ZohoDeskManager desk = ZohoDeskManager.getInstance();
        TicketComment comment = ZDPortalTicketsAPI.comments.get("77").get(0);
        assertEquals("SaveData", comment.getContent());
        assertEquals(Arrays.asList(desk.ID_saveData, desk.ID_infoJson), comment.getAttachmentIds());
        assertEquals("level=3", attachment(comment.getAttachmentIds().get(0)));

        // A failure is only logged under the manager's tag, with the server message appended to a
        // fixed prefix.
        new CreateTicketFailureHandler(form).invoke(new ZDPortalException(500, "Server error"));
        assertEquals("Ошибка при создании тикета: Server error", ShadowLog.getLogsForTag("ZohoDeskManager").get(0).msg);
    }
}
