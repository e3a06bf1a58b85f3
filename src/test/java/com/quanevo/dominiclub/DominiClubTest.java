/*
 * Exercises the club feature under Robolectric: opening the club online and offline, email, Google
 * and Facebook sign-in, and the user id shared across sibling games' providers. It also covers the
 * DBHelper and provider contract, resource sums, invite links and the share chooser. A
 * MockWebServer dispatcher answers every request with bonus config or an empty object and queues
 * each POST thread-safely, since requests come from network threads. Engine calls are read from a
 * temp log whose path goes into a system property, and waitFor idles the main looper until
 * background work lands.
 */
package com.quanevo.dominiclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.quanevo.dominiclub.DCContentProvider.Companion.contentProviderStuff;
import com.quanevo.dominiclub.auth.EmailAuthFirebaseActivity;
import com.quanevo.analytics.AnalyticsWrapper;
import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import kotlin.Unit;
import com.android.volley.NetworkDispatcher;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DominiClubTest {
    private static final String OTHER = "com.quanevo.other.DCContentProvider";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Queue<String> posts = new ConcurrentLinkedQueue<>();
    private MockWebServer server;
    private File engineLog;

    @Before
    public void setUp() throws Exception {
        // AnalyticsWrapper keeps the first buffer it opens; each test has its own application.
        Field buffer = AnalyticsWrapper.class.getDeclaredField("mEventsBuffer");
        buffer.setAccessible(true);
        buffer.set(null, null);
        // Each test gets its own engine log, so checks such as the one-line count in
        // linkWithAndWithoutInviter see only that test's calls.
        engineLog = File.createTempFile("engine", ".log");
        System.setProperty("engine.log", engineLog.getPath());
        server = new MockWebServer();
        // A dispatcher rather than queued responses, so any number of requests in any order get an
        // answer.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only POSTs are recorded, as the path and UTF-8 body joined by a space;
                // emailSignUp matches on that form.
                if (request.getMethod().equals("POST")) posts.add(request.getPath() + " " + request.getBody().readUtf8());
                // The bonuses 50 and 25 feed the sign-up and invite texts checked later.
                return new MockResponse().setBody(request.getPath().startsWith("/getDominiClubConfig")
                        ? "{\"registrationBonus\":50,\"inviteBonus\":25}" : "{}");
            }
        });
        server.start();
        // Set before any club code runs so the club's requests reach the mock server.
        System.setProperty("dominiclub.serverUrl", server.url("/").toString());
        // Opening the club in a test starts only after the connection check passes.
        waitFor(ConnectionChecker.Companion::isInternetAvailable); // a player's time between the game's start and the club
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Only logoutClearsIdInEveryProvider sets engine.cheats; clearing it here stops it from
        // reaching other tests.
        System.clearProperty("engine.cheats");
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each turn (at least five
     * seconds in all). It fails through assertTrue if the condition never holds, so callers need
     * no assertion of their own.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Builds and resumes DCActivity, then returns once its progress bar is gone, which is when
     * loading has ended.
     */
    private DCActivity openClub() throws InterruptedException {
        DCActivity activity = Robolectric.buildActivity(DCActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String engineCalls() throws Exception {
        return new String(Files.readAllBytes(engineLog.toPath()));
    }

    private Uri ours() {
        return contentProviderStuff.INSTANCE.getContentUri();
    }

    /**
     * Queries by the key USER_ID and reads the second column of the first row as the value. An
     * empty cursor gives null, and try-with-resources closes the cursor either way.
     */
    private String storedUserId(Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, null, "_key = ?", new String[] {"USER_ID"}, null)) {
            return c.moveToFirst() ? c.getString(1) : null;
        }
    }

    /**
     * Inserts a USER_ID row through the resolver, so the value goes through the provider's insert
     * path.
     */
    private void storeUserId(Uri uri, String id) {
        ContentValues values = new ContentValues();
        values.put("_key", "USER_ID");
        values.put("_value", id);
        app.getContentResolver().insert(uri, values);
    }

    /** A sibling game with its own club provider and database. */
    private Uri installOtherGame() {
        // The ProviderInfo and PackageInfo share one ApplicationInfo and package name, so the
        // package manager lists this provider under the sibling package, where the club code can
        // discover it.
        ProviderInfo info = new ProviderInfo();
        info.authority = OTHER;
        info.name = DCContentProvider.class.getName();
        info.packageName = "com.quanevo.other";
        PackageInfo pack = new PackageInfo();
        pack.packageName = info.packageName;
        pack.applicationInfo = new ApplicationInfo();
        pack.applicationInfo.packageName = info.packageName;
        info.applicationInfo = pack.applicationInfo;
        pack.providers = new ProviderInfo[] {info};
        shadowOf(app.getPackageManager()).installPackage(pack);
        DCContentProvider provider = new DCContentProvider();
        // The wrapper prefixes every database name with other, so this provider gets its own
        // database file and its rows never mix with ours.
        provider.attachInfo(new ContextWrapper(app) {
            @Override
            public File getDatabasePath(String name) {
                return super.getDatabasePath("other" + name);
            }
        }, info);
        // Registration makes URIs with the OTHER authority resolve to this instance; the returned
        // URI uses the same config path as our provider.
        ShadowContentResolver.registerProviderInternal(OTHER, provider);
        return Uri.parse("content://" + OTHER + "/config");
    }

    @Test
    public void showClubActivityOpensClubOnlineAndNoInternetScreenOffline() {
        // A plain FragmentActivity is enough as the host, since showClubActivity only starts an
        // activity from it.
        FragmentActivity game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityHelper.showClubActivity(game);
        assertEquals(DCActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // A null active network makes the helper start NIActivity instead of the club.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivityHelper.showClubActivity(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(NIActivity.class.getName(), intent.getComponent().getClassName());
        NIActivity noInternet = Robolectric.buildActivity(NIActivity.class, intent).setup().get();
        noInternet.findViewById(R.id.niCloseBtn).performClick();
        assertTrue(noInternet.isFinishing());
    }

    @Test
    public void unreachableServerShowsStatusAndHidesLogin() throws Exception {
        // Shutting the server down first makes every club request fail. The club must show that as
        // a status message with the email login hidden.
        server.shutdown();
        DCActivity club = openClub();
        assertTrue(Helper.staticFields.isServiceDown(club));
        assertEquals(View.VISIBLE, visibility(club, R.id.statusMessage));
        assertEquals(View.GONE, visibility(club, R.id.loginBtnWithEmail));
    }

    private static long requestThreads() {
        // Counts live NetworkDispatcher threads. Each started request queue runs its own
        // dispatchers, so a rise would show that a second queue was made.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void emailSignUp() throws Exception {
        DCActivity club = openClub();
        long requestThreads = requestThreads();
        assertEquals("Get 50 coins for signing up", text(club, R.id.pos1TV));
        club.findViewById(R.id.loginBtnWithEmail).performClick();
        Intent intent = shadowOf(club).getNextStartedActivityForResult().intent;
        EmailAuthFirebaseActivity email = Robolectric.buildActivity(EmailAuthFirebaseActivity.class, intent).setup().get();
        EditText address = email.findViewById(R.id.textEmail);
        EditText password = email.findViewById(R.id.textPassword);

        // An address without an @ gets the check_email toast, then a three-character password gets
        // check_password.
        address.setText("ann.example");
        password.setText("secret1");
        email.findViewById(R.id.loginBtn).performClick();
        assertEquals(club.getString(R.string.check_email), ShadowToast.getTextOfLatestToast());
        address.setText("ann@mail.example");
        password.setText("abc");
        email.findViewById(R.id.loginBtn).performClick();
        assertEquals(club.getString(R.string.check_password), ShadowToast.getTextOfLatestToast());

        password.setText("secret1");
        email.findViewById(R.id.loginBtn).performClick();
        // Success needs both the email screen finishing and the engine logging onLoginCallback,
        // which can arrive in either order.
        waitFor(() -> email.isFinishing() && engineLogHas("onLoginCallback"));
        String uid = Helper.staticFields.getDominiClubFirebaseAuthInstance().getCurrentUser().getUid();
        assertEquals(uid, storedUserId(ours()));
        // Registration is stored in the Analytics preferences under a key ending in
        // _Registration_user, with the uid as JSON.
        assertTrue(app.getSharedPreferences("Analytics", 0).getAll().entrySet().stream()
                .anyMatch(e -> e.getKey().endsWith("_Registration_user") && e.getValue().equals("{\"uid\":\"" + uid + "\"}")));
        // Email sign-up must produce onRegistrationCallback with the arguments 1 false.
        assertTrue(engineCalls().contains("onRegistrationCallback 1 false"));
        assertTrue(posts.stream().anyMatch(post -> post.startsWith("/setStartRes") && post.contains("uid=" + uid)));
        assertEquals(View.GONE, visibility(club, R.id.loginBtnWithEmail));
        assertEquals(View.VISIBLE, visibility(club, R.id.yourIdTV));
        // After login the texts switch to the invite bonus of 25 from the config. The friend's 15
        // is not in the server response.
        assertEquals("Get 25 coins for every friend you invite", text(club, R.id.pos1TV));
        assertEquals("Your friend gets 15 coins too", text(club, R.id.pos2TV));
        assertEquals(requestThreads, requestThreads()); // the club's GET and POST calls share one request queue
    }

    @Test
    public void facebookButtonStartsFacebookLogin() throws Exception {
        DCActivity club = openClub();
        club.findViewById(R.id.loginWithFacebookContainer).performClick();
        // The Facebook click must start FacebookActivity with the SDK's login request code.
        ShadowActivity.IntentForResult login = shadowOf(club).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), login.requestCode);
    }

    /**
     * Returns false instead of throwing while the log can't be read, so it can sit inside a
     * waitFor condition.
     */
    private boolean engineLogHas(String call) {
        try {
            return engineCalls().contains(call);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void googleSignInCancelledThenOk() throws Exception {
        DCActivity club = openClub();
        club.findViewById(R.id.loginWithGoogleContainer).performClick();
        Intent picker = shadowOf(club).getNextStartedActivityForResult().intent;
        // A cancelled picker result shows the google_sign_in_failed toast, and the button then
        // works again.
        shadowOf(club).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(club.getString(R.string.google_sign_in_failed), ShadowToast.getTextOfLatestToast());

        club.findViewById(R.id.loginWithGoogleContainer).performClick();
        picker = shadowOf(club).getNextStartedActivityForResult().intent;
        // An OK result carrying an account name signs in. The checks wait for the login callback,
        // then compare the signed-in uid with the id stored in our provider.
        shadowOf(club).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "bob@gmail.example"));
        waitFor(() -> engineLogHas("onLoginCallback"));
        assertTrue(engineCalls().contains("onRegistrationCallback 3 false"));
        assertEquals(Helper.staticFields.getDominiClubFirebaseAuthInstance().getCurrentUser().getUid(), storedUserId(ours()));
        assertEquals(View.VISIBLE, visibility(club, R.id.yourIdTV));
    }

    @Test
    public void userIdIsFoundInAnotherClubProvider() throws Exception {
        // The id exists only in the sibling's provider. Opening the club must find it, fire the
        // find-user callback and copy it into ours.
        storeUserId(installOtherGame(), "u1");
        boolean[] found = {false};
        UserInfoHelper.setCallbackFindUserStatic(() -> {
            found[0] = true;
            return Unit.INSTANCE;
        });
        DCActivity club = openClub();
        // The static callback is reset at once so later tests don't write to this test's array.
        UserInfoHelper.setCallbackFindUserStatic(() -> Unit.INSTANCE);
        assertTrue(found[0]);
        assertEquals("u1", storedUserId(ours()));
        assertEquals(View.VISIBLE, visibility(club, R.id.yourIdTV));
    }

    @Test
    public void logoutClearsIdInEveryProvider() throws Exception {
        Uri other = installOtherGame();
        storeUserId(other, "u2");
        storeUserId(ours(), "u2");
        // engine.cheats makes the club show the debug logout button.
        System.setProperty("engine.cheats", "true");
        DCActivity club = openClub();
        assertEquals(View.VISIBLE, visibility(club, R.id.logoutDebug));
        club.findViewById(R.id.logoutDebug).performClick();
        // Logout completes asynchronously, and the email button reappearing marks its end. After
        // that both providers must be empty and the engine must have logged
        // onDominiClubClosedCallback.
        waitFor(() -> visibility(club, R.id.loginBtnWithEmail) == View.VISIBLE);
        assertNull(storedUserId(ours()));
        assertNull(storedUserId(other));
        assertFalse(UserInfoHelper.isLoggedIn());
        assertTrue(engineCalls().contains("onDominiClubClosedCallback"));
    }

    @Test
    public void dbHelperSetsGetsAndRemovesThroughTheProvider() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        boolean[] loaded = {false, false};
        // Each DBHelper reports through its callback once loaded, and the test waits for that flag
        // before any get or set.
        DBHelper first = new DBHelper(activity, ours(), () -> {
            loaded[0] = true;
            return Unit.INSTANCE;
        });
        waitFor(() -> loaded[0]);
        first.setValue("USER_ID", "u3");
        assertEquals("u3", first.getValue("USER_ID"));
        // A second helper on the same URI must see the first one's value, which shows values live
        // in the provider and not in the helper.
        DBHelper second = new DBHelper(activity, ours(), () -> {
            loaded[1] = true;
            return Unit.INSTANCE;
        });
        waitFor(() -> loaded[1]);
        assertEquals("u3", second.getValue("USER_ID"));
        // Removing through the helper deletes the row, so a direct provider query also gives null.
        second.removeValue("USER_ID");
        assertNull(second.getValue("USER_ID"));
        assertNull(storedUserId(ours()));
    }

    @Test
    public void providerQueriesBySelectionAndKeyAndRefusesAnInsertWithoutKey() {
        ContentValues values = new ContentValues();
        // A row keyed 7 lets the test query by a key appended to the URI instead of by a
        // selection.
        values.put("_key", "7");
        values.put("_value", "seven");
        app.getContentResolver().insert(ours(), values);
        storeUserId(ours(), "u6");
        assertEquals("u6", storedUserId(ours()));
        try (Cursor c = app.getContentResolver().query(Uri.withAppendedPath(ours(), "7"), null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        // An insert without _key must be refused; USER_ID still reading u6 shows that nothing
        // replaced it.
        values.remove("_key");
        app.getContentResolver().insert(ours(), values);
        assertEquals("u6", storedUserId(ours()));
    }

    @Test
    public void gameResAddsSubtractsAndTotals() {
        // The expected values follow from the calls below: FREE coins end at 11 and the coin total
        // at 14, while crystals, never added, total 0.
        GameRes res = new GameRes();
        res.addResByTypeAndCurrency(GameRes.ResType.COINS, GameRes.CurrencyType.FREE, 10);
        res.addResByTypeAndCurrency(GameRes.ResType.COINS, GameRes.CurrencyType.FREE, 5);
        res.addResByTypeAndCurrency(GameRes.ResType.COINS, GameRes.CurrencyType.PAID, -3);
        GameRes.staticFields.subResByTypeAndCurrency(res.getM_resObj(), GameRes.ResType.COINS, GameRes.CurrencyType.FREE, -4);
        assertEquals(11, res.getResByTypeAndCurrency(GameRes.ResType.COINS, GameRes.CurrencyType.FREE));
        assertEquals(14, GameRes.getResTotalByTypeCPP(res.getM_resObj(), "COINS"));
        assertEquals(0, res.getResTotalByType(GameRes.ResType.CRYSTALS));
    }

    @Test
    public void linkWithAndWithoutInviter() throws Exception {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A link with an invitedBy parameter stores the inviter and logs a one-time install event
        // carrying that id.
        DynamicLinkHelper.onLinkReceived(activity, "https://play.google.com/store/apps/details?id=com.quanevo.x&invitedBy=u4");
        assertEquals("u4", Helper.staticFields.getM_gameInfo().getM_invitedBy());
        assertTrue(engineCalls().contains("onSendEventOnce uniqueIdInstallFriendlink Install_friendlink_new {\"unique_id\":\"u4\"}"));

        // With the inviter cleared, a link without the parameter leaves it empty and adds no
        // engine line, so the log still holds one line.
        Helper.staticFields.getM_gameInfo().setM_invitedBy("");
        DynamicLinkHelper.onLinkReceived(activity, "https://play.google.com/store/apps/details?id=com.quanevo.x");
        assertEquals("", Helper.staticFields.getM_gameInfo().getM_invitedBy());
        assertEquals(1, engineCalls().split("\n").length);
    }

    @Test
    public void shareChooserSendsInviteLinkAndReportsPickedApp() throws Exception {
        // The invite link is built from the app's package id and the stored user id as invitedBy,
        // and is also saved in the DominiClub preferences.
        storeUserId(ours(), "u5");
        DCActivity club = openClub();
        DynamicLinkHelper.showShareDialog(club);
        Intent chooser = shadowOf(club).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String link = "https://play.google.com/store/apps/details?id=" + app.getPackageName() + "&invitedBy=u5";
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(link));
        assertEquals(link, app.getSharedPreferences("DominiClub", 0).getString("STORED_INVITE_LINK_KEY", null));

        // Sending the chooser's result sender with a chosen component acts as the user picking an
        // app. The engine must then log an invite event named after that component's package.
        IntentSender picked = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        picked.sendIntent(club, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.chat.example", "com.chat.example.Share")), null, null);
        waitFor(() -> engineLogHas("Invite_friends_new_com.chat.example Invite_friends_new {\"uid\":\"u5\"}"));
    }
}
