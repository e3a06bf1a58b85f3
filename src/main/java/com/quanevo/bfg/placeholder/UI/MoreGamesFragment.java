/*
 * Fetches, caches and shows a promotional HTML page before the game runs. onCreate packs screen
 * size in dp, launch count, matching installed packages and the cached page's timestamp into one
 * JSON query parameter. It fetches the page on a background task but waits at most three seconds,
 * then picks between the fresh HTML and a copy in a www folder under the cache directory by
 * comparing updated_at meta tags. onViewCreated loads the chosen HTML into a WebView that stays
 * hidden until it finishes, hands store and social links to outside apps, and wires a button that
 * returns control to the game. When there is nothing to show, onCreate sets
 * GameActivity.m_bIsMoregamesShown instead.
 */
package com.quanevo.bfg.placeholder.UI;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.utils.WebDownloadTask;
import com.quanevo.cc5.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class MoreGamesFragment extends Fragment
{
    final String TAG = "MoreGames";
    String _localWwwDir;

    private DisplayMetrics metrics;
    /**
     * HTML picked in onCreate and loaded by onViewCreated; stays null when neither the fetch nor
     * the cache produced a page.
     */
    private String finalPage;
    /**
     * Both the stored and the served updated_at must match this pattern; a mismatch throws while
     * parsing, which the outer catch in onCreate handles.
     */
    final DateTimeFormatter dateTimeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public MoreGamesFragment()
    {
        super(R.layout.more_games_fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // metrics must be filled before the map below is built, because isTablet and
            // isTabletWide read it.
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            // Converts pixels to dp, e.g. 1920x1080 px at density 3.0 gives 640x360 dp.
            final float scale = getResources().getDisplayMetrics().density;
            final int dpHeight = (int) (metrics.heightPixels / scale);
            final int dpWidth  = (int) (metrics.widthPixels  / scale);

            final String cachedUpdated_at = GameActivity.m_SharedPreferences.getString("MoreGamesUpdated_at", "");
            final String cachedPagePath   = getLocalWwwDir() + "/moregames.html";
            final int nStartCount         = GameActivity.m_SharedPreferences.getInt("startcount",0);

            // updated_at is sent only when both the stored timestamp and the cache file exist, so
            // a missing file makes the server send a full page. The payment_model test compares
            // two literals and so always yields free2play.
            Map<String, String> jsonData = new HashMap<String, String>() {{
                put("updated_at", cachedUpdated_at.isEmpty() ||
                                  !(new File(cachedPagePath).exists()) ? "" : cachedUpdated_at);
                put("app_id", "com.quanevo.sl5.free2play");
                put("screen_width", String.valueOf(dpWidth));
                put("screen_height", String.valueOf(dpHeight));
                put("payment_model", "GOOGLE_FREE2PLAY".contains("FREE2PLAY") ? "free2play" : "freemium");
                put("platform", "android");
                // Sent as the list's toString form, e.g. "[a, b]".
                put("installed_games", String.valueOf(getInstalledGames()));
                put("launch_count", String.valueOf(nStartCount));
                // Together the two checks mean tablet for any width/height ratio below 1.74 other
                // than exactly 1.34: 2048x1536 (1.33) is tablet, 1920x1080 (1.78) is mobile.
                put("device", isTablet() || isTabletWide() ? "tablet" : "mobile");
            }};

            String moreGamesUrl = getResources().getString(R.string.moregames_url);
            // The whole JSON object travels URL-encoded as the single json parameter.
            moreGamesUrl += "?json=" + URLEncoder.encode(new JSONObject(jsonData).toString(), "UTF-8");

            // The thread pool executor keeps this request from queuing behind other AsyncTasks on
            // the default serial executor.
            AsyncTask<String, Void, String> task = new GetRequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, moreGamesUrl);
            // The activity waits on its UI thread, so only briefly: a page that comes later counts as no answer
            String result = null;
            try
            {
                // A null result means doInBackground failed; interruption or execution errors fall
                // through to the outer catch.
                result = task.get(3, TimeUnit.SECONDS);
            }
            catch (TimeoutException e)
            {
                // Interrupts the request; result stays null, so the cache fallback below applies.
                task.cancel(true);
            }
            if (result != null)
            {
                Document doc = Jsoup.parse(result);
                Elements metaTags = doc.getElementsByTag("meta");
                String newUpdated_At = getContentByAttrName(metaTags, "updated_at");
                // True whenever either timestamp is missing, so the fresh page wins; otherwise
                // true only if the server time is strictly later. Cached 10:00:00 and served
                // 10:00:00 gives false, so the cached file is reused.
                boolean isDateChanged = !newUpdated_At.isEmpty() && !cachedUpdated_at.isEmpty()
                        ? LocalDateTime.parse(cachedUpdated_at, dateTimeFormat)
                                       .isBefore(LocalDateTime.parse(newUpdated_At, dateTimeFormat))
                        : true;

                // A body of exactly "false" or an unchanged timestamp reuses the cached file, but
                // only if that file exists.
                if ((result.equals("false") || !isDateChanged) && new File(cachedPagePath).exists())
                {
                    finalPage = FileUtils.readFileToString(new File(cachedPagePath), "UTF-8");
                } else
                {
                    // Overwrites the cached page and stores its timestamp; an empty newUpdated_At
                    // makes the next request send an empty updated_at.
                    PrintWriter out = new PrintWriter(cachedPagePath, "UTF-8");
                    out.write(result);
                    out.close();
                    GameActivity.m_SharedPreferences.edit().putString("MoreGamesUpdated_at", newUpdated_At).apply();
                    finalPage = result;
                }
            }

            // A failed or timed-out request falls back to the cached page when there is one.
            if (result == null && new File(cachedPagePath).exists())
            {
                finalPage = FileUtils.readFileToString(new File(cachedPagePath), "UTF-8");
            }

            // Nothing is displayed before the first counted launch or when no page was obtained;
            // the shared flag is set instead.
            if (nStartCount < 1 || finalPage == null)
            {
                GameActivity.m_bIsMoregamesShown = true;
                return;
            }
        }
        catch (Exception e)
        {
            // Any failure, including an unparsable timestamp, ends the same way as having no page.
            Log.e("App", "Exception: " + Log.getStackTraceString(e));
            GameActivity.m_bIsMoregamesShown = true;
            return;
        }
    }

    /**
     * Reads the whole response body line by line and joins the lines without separators, so
     * newlines are dropped. Any exception, including the IOException HttpURLConnection throws from
     * getInputStream on an error status, yields null, which onCreate treats like a timeout.
     */
    class GetRequest extends AsyncTask<String, Void, String>
    {
        private Exception exception;

        @Override
        protected String doInBackground(String... urls)
        {
            try
            {
                StringBuilder content = new StringBuilder();
                String inputLine;

                URL url = new URL(urls[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");

                try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream())))
                {
                    while ((inputLine = in.readLine()) != null)
                    {
                        content.append(inputLine);
                    }
                }
                return content.toString();
            }
            catch (Exception e)
            {
                exception = e;
            }
            return null;
        }

    }

    /**
     * Returns the content of the first meta tag whose name equals attr exactly, or "" when none
     * matches, which onCreate counts as a changed page.
     */
    private String getContentByAttrName(Elements metaTags, String attr)
    {
        for (Element tag : metaTags)
        {
            String name = tag.attr("name");
            String content = tag.attr("content");
            if (name.equals(attr)) return content;
        }
        Log.d(TAG, "context for " + attr + " not found!");
        return "";
    }

    private void cacheAllAndProceedToGame(String url, String path)
    {
        performCachingLoad(url, path);
        proceedToGame();
    }

    private static void performCachingLoad(String url, String path)
    {
        new WebDownloadTask(path).execute(url);
    }

    /**
     * Hands control back to the game activity's start-up path.
     */
    private void proceedToGame()
    {
        GameActivity.getGameActivity().runGameAfterMoreGamesIsShown();
    }

    /**
     * Deletes the whole app cache directory, including the cached page; failures are only printed.
     */
    public static void deleteCache(Context context)
    {
        try
        {
            deleteDir(context.getCacheDir());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first and stops at the first child that cannot be removed, returning false and
     * leaving the rest in place; a null or nonexistent path also returns false.
     */
    public static boolean deleteDir(File dir)
    {
        if (dir != null && dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) return false;
            }
            return dir.delete();
        }
        else if (dir != null && dir.isFile())
        {
            return dir.delete();
        }
        else
        {
            return false;
        }
    }

    private static String getFinalLink(String url)
    {
        if (url == null || url.isEmpty())
        {
            if ("GOOGLE_PLAY".equals("GOOGLE_PLAY"))
            {
                return "https://games.example/promo-android-free/index.html";
            }
            else
            {
                return "https://games.example/promo-amazon-free/index.html";
            }
        }
        if (!url.endsWith("index.html"))
        {
            try
            {
                URI uri = new URI(url +"/index.html");
                url = uri.normalize().toString();
            }
            catch (URISyntaxException e)
            {
                // A URL that cannot be parsed gets the default page.
                return "https://games.example/promo-android-free/index.html";
            }
        }
        return url
                .replaceFirst("^http:", "https:")
                .replaceFirst("//www\\.", "//");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        WebView webViewMore = view.findViewById(R.id.web_more);
        // Kept hidden until onPageFinished, so a half-rendered page is never seen.
        webViewMore.setVisibility(View.INVISIBLE);

        if (webViewMore != null)
        {
            WebSettings webSettings = webViewMore.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
            // Prefers cached resources, even stale ones, over the network.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webViewMore.setVerticalScrollBarEnabled(false);

            webViewMore.setWebViewClient(new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // A URL containing any of these substrings is passed to an outside app through
                    // ACTION_VIEW and is not loaded here; every other URL loads in place.
                    String[] links = {
                            "market://", "play.google.com/store", "instagram.com", "facebook.com"
                    };

                    if (url != null)
                        for (int i = 0; i < links.length; i++)
                            if (url.contains(links[i]))
                            {
                                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                return true;
                            }
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);
                    view.setVisibility(View.VISIBLE);
                }
            });
            // The page comes from a string; with a null base URL the WebView uses about:blank as
            // the base.
            webViewMore.loadDataWithBaseURL(null, finalPage, "text/html", "utf-8", null);
        }

        ImageView to_game = view.findViewById(R.id.to_game);
        if (to_game != null)
        {
            to_game.setOnClickListener(v ->
            {
                proceedToGame();
            });
        }

        // The debug button is hidden; if shown, it clears the cache-ready flag, deletes the cache
        // directory and ends the process.
        Button btnDebugClearCache = view.findViewById(R.id.debugClearCache);
        if (btnDebugClearCache != null)
        {
            btnDebugClearCache.setVisibility(View.GONE);
            btnDebugClearCache.setOnClickListener(v ->
            {
                GameActivity.getGameActivity().setIsMoreGamesCacheReady(false);
                deleteCache(GameActivity.getGameActivity());
                System.exit(0);
            });
        }
    }

    /**
     * Creates a www folder under the activity's cache directory (mkdirs leaves an existing one
     * alone), so it needs an attached activity.
     */
    String getLocalWwwDir()
    {
        String localWwwDir = _localWwwDir;
        if (localWwwDir == null)
        {
            final File dir = new File(getActivity().getCacheDir(), "www");
            dir.mkdirs();

            localWwwDir = dir.toString();
        }

        return localWwwDir;
    }

    /**
     * Keeps every installed package whose name contains the substring, wherever it occurs.
     */
    public List<String> getInstalledGames()
    {
        final List<ApplicationInfo> packages = getActivity().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        List<String> gameList = new ArrayList<>();
        for (ApplicationInfo packageInfo : packages)
        {
            if (packageInfo.packageName.contains("com.quanevo"))
            {
                gameList.add(packageInfo.packageName);
            }
        }
        return gameList;
    }

    /**
     * Width over height below 1.34 counts as tablet, e.g. 2048x1536 gives 1.33; any portrait size,
     * with a ratio under 1, also counts.
     */
    public boolean isTablet()
    {
        final float width = metrics.widthPixels;
        final float height = metrics.heightPixels;
        final float ratio = width / height;

        final float MIN_TABLET_RATIO = 1.34F;
        return ratio < MIN_TABLET_RATIO;
    }

    /**
     * Both bounds are strict: 2560x1600 (1.6) qualifies, 1920x1080 (1.78) and exactly 1.34 do not.
     */
    public boolean isTabletWide()
    {
        final float width = metrics.widthPixels;
        final float height = metrics.heightPixels;
        final float ratio = width / height;

        final float MIN_TABLET_RATIO = 1.34F;
        final float MAX_TABLET_RATIO = 1.74F;
        return ratio > MIN_TABLET_RATIO && ratio < MAX_TABLET_RATIO;
    }

    /**
     * Web URLs load in place except Play store pages, which go to a browser; phone, message and
     * mail schemes go to ACTION_VIEW; intent: URIs are resolved as below. Returning true stops the
     * WebView from loading the URL itself.
     */
    private boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        if (url.startsWith("http"))
        {
            if (url.startsWith("https://play.google.com"))
            {
                view.stopLoading();
                startBrowser(url);
                return true;
            }
            return false;

        }
        if (url.startsWith("tel:")
                || url.startsWith("sms:") || url.startsWith("smsto:")
                || url.startsWith("mailto:")
                || url.startsWith("mms:") || url.startsWith("mmsto:"))
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
        else if (url.startsWith("intent:"))
        {
            view.stopLoading();
            // Create Intent from URI
            Intent intent = null;
            try
            {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);

                // Clearing component and selector means the parsed URI can only be resolved
                // implicitly, as a browsable activity.
                intent.setComponent(null);
                intent.setSelector(null);

                // Try to run the intent
                PackageManager packageManager = getActivity().getPackageManager();
                ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (info != null)
                {
                    // Application found
                    startActivity(intent);
                }
                else
                {
                    // No handler found; open the fallback URL in a browser
                    startBrowser(intent.getStringExtra("browser_fallback_url"));
                }
            }
            catch (URISyntaxException e)
            {
            }

            // Returns true even when parsing fails, so an intent: URL is never loaded by the
            // WebView.
            return true;
        }

        return false;
    }

    /**
     * Opens the URL through any browsable activity, with no explicit component or selector.
     */
    private void startBrowser(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);

        intent.setComponent(null);
        intent.setSelector(null);
        startActivity(intent);
    }
}
