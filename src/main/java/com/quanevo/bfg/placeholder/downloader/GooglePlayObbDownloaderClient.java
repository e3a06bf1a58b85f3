package com.quanevo.bfg.placeholder.downloader;

import android.util.Log;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.JProxy;

import java.io.File;

/**
 * APK-expansion (OBB) client for ObbProviderType.GOOGLE. When the main OBB file is on the device the game's
 * resources are ready; otherwise Google Play's downloader service, a device service not part of this app,
 * must fetch it first.
 */
public class GooglePlayObbDownloaderClient {
    private static final String TAG = "ObbDownloader";

    public void onCreate() {
        String mainObb = JProxy.getExternalResourcesPathMainObb();
        if (new File(mainObb).isFile()) {
            GameActivity.getGameActivity().onObbResourceReady();
        } else {
            Log.w(TAG, "Main OBB missing, waiting for Google Play's downloader service: " + mainObb);
        }
    }

    // The downloader service is connected while the activity is started; there is none to connect here.
    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
