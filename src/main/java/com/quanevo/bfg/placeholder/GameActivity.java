/*
 * Hosts the game's activity: it builds the game view and forwards lifecycle, key, permission and
 * activity-result callbacks to the view and to an observable, to which the billing, video ads and
 * notification scheduler objects are added as observers. Start-up begins in onCreate and continues
 * in the A/B test callback, which builds the main game (billing, consent request, unlock state,
 * start counter) and then picks how expansion resources are fetched. onObbResourceReady ends
 * start-up by showing the view and clearing the failed-start marker. Purchases, unlock state and
 * counters live in the activity's private preferences, and results reach native code as numbered
 * messages pushed through GameNativeMsgProcessor. Consent comes from the User Messaging Platform,
 * the Mobile Ads SDK is initialised at most once, and a background task sends an advertising
 * identifier to a server.
 */
package com.quanevo.bfg.placeholder;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentContainerView;

import com.quanevo.abtests.abtestsClass;
import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.analytics.AppAnalytics.Events.FailedStartEvent;
import com.quanevo.analytics.AppAnalytics.Events.FirstStartDeviceInfoEvent;
import com.quanevo.analytics.AppAnalytics.Events.FirstStartEvent;
import com.quanevo.analytics.AppAnalytics.Events.gdpr.GDPRWindowEvent;
import com.quanevo.bfg.placeholder.PlayAssetDelivery.PlayAssetDeliveryService;
import com.quanevo.bfg.placeholder.PlayAssetDelivery.PlayAssetDeliveryUI;
import com.quanevo.bfg.placeholder.UI.RateDialogFactory;
import com.quanevo.bfg.placeholder.billing.ActivityObservable;
import com.quanevo.bfg.placeholder.billing.BillingService;
import com.quanevo.bfg.placeholder.billing.StoreItem;
import com.quanevo.bfg.placeholder.downloader.GooglePlayObbDownloaderClient;
import com.quanevo.bfg.placeholder.notifications.NotificationsScheduler;
import com.quanevo.bfg.placeholder.server.RequestToServer;
import com.quanevo.bfg.placeholder.support.ZohoDesk.ZohoDeskManager;
import com.quanevo.bfg.placeholder.videoAds.VideoAdsManager;
import com.quanevo.cc5.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Basic game activity.
 */


public class GameActivity extends FragmentActivity
{
    /**
     * Set in onCreate and returned by getGameActivity. It is null before the first onCreate, and
     * after a recreation it points at the newest instance.
     */
    protected static GameActivity gameActivity;

    /**
     * Created only in createMainGame, so rateDialog must not run before the A/B test callback has
     * fired.
     */
    private RateDialogFactory m_RateDialogFactory;

    protected ViewGroup mLayout;

    // Command handler (messages are ignored).
    Handler commandHandler = new GameActivity.CommandHandler();

    // Class used for communication from Activity to View
    public GameView mView;

    // Various state variables.
    public boolean m_bIsUnlocked = false;

    // Shared preferences (to save game state, global to game!)
    public static SharedPreferences m_SharedPreferences;
    /**
     * Set by runGameAfterMoreGamesIsShown and read by onObbResourceReady to choose between showing
     * the more-games fragment and telling the view it was already shown. Being static, it survives
     * activity recreation within the same process.
     */
    public static boolean m_bIsMoregamesShown = false;
    /**
     * Separate "activity_pref" file, used here only for the first-run flag that ExiGame clears.
     */
    protected SharedPreferences prefs = null;
    public static final String m_RateCount = "rate_count";
    /**
     * Incremented by nativeCheckPurchase once for each SKU in a query whose result is 0.
     */
    public static final String m_PurchaseCount = "purchase_count";
    /**
     * Failed-start marker: written as 1 in onCreate and as 0 in onObbResourceReady.
     */
    public static final String m_StartFailed = "starfailed";
    /**
     * Boolean key in prefs, not in m_SharedPreferences; it reads true until ExiGame writes false.
     */
    private static final String m_FirstRunID = "firstrun";
    public final String TAG = this.getClass().getSimpleName();

    // Service for IAB
    protected BillingService m_BillingService;
    /**
     * Created in onCreate so the lifecycle overrides can call it early, but its own onCreate is
     * only called in createMainGame after the observers have been added.
     */
    protected ActivityObservable m_Observable;

    //Handle Java-To-Native messages for IAB
    public GameNativeMsgProcessor m_GameNativeMsgProcessor;
    /**
     * Null until createMainGame runs, so getVideoAdsManager returns null before the A/B tests
     * finish.
     */
    protected VideoAdsManager m_VideoAdsManager;

    // For permissions
    public Permission mPermissions;

    // For obb downloading
    protected GooglePlayObbDownloaderClient mObbDownloader;

    /**
     * Only created when the obb provider type is Play Asset Delivery; otherwise
     * getPlayAssetDeliveryService returns null.
     */
    protected PlayAssetDeliveryService mPlayAssetDeliveryService;
    public static final String m_MoreGamesUpdated_at = "MoreGamesUpdated_at";
    /**
     * Written only by setIsMoreGamesCacheReady, and only when the stored value actually changes.
     */
    public static final String m_IsMoreGamesCacheReady = "IsMoreGamesCacheReady";
    /**
     * Keeps the bundle passed to onCreate, which is null on a fresh start.
     */
    public Bundle m_SaveBundle;

    /**
     * Obtained in RequestConsent. showConsentFormIfAvailable dereferences it, so that method
     * depends on createMainGame having run.
     */
    private ConsentInformation consentInformation;
    /**
     * Assigned only by loadConsentForm's success callback. It stays null when consent is not
     * required or the form fails to load.
     */
    private ConsentForm consentForm;
    /**
     * This is assigned when the consent information is updated and in the consent form callback.
     */
    private int consentStatus = ConsentInformation.ConsentStatus.UNKNOWN;
    /**
     * Lets initializeMobileAdsSdk run its body once, even though both the form-dismissal callback
     * and showConsentFormIfAvailable call it.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Launch counter incremented in createMainGame. A value of exactly 1 triggers the first-start
     * events.
     */
    public static final String m_StartCountID = "startcount";
    private FragmentContainerView m_moreGamesFrag;
    private RelativeLayout progressBarLayout;

    // Global accessor
    public static GameActivity getGameActivity()
    {
        return gameActivity;
    }

    // Ignores all messages
    protected static class CommandHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
        }
    }

    /*
     *
     * Called once on Activity being created. Performs game initialisation
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d("GameActivity", "onCreate");

        m_SaveBundle = savedInstanceState;

        // First we set up shared preferences (global to the whole game) for storing information
        prefs = getSharedPreferences("activity_pref", MODE_PRIVATE);
        // getPreferences returns the activity's own private file, which is distinct from
        // "activity_pref". Both are assigned before super.onCreate, so they are ready for anything
        // that runs during it.
        m_SharedPreferences = getPreferences(MODE_PRIVATE);

        // System-specific boilerplate
        super.onCreate(savedInstanceState);

        // Assigned before FailedStartEvent below, which is built from getGameActivity().
        gameActivity = this;

        // Setup game view
        setContentView(R.layout.main_activity);

        progressBarLayout = findViewById(R.id.progressBar);
        // Stays visible until the A/B test callback hides it, covering the time before the game
        // exists.
        showProgressBar();
        m_moreGamesFrag = findViewById(R.id.moreGamesFrag);

        mView = findViewById(R.id.glSurfaceView);

        // A non-zero value left by an earlier launch is reported as a failed start. The marker is
        // then set to 1 again before any further initialisation and cleared once the game's
        // resources are ready, so only a launch that stops partway leaves it set for the next one.
        int failedCount = m_SharedPreferences.getInt(m_StartFailed, 0);
        if (failedCount > 0)
        {
            new FailedStartEvent(getGameActivity()).sendEvent();
        }
        SharedPreferences.Editor edit = m_SharedPreferences.edit();
        edit.putInt(m_StartFailed, 1);
        // Example: launch 1 stops after this write, leaving 1 stored; launch 2 reads 1 and sends
        // FailedStartEvent; a launch that reaches onObbResourceReady writes 0, so the next launch
        // sends nothing.
        edit.apply();

        // Lifecycle observable and native message processor
        m_Observable = new ActivityObservable(this);
        m_GameNativeMsgProcessor = new GameNativeMsgProcessor();

        // Handle permissions
        mPermissions = new Permission(this);
        // Hand the message processor to the view
        mView.SetGameNativeMsgProcessor(m_GameNativeMsgProcessor);

        // Root layout
        mLayout = findViewById(R.id.mLayout);

        // Runs the advertising-id lookup on the shared thread pool so it does not queue behind
        // other AsyncTasks. Its onPostExecute runs on the main thread.
        new GetGAIDTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The rest of set-up waits for this callback. Until it fires, the billing service, ads
        // manager and rate dialog factory are null, and the game view has not been told that
        // resources can load.
        abtestsClass.staticFields.initClass(this, () -> {
            // Runs once the A/B tests are initialised
            createMainGame();
            // Called directly, with no permission request beforehand, so resource loading starts
            // as soon as the main game exists.
            permissionIsGranted();
            hideProgressBar();
            return null;
        });
    }


    /**
     * Builds the services that depend on the A/B tests and registers the billing service, video
     * ads manager and notification scheduler as observers. It then calls m_Observable.onCreate, so
     * every observer receives the creation event only after all three are registered.
     */
    void createMainGame()
    {
        m_RateDialogFactory = new RateDialogFactory();
        RequestConsent();

        // And accept store purchase events
        m_BillingService = new BillingService(this);

        m_Observable.addObserver(m_BillingService);
        //VideoAds
        m_VideoAdsManager = new VideoAdsManager();
        m_Observable.addObserver(m_VideoAdsManager);

        // Add notification scheduler
        m_Observable.addObserver(new NotificationsScheduler());

        // Pass on lifecycle events to the IAB library so that purchase flows work
        m_Observable.onCreate();
        // Must follow the creation of m_GameNativeMsgProcessor in onCreate, because an unlocked
        // state is reported to native code as message 1000.
        loadUnlockState(); //Check if the game is unlocked and send this state to view

        int startCount = m_SharedPreferences.getInt(m_StartCountID, 0);
        startCount++;
        SharedPreferences.Editor edit = m_SharedPreferences.edit();
        edit.putInt(m_StartCountID, startCount);
        edit.apply();

        // Example: an empty store gives 0, incremented to 1, so both first-start events are sent
        // and 1 is saved; the next launch reads 1, gets 2, and sends nothing. Clearing app data
        // resets the counter.
        if (startCount == 1) {
            new FirstStartEvent(getGameActivity(), getAppVersionCode(), getAppVersionName()).sendEvent();
            new FirstStartDeviceInfoEvent(getGameActivity()).sendEvent();
        }
    }

    //What to do on Activity destruction
    @Override
    protected void onDestroy()
    {
        // The framework's teardown runs first; the observers and analytics are shut down
        // afterwards.
        super.onDestroy();

        // Tell service we are closing down
        m_Observable.onDestroy();
        AnalyticsWrapper.shutdown(this);
    }

    /*
     *
     * Callback support
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Broadcast message to permissions to handle
        mPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private static final int REQUEST_READ_WRITE = 200;
    private static final String LOG_TAG = "GameActivity";
    private static final int PERMISSION_REQUEST_CODE = 1;

    // Called when window focus changes
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // The game view is told about focus changes after the framework has handled them.
        mView.onFocusChanged(hasFocus);
    }

    /**
     * Chooses the resource source by ObbProvider type. GOOGLE creates and starts the obb
     * downloader client, Play Asset Delivery creates the service and asks it to update its asset
     * state, and any other type goes straight to onObbResourceReady. In the first two branches
     * this method does not call onObbResourceReady itself.
     */
    public void permissionIsGranted() //here OBB starts to download
    {
        // Continue onView-setup (deferred until we had permissions).
        mView.onViewPermissionReady();

        Log.v(LOG_TAG, "ObbProvider type: " + ObbProvider.getObbProviderTypeString());
     if (ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE) {
         // mObbDownloader stays null for the other provider types, which the null checks in
         // onStart, onResume and onStop rely on.
         mObbDownloader = new GooglePlayObbDownloaderClient();
         mObbDownloader.onCreate();
     } else if (ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE_PLAY_ASSET_DELIVERY) {
         mPlayAssetDeliveryService = new PlayAssetDeliveryService(this);
         mPlayAssetDeliveryService.updateAssetState();
     } else {
         onObbResourceReady();
     }

    }

    /**
     * Final start-up step. It shows the view, shows the more-games fragment only while the static
     * flag is false (otherwise it tells the view the page was already seen), then clears the
     * failed-start marker. A launch therefore counts as successful only once resources are ready.
     */
    public void onObbResourceReady() {
        //When we are sure that resourcers is ready we can show view with game
        mView.setVisibility(View.VISIBLE);
        if(m_bIsMoregamesShown==false){
            m_moreGamesFrag.setVisibility(View.VISIBLE);
        }
        else{
            mView.setMoreGamesShownFlag();
        }

        // Continue onView-setup (deferred until we had permissions).
        mView.onObbResourceReady();
        // apply queues the write, so the cleared marker may not yet be on disk if the process dies
        // immediately afterwards.
        m_SharedPreferences.edit().putInt(m_StartFailed, 0).apply();
    }
    /*
     *
     * Callbacks from In-App Billing events
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Relayed to the observers after the framework call; purchase flows started by the billing
        // observer depend on receiving these results.
        m_Observable.onActivityResult(requestCode, resultCode, data);
        ObbProvider.getObbProviderType().equals(ObbProvider.ObbProviderType.GOOGLE);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Forwarded so that observers can react to intents delivered to the already running
        // activity.
        m_Observable.onNewIntent(intent);
    }

    /*
     *
     * On pause/resume/stop/start of the application.
     * Propagate events down to lower levels of the app
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        // The game view is paused before the observers and analytics.
        mView.onPause();
        m_Observable.onPause();
        AnalyticsWrapper.onPause(this);
    }

    @Override
    protected void onResume()
    {
        // The downloader is null until permissionIsGranted has run with the GOOGLE provider, so
        // early resumes skip it. When present, it is notified before super.onResume.
        if (null != mObbDownloader) {
            mObbDownloader.onResume();
        }
        super.onResume();
        // Resume order is framework, then view, then observers, then analytics, which is the
        // reverse of onPause.
        mView.onResume();
        m_Observable.onResume();
        AnalyticsWrapper.onResume(this);
    }

    @Override
    protected void onStart()
    {
        if (null != mObbDownloader) {
            mObbDownloader.onStart();
        }
        super.onStart();
        m_Observable.onStart();
    }

    @Override
    protected void onStop()
    {
        if (null != mObbDownloader) {
            mObbDownloader.onStop();
        }
        super.onStop();
        m_Observable.onStop();
    }

    /**
     * Menu presses are consumed and never reach game input. Other keys go to the game's input
     * processor and still fall through to the default handling, so Back still reaches
     * onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Menu key is swallowed
        if (keyCode == KeyEvent.KEYCODE_MENU) return true;

        mView.m_GameInputProcessor.onKeyDown(keyCode, event);

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Menu key is swallowed
        if (keyCode == KeyEvent.KEYCODE_MENU) return true;

        mView.m_GameInputProcessor.onKeyUp(keyCode, event);

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Nothing is shown here; native code receives message 1001 and handles the quit itself.
     */
    private void openQuitDialog()
    {
        m_GameNativeMsgProcessor.pushMessage(1001); // quit game
    }

    /**
     * Formatting with "%s" returns the URL unchanged, and turns null into "null". NO_HISTORY keeps
     * the opened viewer out of the back stack, and CLEAR_WHEN_TASK_RESET drops it when the task is
     * reset from the launcher.
     */
    private Intent openIntentForUrl(String url)
    {
        String urlString = String.format("%s", url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        return intent;
    }

    public boolean isAppRated()
    {
        return true;
    }

    /**
     * Opens the page for the given ad type and returns the same URL to the caller. Banner and
     * GameEndRegistered share one page. Any other type opens nothing and returns an empty string.
     */
    public String acceptAdsOffer(int adsType)
    {
        switch (adsType) {

        case JProxy.AdsType.Trailer:
            showPage( "https://app.adjust.com/TRACKER_TOKEN?campaign=test&creative=trailer");
            return "https://app.adjust.com/TRACKER_TOKEN?campaign=test&creative=trailer";
        case JProxy.AdsType.Banner:
        case JProxy.AdsType.GameEndRegistered:
            showPage( "https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
            return "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
        }
        return "";
    }

    public void showPage(String url)
    {
        // Goes through the logging wrapper, which ignores a null intent.
        safedk_GameActivity_startActivity(this, openIntentForUrl(url));
    }

    public String getGameName() {
        return "Hidden - Legends 5";
    }

    /**
     * The version name and the code below are fixed strings, and both are sent with
     * FirstStartEvent.
     */
    public String getAppVersionName() {return "1.0.36";}

    public String getAppVersionCode() {
        return String.valueOf(36);
    }

    public ViewGroup getLayout() {
        return mLayout;
    }

    public void showMoreGames() {
    }

    /**
     * Builds an rfc822 send intent addressed to the single given recipient with an empty subject
     * and body, and wraps it in a chooser so the user picks the mail app.
     */
    public void sendMail(String mailAdress)
    {
        Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
        mailIntent.setType("message/rfc822");
        String[] recipients = {mailAdress};
        mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
        mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

        safedk_GameActivity_startActivity(this, Intent.createChooser(mailIntent, "Send mail..."));
    }

    public void showZohodesk()
    {
        // Registration or login is delegated to the support manager singleton, passing the static
        // activity reference.
        ZohoDeskManager.getInstance().registerOrLogin(getGameActivity());
    }

    public void PlayAssetDelivelyUI()
    {
        safedk_GameActivity_startActivity(this, new Intent(this, PlayAssetDeliveryUI.class));
    }

    /**
     * A counter greater than 0 under "<package>.unlock" means unlocked. Example: saveUnlockState
     * after one purchase stores 1, so the next launch pushes 1000 and sets m_bIsUnlocked. A stored
     * 0 leaves the flag unchanged.
     */
    public void loadUnlockState()
    {
        {
            String actual_skuName = getPackageName() + ".unlock";
            int count = m_SharedPreferences.getInt(actual_skuName, 0);
            if (count > 0)
            {
                m_GameNativeMsgProcessor.pushMessage(1000); // game unlocked
                m_bIsUnlocked = true;
            }
        }
    }

    public BillingService getBillingService()
    {
        return m_BillingService;
    }

    public PlayAssetDeliveryService getPlayAssetDeliveryService() {
        return mPlayAssetDeliveryService;
    }

    public VideoAdsManager getVideoAdsManager(){
        return m_VideoAdsManager;
    }

    public void unlockGame(final String sku)
    {
        // Starts the purchase flow for the given SKU with an empty second argument.
        m_BillingService.purchase(sku, "");
    }

    /**
     * Writes 0 to the stored counters of the unlock, deluxe and dop SKUs, asks billing to consume
     * each one, then clears the in-memory flag. The preference write is queued with apply before
     * any consume request is issued.
     */
    public void deUnlockGame()
    {
        String[] SKUS = {
                getPackageName() + ".unlock",
                getPackageName() + ".deluxe",
                getPackageName() + ".dop"
        };
        SharedPreferences.Editor edit = m_SharedPreferences.edit();
        //destroying all purchases
        for (int i = 0; i < SKUS.length; i++)
        {
            edit.putInt(SKUS[i], 0);
        }
        edit.apply();

        for (int i = 0; i < SKUS.length; i++)
        {
            String sku = SKUS[i];
            m_BillingService.consume(sku);
        }
        m_bIsUnlocked = false;

    }

    /**
     * Adds 1 to the stored unlock counter. commit blocks until the value is on disk, unlike the
     * apply calls elsewhere, so the unlock is saved before the method returns.
     */
    public void saveUnlockState()
    {
        String actual_skuName = getPackageName() + ".unlock";
        int count = m_SharedPreferences.getInt(actual_skuName, 0) + 1;

        SharedPreferences.Editor edit = m_SharedPreferences.edit();
        edit.putInt(actual_skuName, count);
        edit.commit(); //waiting until data will be stored on disk

        m_bIsUnlocked = true;
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. lenght is passed as the Toast
     * duration and is therefore expected to be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public void ShowToast(final String message, final int lenght)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(GameActivity.getGameActivity(), message, lenght).show();
            }
        });
    }

    public boolean isGoogleStore()
    {
        return false;
    }

    /**
     * First tries the in-app store URL for the current store. If no activity can open it,
     * ActivityNotFoundException switches to the web URL resource for the same store.
     */
    public void rateApp()
    {
        try
        {
            // getGooglePlay selects the Google resources; otherwise the resources for the other
            // store are used.
            int resId = StorePlatform.INSTANCE.getGooglePlay() ? R.string.rate_game_inapp_url_google : R.string.rate_game_inapp_url_amazon;
            safedk_GameActivity_startActivity(this, openIntentForUrl(getResources().getString(resId)));

        }
        catch (ActivityNotFoundException anfe)
        {
            int resId = StorePlatform.INSTANCE.getGooglePlay() ? R.string.rate_game_url_google : R.string.rate_game_url_amazon;
            safedk_GameActivity_startActivity(this, openIntentForUrl(getResources().getString(resId)));
        }
    }


    /**
     * Reports purchase query results to native code. A null array pushes 6000 with state 11 and an
     * empty SKU. Otherwise each SKU pushes 6000 with its state, except the unlock SKU: while
     * locked it sets the flag, pushes 1000 and then 6000, increments the stored counter and
     * acknowledges it, and once unlocked it pushes nothing.
     */
    public void nativeCheckPurchase(int sku_queryResult, String[] joinedpurchases_joinedSkus_aggregatedstates)
    {
        {
            if (null == joinedpurchases_joinedSkus_aggregatedstates)
            {
                getGameActivity().m_GameNativeMsgProcessor.pushMessage(6000, String.valueOf(11), "");
                return;
            }
            // SKU that unlocks the game
            String actual_skuName = getPackageName() + ".unlock";

            for (int i = 0; i < joinedpurchases_joinedSkus_aggregatedstates.length; i++)
            {
                // The condition does not depend on i, so a result of 0 with three SKUs raises
                // purchase_count by 3.
                if (sku_queryResult == 0)
                {
                    //Update information on how many purchases were made
                    int count = m_SharedPreferences.getInt(m_PurchaseCount, 0) + 1;
                    SharedPreferences.Editor edit = m_SharedPreferences.edit();
                    edit.putInt(m_PurchaseCount, count);
                    edit.apply();
                }

                String sku = joinedpurchases_joinedSkus_aggregatedstates[i];

                // The state is computed from the query result, so every SKU in one call reports
                // the same state.
                int InAppPurchaseState = GameNativeMsgProcessor.IAPPurchaseState.FromInAppBillingResponceCodeToAPPurchaseState(sku_queryResult);

                try
                {
                    // Example: result 0 with {"pkg.unlock", "pkg.deluxe"} while locked gives 1000,
                    // 6000(unlock), 6000(deluxe), an unlock counter raised by 1 and one
                    // acknowledge; repeating the call pushes only 6000(deluxe).
                    if (sku.equals(actual_skuName))
                    {
                        if (m_bIsUnlocked == false)
                        {
                            m_bIsUnlocked = true;
                            m_GameNativeMsgProcessor.pushMessage(1000);
                            m_GameNativeMsgProcessor.pushMessage(6000, String.valueOf(InAppPurchaseState), sku);
                            int count = m_SharedPreferences.getInt(actual_skuName, 0) + 1;
                            SharedPreferences.Editor edit = m_SharedPreferences.edit();
                            edit.putInt(actual_skuName, count);
                            edit.apply();
                            m_BillingService.acknowledge(sku);
                        }
                    }
                    else
                    {
                        m_GameNativeMsgProcessor.pushMessage(6000, String.valueOf(InAppPurchaseState), sku);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    // Any exception in handling one SKU is reported with the same state 11 and
                    // empty SKU as a null array, and the loop moves on to the next SKU.
                    m_GameNativeMsgProcessor.pushMessage(6000, String.valueOf(11), "");
                }

            }
        }
    }

    /**
     * A stored "never_rate_dialog" greater than 0 suppresses the dialog. Otherwise the factory
     * built in createMainGame starts it.
     */
    public void rateDialog()
    {
        // Don't show the Rate Dialog if it was disabled
        int neverRateDialog = m_SharedPreferences.getInt("never_rate_dialog", 0);
        if (neverRateDialog > 0)
            return;

        m_RateDialogFactory.StartRateDialogActivity();
    }
    /**
     * Marks more-games as seen for the rest of the process, hides the fragment and tells the view;
     * onObbResourceReady consults the same flag.
     */
    public void runGameAfterMoreGamesIsShown(){
        m_bIsMoregamesShown=true;
        m_moreGamesFrag.setVisibility(View.GONE);
        mView.setMoreGamesShownFlag();
    }

    /**
     * Clears the first-run flag with commit so it is on disk before the process is killed;
     * killProcess ends the process at once, without running onDestroy.
     */
    public void ExiGame()
    {
        if (prefs.getBoolean(m_FirstRunID, true))
        {
            prefs.edit().putBoolean(m_FirstRunID, false).commit();
        }

        try
        {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    // Show progress bar (e.g. while the obb pack is loading)
    public void showProgressBar() {
        progressBarLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Called from the A/B test callback once the main game and resource loading have been started.
     */
    public void hideProgressBar() {
        progressBarLayout.setVisibility(View.GONE);
    }

    /**
     * Compares against the stored value, which defaults to false, and only writes when it differs.
     * Example: passing false on a fresh install writes nothing.
     */
    public void setIsMoreGamesCacheReady(boolean isReady) {
        if (isReady != m_SharedPreferences.getBoolean(m_IsMoreGamesCacheReady, false)) {
            SharedPreferences.Editor editor = m_SharedPreferences.edit();
            editor.putBoolean(m_IsMoreGamesCacheReady, isReady);
            editor.apply();
        }
    }

    /**
     * Picks the store's more-games URL. When no app can open it, the exception is swallowed and
     * nothing is shown.
     */
    public void showDominiAppPage() {
        try {
            // Try to show an activity from the store
            String moreUrl = StorePlatform.INSTANCE.getGooglePlay() ? getString(R.string.more_games_app_url_google) : getString(R.string.more_games_app_url_amazon);
            safedk_GameActivity_startActivity(this, openIntentForUrl(moreUrl));
        } catch (ActivityNotFoundException anfe) {
            // No activity for the store on the device: ignore
        }
    }

    /**
     * The framework handles Back first. Native code then receives quit message 1001, and finally
     * the observers are notified.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        openQuitDialog();
        m_Observable.onBackPressed();
    }

    /**
     * Always pushes STORE_ORDER_COMPLETED with the order id. Revenue is reported only for items
     * where isNotForYooKassa returns false, and is always recorded as RUB.
     */
    public void onPurchaseInGameStoreItemComplete(StoreItem item, String orderId, String accessToken){
        m_GameNativeMsgProcessor.pushMessage(6000,
                String.valueOf(GameNativeMsgProcessor.IAPPurchaseState.STORE_ORDER_COMPLETED), orderId);
        boolean isNotForYooKassa = m_BillingService.isNotForYooKassa(item);
        if (isNotForYooKassa) {
            return;
        }
        // Every character except digits and dots is removed. Example: "1 299.00 ₽" becomes
        // "1299.00", parsed as 1299.0. If no digit is left, parseDouble throws
        // NumberFormatException.
        String price = item.getPrice().replaceAll("[^\\d.]", "");
        AnalyticsWrapper.sendCustomRevenue(getGameActivity(), "in_app_yookassa",
                orderId, Double.parseDouble(price), "RUB",
                item.getProductName(), accessToken);
    }

    /**
     * description must be JSON with ProductName, ProductDesc, Price and CurrencySymbol. Invalid
     * JSON or a missing key returns without starting a purchase. The raw description is also
     * passed to billing, whose completion callback leads to onPurchaseInGameStoreItemComplete.
     */
    public void purchaseInGameStoreItem(String productId, String description)
    {
        ////Parse JSON with data
        String productName, productDescription, price, currencySymbol;
        try {
            JSONObject productDescriptionJSON = new JSONObject(description);
            productName = productDescriptionJSON.getString("ProductName");
            productDescription = productDescriptionJSON.getString("ProductDesc");
            price = productDescriptionJSON.getString("Price");
            currencySymbol = productDescriptionJSON.getString("CurrencySymbol");
        } catch (Exception exception){
            // invalid description: the purchase is not started
            return;
        }
        StoreItem item = new StoreItem(
                productId,
                productName,
                productDescription,
                price,
                currencySymbol
        );
        m_BillingService.purchaseInGameStoreItem(item, description,
                (completeOrderId, accessToken) -> {
                    onPurchaseInGameStoreItemComplete(item, completeOrderId, accessToken);
                    return null;
                }
        );
    }

    /**
     * Requests a consent update with default parameters. On success it records the status and,
     * only when the status is REQUIRED, loads the form. On failure it logs the error and sends
     * window_GDPR_error. The form is not shown here; showConsentFormIfAvailable shows it later.
     */
    private void RequestConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);

        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    // The status is also stored in the field so the delayed event in
                    // initializeMobileAdsSdk can read it later.
                    int status = consentStatus = consentInformation.getConsentStatus();
                    Log.d(TAG, "Current GDPR consent status: " + status);
                    switch (status) {
                        case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                            Log.d(TAG, "Consent is not required.");
                            break;
                        case ConsentInformation.ConsentStatus.REQUIRED:
                            Log.d(TAG, "Consent is required but not obtained.");
                            loadConsentForm();
                            break;
                        case ConsentInformation.ConsentStatus.OBTAINED:
                            Log.d(TAG, "Consent already obtained.");
                            break;
                        default:
                            Log.d(TAG, "Unknown consent status.");
                    }
                },
                (requestConsentError) -> {
                    Log.w(TAG, String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                    new GDPRWindowEvent("window_GDPR_error",this).sendEvent();
                });
    }

    /**
     * Shows the loaded form on the UI thread. When the form is dismissed, the status is read
     * again: OBTAINED starts the DMA system with true and sends window_GDPR_EU, NOT_REQUIRED
     * starts it with false, and any other status sends window_GDPR_not_showing. Ads are then
     * initialised if they may be requested.
     */
    public void showConsentFormIfAvailable() {
        if (consentForm != null) {
            runOnUiThread(() ->
                    consentForm.show(
                            this,
                            (formError) -> {//called when dialog will be closed (appear)
                                consentStatus = consentInformation.getConsentStatus();
                                Log.d(TAG, "GDPR status: " + consentStatus);

                                if (consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                                    App.getApp().initDMASystem(true);
                                    new GDPRWindowEvent("window_GDPR_EU",this).sendEvent();
                                } else if(consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED){
                                    App.getApp().initDMASystem(false);
                                }
                                else { //when user didnt see the dialog
                                    new GDPRWindowEvent("window_GDPR_not_showing",this).sendEvent();
                                }

                                if (consentInformation.canRequestAds()) {
                                    initializeMobileAdsSdk();
                                }
                            })
            );
        } else {
            Log.w(TAG, "GDPR form not loaded yet");
            new GDPRWindowEvent("window_GDPR_error",this).sendEvent();
        }

        // Ads can be loaded without consent if not required
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }


    /**
     * getAndSet makes only the first call continue. The SDK is initialised on a new thread with an
     * empty completion listener, and mView.onAnalyticsReady is called immediately without waiting
     * for that initialisation.
     */
    private void initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Initialize the Google Mobile Ads SDK on a background thread.
        new Thread(
                () -> {
                    MobileAds.initialize(this, initializationStatus -> {
                    });
                })
                .start();

        mView.onAnalyticsReady();

        // The events depend on the status ten seconds later: NOT_REQUIRED sends agreed_GDPR,
        // OBTAINED sends agreed_GDPR_EU, and any other status sends nothing.
        Runnable backgroundTask = () -> {
            try {
                // After a 10 second delay, consentStatus is read on the UI thread.
                Thread.sleep(10000);
                // Now go back to the main thread to safely run UI code
                runOnUiThread(() -> {
                    if (consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                        new GDPRWindowEvent("agreed_GDPR", this).sendEvent();
                    } else if (consentStatus == ConsentInformation.ConsentStatus.OBTAINED){
                        new GDPRWindowEvent("agreed_GDPR_EU", this).sendEvent();
                    }
                });

            } catch (InterruptedException e) {
                Log.e(TAG, "Error sending events agreed_GDPR(EU)");
            }
        };

        new Thread(backgroundTask).start();
    }
    /**
     * Stores the loaded form for showConsentFormIfAvailable. If loading fails, consentForm stays
     * null and window_GDPR_error is sent.
     */
    private void loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                (loadedConsentForm) -> {
                    this.consentForm = loadedConsentForm;
                    Log.d(TAG, "GDPR form loaded");
                },
                (loadError) -> {
                    // Handle the error.
                    Log.w(TAG, String.format("%s: %s",
                            loadError.getErrorCode(),
                            loadError.getMessage()));
                    new GDPRWindowEvent("window_GDPR_error",this).sendEvent();
                }
        );
    }



    /**
     * Opens this app's system details page with request code 1; the result comes back through
     * onActivityResult to the observers.
     */
    private void openApplicationSettings(){
        Intent appSettingsIntent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        safedk_GameActivity_startActivityForResult(this,appSettingsIntent, 1);
    }

    // Logs the hash of each signing key
    private void printKeyHash() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.quanevo.mt6", PackageManager.GET_SIGNATURES);

            for (Signature sig: packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(sig.toByteArray());
                Log.d(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up an advertising id in the background, using the branch for the current store. A null
     * result or "ERROR" means nothing is sent; any other string, including "false", is sent to the
     * server along with the store name.
     */
    public class GetGAIDTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... prm) {
            return StorePlatform.INSTANCE.getGooglePlay() ? getForGoogle() : getForAmazon();
        }

        protected String getForAmazon() {
            ContentResolver cr = GameActivity.this.getContentResolver();

            // Any value other than 0, including a missing setting that falls back to 2, makes the
            // method return null.
            final int limitTrackingFlag = 2; // default when the setting is missing, 0 means tracking allowed

            // This check needed only for Amazon devices
            if (Settings.Secure.getInt(cr, "limit_ad_tracking", limitTrackingFlag) != 0)
                return null;

            return Settings.Secure.getString(cr, "advertising_id");
        }

        /**
         * Makes a blocking call to Play services. Limited ad tracking returns "ERROR", and any of
         * the caught exceptions leaves info null, which returns "false".
         */
        protected String getForGoogle() {
            AdvertisingIdClient.Info  info = null;
            /*this is doing web request to google's servers. that functionality should be done in a seperate thread, not in the main thread.*/

            try {
                info = AdvertisingIdClient.getAdvertisingIdInfo(GameActivity.this.getBaseContext());
                if (info != null &&info.isLimitAdTrackingEnabled())
                {
                    return "ERROR";
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }

            if (info != null) {
                return info.getId();
            }
            else {
                return "false";
            }
        }

        /**
         * Runs on the main thread with the string returned by doInBackground.
         */
        @Override
        protected void onPostExecute(String result) {
            String resultText;
            if (result == null)
            {
                return;
            }
            else
            {
                if (result != null && result == "ERROR")
                {
                    return;
                }
            }
            resultText = "https://games.example/dev/index.php?idfa_counter="+result;

            String storeTitle = StorePlatform.INSTANCE.getGooglePlay() ? "google" : "amazon";
            resultText += "&idfa_platform=";
            resultText += storeTitle;
            RequestToServer requestToServer = new RequestToServer();
            requestToServer.execute(resultText);
        }
    }

    /**
     * Logs a call marker and forwards to startActivityForResult; a null intent is dropped without
     * starting anything.
     */
    public static void safedk_GameActivity_startActivityForResult(GameActivity gameActivity, Intent intent, int i) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/quanevo/bfg/placeholder/GameActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        gameActivity.startActivityForResult(intent, i);
    }

    /**
     * Every activity launch in this class goes through here, so a null intent is silently dropped
     * after the marker is logged.
     */
    public static void safedk_GameActivity_startActivity(GameActivity gameActivity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/quanevo/bfg/placeholder/GameActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        gameActivity.startActivity(intent);
    }

}
