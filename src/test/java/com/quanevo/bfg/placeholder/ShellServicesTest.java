/*
 * Checks the shell's services that touch files, storage, permissions, web pages and the network,
 * each through the entry point the game or the system uses. The web tests run local MockWebServer
 * instances. One is reached through the HTTPS proxy setting, with a generated certificate, and
 * serves the promo page. Plain ones serve the site downloader and the request bridge. Work on
 * background threads is awaited by polling, with the main looper idled between polls. Statics are
 * reset before and after every test, as in the other shell tests.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.android.volley.NetworkDispatcher;
import com.quanevo.bfg.placeholder.server.AndroidServerHelper;
import com.quanevo.bfg.placeholder.sharedStorage.SharedStorage;
import com.quanevo.bfg.placeholder.sharedStorage.SharedStorageProvider;
import com.quanevo.bfg.placeholder.utils.WebDownloadTask;
import com.quanevo.bfg.placeholder.utils.WebsiteDownloader;
import com.quanevo.cc5.R;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/** The game shell's file, storage, permission, page and server jobs. */
@RunWith(RobolectricTestRunner.class)
public class ShellServicesTest {
    /**
     * This is the Robolectric application context. Tests use it to prepare the package manager,
     * preferences, permissions and cache dir before or between launches.
     */
    private final Context app = RuntimeEnvironment.getApplication();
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

    /**
     * Polls up to 200 times, 25 ms apart, so about five seconds in all. Each round idles the main
     * looper, so results that worker threads post back get delivered. On timeout it returns
     * quietly, and the assertion after it reports the failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            Shell.idle();
        }
    }

    @Test
    public void filesAndSystemAnswerTheEngine() throws Exception {
        activity = Shell.launch();
        // The engine's documents path is the app's files dir.
        assertEquals(activity.getFilesDir().getPath(), JProxy.getDocumentsPath());
        File save = new File(activity.getFilesDir(), "save.dat");
        assertTrue(save.createNewFile());
        assertTrue(JProxy.checkIfFileExist(save.getPath()));
        // checkIfFileExist is true only for an existing plain file. The files dir itself, and a
        // path that does not exist, both give false.
        assertFalse(JProxy.checkIfFileExist(activity.getFilesDir().getPath()));
        assertFalse(JProxy.checkIfFileExist(save.getPath() + ".old"));
        assertEquals("main.36.com.quanevo.sl5.free2play.obb", JProxy.getMainObbFileName());
        // The main OBB path joins the four asset-pack folders with ';'. installPacks created all
        // four, so each part is an existing directory.
        for (String path : JProxy.getExternalResourcesPathMainObb().split(";")) assertTrue(new File(path).isDirectory());
        assertEquals(4, JProxy.getExternalResourcesPathMainObb().split(";").length);

        // Once an obb folder for the package holds a .pak file on the first storage,
        // getExternalResourcesPath returns that folder.
        File obb = new File(StorageUtils.getStorageList().get(0).path + "/android/obb/" + activity.getPackageName());
        assertTrue(obb.mkdirs() && new File(obb, "1024.pak").createNewFile());
        assertEquals(obb.getPath(), JProxy.getExternalResourcesPath());

        assertNotNull(JProxy.getApkPath());
        assertTrue(JProxy.getExternalImagesPath().endsWith("/Pictures/" + activity.getGameName() + "/"));
        assertTrue(new File(JProxy.getExternalImagesPath()).isDirectory());
        // getSystemInfo reports the API level as text, and the language is read as "en".
        assertTrue(JProxy.getSystemInfo().contains("OS API Level: 35"));
        assertEquals("en", JProxy.getSystemLanguage());
        JProxy.DisableSleepTimer();
        // The keep-screen-on change is posted to the main thread, so the looper is idled before
        // each check.
        Shell.idle();
        assertTrue(activity.mView.getKeepScreenOn());
        JProxy.EnableSleepTimer();
        Shell.idle();
        assertFalse(activity.mView.getKeepScreenOn());
        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        JProxy.showVirtualKeyboard(true);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        assertSame(activity.mView, activity.getWindow().getCurrentFocus()); // the shown GameView has the focus,
        JProxy.showVirtualKeyboard(false); // which Robolectric's Activity does not report
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    /** Another game's shared storage, with a newer coins and an older gems record. */
    public static class OtherGameProvider extends ContentProvider {
        /**
         * This is epoch seconds as a string. The test sets it 100 s ahead of now, so the coins row
         * is newer than the local write.
         */
        static String coinsUpdated;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_value", "_updated", "_key"});
            cursor.addRow(new Object[]{"20", coinsUpdated, "coins"});
            cursor.addRow(new Object[]{"1", "1000000000", "gems"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void sharedStorageKeepsValuesAndTheNewestRecordAcrossGamesWins() throws Exception {
        activity = Shell.launch();
        SharedStorage.setValue(activity, "coins", "10");
        SharedStorage.setValue(activity, "gems", "7");
        assertEquals("10", SharedStorage.getValue(activity, "coins"));
        assertTrue(SharedStorage.hasKey(activity, "gems"));
        assertFalse(SharedStorage.hasKey(activity, "keys"));
        // The authority must be in the maker's package namespace and end in SharedStorageProvider,
        // the same form given to the other game's provider below.
        assertTrue(SharedStorageProvider.Companion.getAUTHORITY().matches("com\\.dominigames\\..*SharedStorageProvider"));

        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.dominigames.other.SharedStorageProvider";
        provider.packageName = "com.dominigames.other";
        provider.name = OtherGameProvider.class.getName();
        PackageInfo otherGame = new PackageInfo();
        otherGame.packageName = provider.packageName;
        otherGame.providers = new ProviderInfo[]{provider};
        // At first the other game is installed with a signature that differs from ours, so its
        // provider must not be read.
        otherGame.signatures = new Signature[]{new Signature("0b0b")};
        shadowOf(app.getPackageManager()).installPackage(otherGame);
        OtherGameProvider.coinsUpdated = String.valueOf(System.currentTimeMillis() / 1000 + 100);
        Robolectric.buildContentProvider(OtherGameProvider.class).create(provider);
        Signature ours = new Signature("0a0a");
        // Our own signatures are set on the package manager's live record, so the comparison has a
        // known value on both sides.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{ours};

        Shell.newProcess(); // the next load: an app signed by another maker is not read
        // With the signatures still different, the local coins value 10 stays.
        assertEquals("10", SharedStorage.getValue(activity, "coins"));
        otherGame.signatures = new Signature[]{ours};
        shadowOf(app.getPackageManager()).installPackage(otherGame);
        Shell.newProcess();
        // Once the signatures match, the other game's coins 20 wins, because its _updated value is
        // later than the local write. Its gems row is older, so the local 7 stays.
        assertEquals("20", SharedStorage.getValue(activity, "coins"));
        assertEquals("7", SharedStorage.getValue(activity, "gems"));
    }

    /** Asks from a new screen, as a screen has one request at a time; returns the screens it started. */
    private static List<String> ask(String permission, PermissionCallback callback) {
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new Permission(screen).getPermission(permission, callback);
        List<String> started = new ArrayList<>();
        // Started intents are drained in order. A permission request appears as the
        // REQUEST_PERMISSIONS action, and a jump to app settings appears as its own action.
        for (Intent intent; (intent = shadowOf(screen).getNextStartedActivity()) != null; ) started.add(intent.getAction());
        return started;
    }

    @Test
    public void permissionsAreAskedAndDenialsGoThroughTheCallback() {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String request = "android.content.pm.action.REQUEST_PERMISSIONS";
        List<String> calls = new ArrayList<>();
        boolean[] openSettings = {false};
        PermissionCallback callback = new PermissionCallback() {
            @Override public void onPermissionsGranted() { calls.add("granted"); }
            @Override public boolean onPermissionDisabled(String p) { calls.add("disabled"); return openSettings[0]; }
            @Override public boolean onPermissionPreviouslyDenied(String p) { calls.add("denied"); return false; }
        };

        // On the first ask there is no grant and no rationale, so a request is made and no
        // callback runs.
        assertEquals(Arrays.asList(request), ask(storage, callback)); // first ask
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        // With the rationale flag set, onPermissionPreviouslyDenied runs. Its false answer means
        // no request is started.
        assertEquals(Arrays.asList(), ask(storage, callback));
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage, false);
        // With the rationale cleared after an earlier ask, the permission counts as disabled. A
        // false answer from onPermissionDisabled starts nothing.
        assertEquals(Arrays.asList(), ask(storage, callback));
        openSettings[0] = true;
        assertEquals(Arrays.asList(Settings.ACTION_APPLICATION_DETAILS_SETTINGS), ask(storage, callback)); // no request: denied at once
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Once the permission is granted, only onPermissionsGranted runs, and nothing is started.
        // Five asks produce four callbacks, because the first ask has none.
        assertEquals(Arrays.asList(), ask(storage, callback));
        assertEquals(Arrays.asList("denied", "disabled", "disabled", "granted"), calls);
    }

    @Test
    public void moreGamesIsSkippedOnFirstLaunchThenShowsTheCachedPageUntilToGame() throws Exception {
        activity = Shell.launch(); // launch count 0
        // On the first launch the more-games panel stays hidden, and the shell marks it as shown
        // so the game goes on.
        assertEquals(View.GONE, activity.findViewById(R.id.moreGamesFrag).getVisibility());
        assertTrue(activity.mView.m_bMoreGamesShown);

        Shell.newProcess();
        File cached = new File(app.getCacheDir(), "www/moregames.html");
        // The page is written to cache/www/moregames.html, the file a later launch reads when the
        // server gives nothing new.
        Files.write(cached.toPath(), "<html>more games</html>".getBytes(StandardCharsets.UTF_8));
        activity = Shell.launch(); // the page server does not answer
        View page = activity.findViewById(R.id.moreGamesFrag);
        assertEquals(View.VISIBLE, page.getVisibility());
        WebView web = activity.findViewById(R.id.web_more);
        assertEquals("<html>more games</html>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        // While the page is up, m_bMoreGamesShown is false. The to_game button hides the page and
        // sets the flag.
        assertFalse(activity.mView.m_bMoreGamesShown);

        activity.findViewById(R.id.to_game).performClick();
        assertEquals(View.GONE, page.getVisibility());
        assertTrue(activity.mView.m_bMoreGamesShown);
    }

    /** The maker's page server, played by a server on this machine that the HTTPS proxy setting leads to. */
    private static MockWebServer pageServer(File dir, String[] page) throws Exception {
        File keys = new File(dir, "server.p12");
        // The JDK's keytool generates an RSA key pair for the test host name into a PKCS12 file.
        // waitFor blocks until that file has been written.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-alias", "server", "-dname", "CN=games.example", "-ext", "SAN=dns:games.example", "-storetype",
                "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret").start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) { store.load(in, "secret".toCharArray()); }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "secret".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store is used as both key store and trust store, so the server's self-signed
        // certificate is trusted. Setting the default socket factory affects every later
        // HttpsURLConnection in the JVM, which is why the caller restores it.
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        MockWebServer server = new MockWebServer();
        // Passing true makes the server act as a tunnelling proxy. It first answers CONNECT in
        // plain text, then switches to TLS.
        server.useHttps(tls.getSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse peek() { // what the tunnel's CONNECT is answered with
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
            @Override public MockResponse dispatch(RecordedRequest request) {
                if (request.getMethod().equals("CONNECT")) return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                // A null page makes the server hold its headers for 6 s. That is longer than the 5
                // s the launch is allowed to take.
                if (page[0] == null) return new MockResponse().setHeadersDelay(6, TimeUnit.SECONDS); // a slow network
                // Only paths starting with /promo get the page; every other path gets 404.
                return request.getPath().startsWith("/promo") ? new MockResponse().setBody(page[0]) : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Pointing https.proxyPort at this server routes the shell's HTTPS requests through it.
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    @Test
    public void moreGamesPageIsRequestedCachedWithItsDateAndReusedWhileUnchanged() throws Exception {
        // The stored start count of 3 is sent as launch_count "3", and it keeps this launch from
        // being skipped as a first launch.
        app.getSharedPreferences(GameActivity.class.getName(), Context.MODE_PRIVATE).edit().putInt("startcount", 3).commit();
        String page = "<html><head><meta name=\"updated_at\" content=\"2026-12-01 10:00:00\"></head>new games</html>";
        SSLSocketFactory systemTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        String[] served = {page};
        try (MockWebServer server = pageServer(app.getCacheDir(), served)) {
            activity = Shell.launch();
            RecordedRequest request;
            // takeRequest blocks until a request arrives. Requests are taken until the /promo one,
            // which skips the tunnel's CONNECT and anything else.
            do request = server.takeRequest(); while (!request.getPath().startsWith("/promo"));
            JSONObject json = new JSONObject(request.getRequestUrl().queryParameter("json"));
            assertEquals("com.quanevo.sl5.free2play", json.getString("app_id"));
            assertEquals("free2play", json.getString("payment_model"));
            assertEquals("3", json.getString("launch_count"));
            // installed_games lists only this app, because no other game is installed here.
            assertEquals("[com.quanevo.sl5.free2play]", json.getString("installed_games"));
            assertTrue(json.getInt("screen_width") > 0 && json.has("screen_height") && json.has("device"));
            assertEquals(page, shadowOf((WebView) activity.findViewById(R.id.web_more)).getLastLoadDataWithBaseURL().data);

            Shell.newProcess();
            served[0] = page.replace("new games", "same date"); // an unchanged date: the cached page is shown
            activity = Shell.launch();
            do request = server.takeRequest(); while (!request.getPath().startsWith("/promo"));
            json = new JSONObject(request.getRequestUrl().queryParameter("json"));
            // The second request carries the updated_at value that was read from the first page's
            // meta tag.
            assertEquals("2026-12-01 10:00:00", json.getString("updated_at"));

            Shell.newProcess();
            served[0] = null; // a slow network: the cached page is shown without waiting for the new one
            long start = System.nanoTime();
            activity = Shell.launch();
            // The launch must finish within 5 s while the server holds its answer for 6 s, which
            // shows the cached page is shown without waiting.
            assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(5));
        } finally {
            // Restores the JVM's default TLS factory and moves the proxy port away from the closed
            // server, so later HTTPS calls no longer reach it.
            HttpsURLConnection.setDefaultSSLSocketFactory(systemTls);
            System.setProperty("https.proxyPort", "9");
        }
        // After all three launches, the cached file and the stored date still hold the first page.
        // The second answer had the same date, and the third never arrived in time.
        assertEquals(page, new String(Files.readAllBytes(new File(app.getCacheDir(), "www/moregames.html").toPath()),
                StandardCharsets.UTF_8));
        assertEquals("2026-12-01 10:00:00", GameActivity.m_SharedPreferences.getString("MoreGamesUpdated_at", ""));
        assertEquals(page, shadowOf((WebView) activity.findViewById(R.id.web_more)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void moreGamesSiteIsCachedWithTheFilesItLinks() throws Exception {
        File root = new File(app.getCacheDir(), "www");
        boolean[] down = {false};
        try (MockWebServer server = new MockWebServer()) {
            server.setDispatcher(new Dispatcher() {
                @Override public MockResponse dispatch(RecordedRequest request) {
                    if (down[0]) return new MockResponse().setResponseCode(500);
                    String path = request.getPath();
                    // The HTML links a stylesheet, an image with a query string, a plain image,
                    // and an image two folders up. The stylesheet links c.png. Any other path is
                    // answered with the path itself as its body, so each saved file shows which
                    // URL it came from.
                    return new MockResponse().setBody(path.endsWith(".html") ? "<link rel=\"stylesheet\" href=\"s.css\">"
                            + "<img src=\"a.png?v=2\"><img src=\"b.png\"><img src=\"../../up.png\">"
                            : path.endsWith(".css") ? "b { background: url('c.png') }" : path);
                }
            });
            String page = server.url("/p/index.html").toString();
            // get() blocks until the task is done, so the files are on disk before the checks run.
            new WebDownloadTask(root.getPath()).execute(page).get();
            // Files are saved under root/p, keeping the query part in the name. c.png is found
            // only through the stylesheet.
            for (String name : new String[]{"a.png?v=2", "b.png", "c.png"}) assertTrue(new File(root, "p/" + name).exists());
            assertFalse(new File(app.getCacheDir(), "up.png").exists()); // kept inside its folder
            assertNotNull(WebsiteDownloader.remoteUrlToLocalUri(server.url("/p/a.png?v=2").toString(), root.getPath()));

            File fresh = new File(root, "p/a.png?v=2"), stale = new File(root, "p/b.png");
            fresh.setLastModified(System.currentTimeMillis() - 86400000L);
            // The files are aged one day and three days. The next refresh gets 500 for every
            // request.
            stale.setLastModified(System.currentTimeMillis() - 3 * 86400000L);
            long age = fresh.lastModified();
            down[0] = true; // a refresh that fails keeps the cached copy
            new WebDownloadTask(root.getPath()).execute(page).get();
            assertEquals(age, fresh.lastModified());
            // The older file still holds the body it was first served, its own path, so a 500
            // answer never overwrites a cached copy.
            assertEquals("/p/b.png", new String(Files.readAllBytes(stale.toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void advertisingIdIsReportedUnlessMissingOrLimited() throws Exception {
        activity = Shell.launch();
        // Calling onPostExecute directly feeds in results without running the background lookup.
        GameActivity.GetGAIDTask task = activity.new GetGAIDTask();
        task.onPostExecute(null);
        // null and "ERROR" are dropped. Only "abc" is sent, as idfa_counter with the google
        // platform.
        task.onPostExecute("ERROR");
        task.onPostExecute("abc");
        String sent = "https://games.example/dev/index.php?idfa_counter=abc&idfa_platform=google";
        // The request is logged from a worker thread, so the test waits until the RequestToServer
        // log shows it.
        await(() -> ShadowLog.getLogsForTag("RequestToServer").stream().anyMatch(l -> l.msg.startsWith(sent)));
        assertTrue(ShadowLog.getLogsForTag("RequestToServer").stream().anyMatch(l -> l.msg.startsWith(sent)));
        assertFalse(ShadowLog.getLogsForTag("RequestToServer").stream()
                .anyMatch(l -> l.msg.contains("counter=ERROR") || l.msg.contains("counter=null")));
    }

    @Test
    public void serverBridgeHandsAnswersAndErrorsToTheEngine() throws Exception {
        File engineLog = File.createTempFile("engine", ".log");
        // The engine callbacks land one per line in the file named by the engine.log property, and
        // the test reads that file back.
        System.setProperty("engine.log", engineLog.getPath());
        try (MockWebServer server = new MockWebServer()) {
            // Three canned answers are queued in order: "pong" for ids 11 and 22, then a 500 for
            // the same ids, then a body for ids 0 and 0.
            server.enqueue(new MockResponse().setBody("pong"));
            server.enqueue(new MockResponse().setResponseCode(500));
            server.enqueue(new MockResponse().setBody("unheard"));
            Shell.launch();
            AndroidServerHelper.getRequest(server.url("/ok").toString(), 11, 22);
            LongSupplier volleyThreads = () -> Thread.getAllStackTraces().keySet().stream()
                    .filter(t -> t instanceof NetworkDispatcher).count();
            // The number of Volley network threads is recorded after the first request. Later
            // requests must not raise it.
            long threads = volleyThreads.getAsLong();
            await(() -> engineLog.length() > 0);
            AndroidServerHelper.getRequest(server.url("/fail").toString(), 11, 22);
            // Waits until the file holds more than the first line, so the error callback has been
            // written.
            await(() -> engineLog.length() > "onRequestComplete 11 pong\n".length());
            AndroidServerHelper.getRequest(server.url("/none").toString(), 0, 0);
            await(() -> server.getRequestCount() == 3);
            // After the third request reaches the server, a short wait plus idle gives any late
            // callback time to appear. There must still be only two lines.
            Thread.sleep(200);
            Shell.idle();

            assertEquals(threads, volleyThreads.getAsLong()); // one request queue serves every request
            List<String> calls = Files.readAllLines(engineLog.toPath());
            assertEquals(2, calls.size());
            assertEquals("onRequestComplete 11 pong", calls.get(0));
            assertTrue(calls.get(1).startsWith("onRequestError 22"));
        } finally {
            System.clearProperty("engine.log");
        }
    }

    @Test
    public void screenshotIsSavedToTheGalleryOrAsksForStorage() throws Exception {
        activity = Shell.launch();
        File shot = new File(activity.getFilesDir(), "shot.jpg");
        byte[] bytes = {1, 2, 3};
        // setImageToGallery writes the given bytes to the path. The write is posted, so the looper
        // is idled before the file is read back.
        JProxy.setImageToGallery(shot.getPath(), bytes, bytes.length);
        Shell.idle();
        assertArrayEquals(bytes, Files.readAllBytes(shot.toPath()));

        // A path inside a folder that does not exist makes the shell ask for
        // WRITE_EXTERNAL_STORAGE instead.
        JProxy.setImageToGallery(new File(activity.getFilesDir(), "no/shot.jpg").getPath(), bytes, bytes.length);
        Shell.idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void exitWritesTheFirstRunFlagAndEndsTheProcess() {
        Shell.launch();
        JProxy.ExitGame();
        // ExitGame stores firstrun as false in activity_pref, then kills its own process.
        assertFalse(app.getSharedPreferences("activity_pref", Context.MODE_PRIVATE).getBoolean("firstrun", true));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
