/*
 * Static entry points that game code calls for platform services. Many methods fetch the current
 * GameActivity or App singleton and forward to it, while a few compute values here. Two static
 * fields cache resolved paths, with an empty string meaning not yet resolved, so the first
 * successful lookup fixes the value for the process. Expansion-file paths depend on
 * ObbProvider.getObbProviderType(): getMainObbFileName builds the file name, and
 * getExternalResourcesPathMainObb turns it into a full path or asks the asset delivery service.
 * Calls that change views are posted to the UI thread with runOnUiThread.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;

import com.quanevo.bfg.placeholder.utils.ImageGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class JProxy {
    /**
     * Integer codes for kinds of ad; acceptAdsOffer also takes its ad kind as an int.
     */
    class AdsType {
        public static final int Trailer = 1;
        public static final int Banner = 2;
        public static final int GameEndRegistered = 3;

    }

    /**
     * Cache for getDocumentsPath; it stays empty until the first call fills it with the app's
     * internal files directory.
     */
    static public String m_srDocumentsPath = "";
    /**
     * Cache for getExternalResourcesPath; it stays empty while no storage root holds the marker
     * file, so each call rescans until one is found.
     */
    static public String m_srExternalResourcesPath = "";

    static public void loadInterstitialAds() {
    }

    /**
     * The placement type is dropped and the call goes to the no-argument overload.
     */
    static public void showInterstitialAds(String placementType){
        showInterstitialAds();
    }
    /**
     * As with interstitials, the placement type is not passed on.
     */
    static public void showVideoAds(String placementType){
        showVideoAds();
    }
    static public void showInterstitialAds() {
    }
    static public void showVideoAds() {
    }



    static public void startPurchaseItem(String productId, String productType) {
        GameActivity.getGameActivity().purchaseInGameStoreItem(productId, productType);
    }

    /**
     * Splits a semicolon-separated id list and asks the billing service for details as in-app
     * products. StringTokenizer skips empty tokens, so "gems;;coins;" yields two ids, and an empty
     * string yields an empty array.
     */
    static public void requestPurchaseItemInfo(String productIds) {
        StringTokenizer st = new StringTokenizer(productIds, ";");

        ArrayList<String> list = new ArrayList<>(st.countTokens());
        while (st.hasMoreTokens()) {
            list.add(st.nextToken());
        }

        String[] result = new String[list.size()];
        result = list.toArray(result);

        GameActivity.getGameActivity().getBillingService().requestDetails(result, "inapp");
    }

    static public void consumePurchaseItem(String productId) {
        GameActivity.getGameActivity().getBillingService().consume(productId);
    }

    static public void acknowledgePurchaseItem(String productId) {
        GameActivity.getGameActivity().getBillingService().acknowledge(productId);
    }

    static public String getDocumentsPath() {
        // Once set, later calls return the stored path without asking the app again.
        if (m_srDocumentsPath.isEmpty()) {
            m_srDocumentsPath = App.getApp().getFilesDir().getAbsolutePath();
        }
        return m_srDocumentsPath;
    }

    static public void showGDPR() {
        GameActivity.getGameActivity().showConsentFormIfAvailable();
    }

    static public void showDominiAppPage() {
        GameActivity.getGameActivity().showDominiAppPage();
    }

    static public void showMoreGames() {

    }

    /**
     * True only for an existing non-directory entry; a directory at the path gives false.
     */
    static public boolean checkIfFileExist(String path) {
        File f = new File(path);
        return f.exists() && !f.isDirectory();
    }

    static public AssetManager getAssetManager() {
        return GameActivity.getGameActivity().getAssets();
    }

    /**
     * Builds the main expansion file name from the fixed number 36 and the package name. For
     * package com.example.game this gives main.36.com.example.game.obb. For the INTERNAL_APK
     * provider, dots become underscores and the extension is .jet, giving
     * main_36_com_example_game.jet. If the package lookup throws NameNotFoundException, the empty
     * string is returned.
     */
    static public String getMainObbFileName() {
        String sRet = "";
        try {
            App pApp = App.getApp();
            PackageManager pm = pApp.getPackageManager();
            String packagePath = pApp.getPackageName();
            PackageInfo pi = pm.getPackageInfo(packagePath, 0);

            int versionCode = pi.versionCode;
            String obbExtension = ".obb";
            String expansionVersion = Integer.toString(36);

            ObbProvider.ObbProviderType obbProviderType = ObbProvider.getObbProviderType();
            if(obbProviderType == ObbProvider.ObbProviderType.INTERNAL_APK) {
                obbExtension = ".jet";
            }

            // package.XXX -- OBB
            sRet = "main." + expansionVersion + "." + packagePath;

            if(obbProviderType == ObbProvider.ObbProviderType.INTERNAL_APK) {
                // Replacing before the extension is appended keeps the dot in ".jet".
                sRet = sRet.replace('.', '_');
            }

            sRet = sRet + obbExtension;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return sRet;
    }

    static public String getExternalResourcesPathMainObb() {
        ObbProvider.ObbProviderType obbProviderType = ObbProvider.getObbProviderType();
        if(obbProviderType == ObbProvider.ObbProviderType.INTERNAL_APK) {
            return getMainObbFileName();
        }else if(obbProviderType == ObbProvider.ObbProviderType.EXTERNAL ||
                obbProviderType == ObbProvider.ObbProviderType.GOOGLE) {
            App pApp = App.getApp();
            String sMainObbFileName = getMainObbFileName();
            String sRet = Environment.getExternalStorageDirectory().toString();
            sRet += "/android/obb/" + pApp.getPackageName() + "/" + sMainObbFileName;
            return sRet;
        } else if (obbProviderType == ObbProvider.ObbProviderType.GOOGLE_PLAY_ASSET_DELIVERY) {
            GameActivity pActivity = GameActivity.getGameActivity();
            return pActivity.getPlayAssetDeliveryService().getAssetsPathList();
        }
        return "";
    }

    /**
     * Returns the first storage root, in the order StorageUtils lists them, whose
     * android/obb/<package> folder contains 1024.pak, and caches that folder. If no root matches,
     * the result is empty and the cache stays unset.
     */
    static public String getExternalResourcesPath() {
        if (!m_srExternalResourcesPath.isEmpty()) {
            return m_srExternalResourcesPath;
        }

        App pApp = App.getApp();
        String packagePath = pApp.getPackageName();
        List<StorageUtils.StorageInfo> storageList = StorageUtils.getStorageList();
        for (int i = 0; i < storageList.size(); i++) {
            String path = storageList.get(i).path + "/android/obb/" + packagePath;
            if (checkIfFileExist(path + "/1024.pak")) {
                m_srExternalResourcesPath = path;
                break;
            }
        }

        return m_srExternalResourcesPath;
    }

    static public void ExitGame() {
        GameActivity.getGameActivity().ExiGame();
    }

    /**
     * Lets the screen sleep again by clearing keep-screen-on. The change is posted to the UI
     * thread because view state is changed there, so it may take effect after this method returns.
     */
    static public void EnableSleepTimer() {
        Runnable enable = new Runnable() {
            @Override
            public void run() {
                GameActivity.getGameActivity().mView.setKeepScreenOn(false);
            }
        };

        GameActivity.getGameActivity().runOnUiThread(enable);
    }

    /**
     * Counterpart of EnableSleepTimer: keeps the screen on while the game view is shown.
     */
    static public void DisableSleepTimer() {
        Runnable disable = new Runnable() {
            @Override
            public void run() {
                GameActivity.getGameActivity().mView.setKeepScreenOn(true);
            }
        };
        GameActivity.getGameActivity().runOnUiThread(disable);
    }

    /**
     * Builds a multi-line report, one "label: value" line per item, from JVM system properties and
     * android.os.Build fields.
     */
    static public String getSystemInfo() {
        String systemInfo = "System info:";
        // Vendor
        systemInfo += "\nOS vendor: " + System.getProperty("java.vendor");
        systemInfo += "\nOS vendor url: " + System.getProperty("java.vendor.url");

        // OS: Platform & Version
        systemInfo += "\nOS name: " + System.getProperty("os.name");
        systemInfo += "\nOS architecture: " + System.getProperty("os.arch");
        systemInfo += "\nOS kernel version: " + System.getProperty("os.version") + " (" + Build.VERSION.INCREMENTAL + ")";
        systemInfo += "\nOS codename : " + Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE;
        systemInfo += "\nOS API Level: " + Build.VERSION.SDK_INT;

        // Manufacturer & Model
        systemInfo += "\nManufacturer: " + Build.MANUFACTURER;
        systemInfo += "\nDevice: " + Build.DEVICE;
        systemInfo += "\nModel (Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";

        return systemInfo;
    }

    static public void showPage(String page) {
        GameActivity.getGameActivity().showPage(page);
    }

    static public void unlockGame(String sCode) {
        GameActivity.getGameActivity().unlockGame(sCode);
    }

    /**
     * Returns a fixed false; no connectivity check is made here.
     */
    static public boolean hasConnection() {
        return false;
    }

    static public boolean isUnlocked() {
        return true;
    }

    static public void resetPurchase() {
        GameActivity.getGameActivity().deUnlockGame();
    }

    static public void sendMail(String mailAddress) {
        GameActivity.getGameActivity().sendMail(mailAddress);
    }

    static public boolean isAppRated() {
        return true;
    }

    static public void rateGame() {
        GameActivity.getGameActivity().rateApp();
    }

    static public void rateDialog() {
        GameActivity.getGameActivity().rateDialog();
    }

    static public void saveUnlockState() {
        GameActivity.getGameActivity().saveUnlockState();
    }

    static public boolean isGoogleStore() {
        return false;
    }

    static public String acceptAdsOffer(int adsType) {
        return GameActivity.getGameActivity().acceptAdsOffer(adsType);
    }

    /**
     * Showing toggles the soft keyboard with SHOW_FORCED, so calling it while the keyboard is
     * already visible hides it instead. A null Boolean throws on unboxing.
     */
    static public void showVirtualKeyboard(Boolean bShow) {
        Context context = App.getApp();
        App.getApp().getBaseContext();

        final InputMethodManager input = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (bShow) {
            input.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            // Hiding needs the activity window's token, which its decor view holds even when no view has focus.
            GameActivity pActivity = GameActivity.getGameActivity();
            input.hideSoftInputFromWindow(pActivity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Finds this app's own entry in the installed-applications list, comparing package names
     * without case, and returns its sourceDir, the installed APK path. Returns null if no entry
     * matches.
     */
    static public String getApkPath() {
        App pApp = App.getApp();
        List<ApplicationInfo> packageList = pApp.getPackageManager().getInstalledApplications(0);
        for(ApplicationInfo appInfo : packageList) {
            if(appInfo.packageName.equalsIgnoreCase(pApp.getPackageName())) {
                return appInfo.sourceDir;
            }
        }
        return null;
    }

    /**
     * Posts the save to the UI thread. The runnable holds the caller's array reference, not a copy
     * made here, so the contents are read when the task runs.
     */
    static public void setImageToGallery(String album, byte[] screenshotArray, int screenshotSize) {
        Runnable set = new Runnable() {
            @Override
            public void run() {
                ImageGallery.setImageToGallery(album, screenshotArray, screenshotSize);
            }
        };
        GameActivity.getGameActivity().runOnUiThread(set);
    }

    /**
     * Ensures the Pictures folder and the game's subfolder exist under external storage, then
     * returns the subfolder path with a trailing slash. mkdir creates only one level, so the
     * parent is created first.
     */
    static public String getExternalImagesPath() {
        String sRet = Environment.getExternalStorageDirectory().toString();
        File path = new File(sRet + "/Pictures");
        if (!path.exists()) {
            path.mkdir();
        }
        path = new File(sRet + "/Pictures/Hidden - Legends 5");
        if (!path.exists()) {
            path.mkdir();
        }
        sRet += "/Pictures/Hidden - Legends 5";
        return sRet += "/";
    }

    /**
     * Language code of the default locale, such as "en", without region.
     */
    static public String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
