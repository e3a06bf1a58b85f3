/*
 * Downloads four fixed fast-follow asset packs through the Play asset pack manager and reports the
 * outcome to the game and to the progress screen. updateAssetState is the entry point. It creates
 * the manager and registers the state listener once, builds a fresh task collection holding only
 * packs with no location on the device, and then either declares the assets ready at once or opens
 * the progress screen and starts the state query and fetch. The listener routes each status:
 * download and completion updates feed the tasks and the progress bar, and completion of every
 * tracked pack hands control to the game. Failure-type states end the app through an error dialog.
 */
package com.quanevo.bfg.placeholder.PlayAssetDelivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.quanevo.bfg.placeholder.GameActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlayAssetDeliveryService {
    private static final String LOG_TAG = "PADService";

    private Activity m_Activity = null;

    private final String m_fastFollowAssetPack0 = "fast_follow_asset_pack0";
    private final String m_fastFollowAssetPack1 = "fast_follow_asset_pack1";
    private final String m_fastFollowAssetPack2 = "fast_follow_asset_pack2";
    private final String m_fastFollowAssetPack3 = "fast_follow_asset_pack3";

    private List<String> m_AssetPackList;
    private PADDownloadingTasks m_DownloadingTasks;

    /**
     * Null until the first updateAssetState call; getAssetPackManager and getAssetsPathList rely
     * on it being set.
     */
    private AssetPackManager m_AssetPackManager;
    private boolean mbWaitForWifiConfirmationShown = false;

    public PlayAssetDeliveryService(Activity activity) {
        m_Activity = activity;

        m_AssetPackList = new ArrayList<>();

        m_AssetPackList.add(m_fastFollowAssetPack0);
        m_AssetPackList.add(m_fastFollowAssetPack1);
        m_AssetPackList.add(m_fastFollowAssetPack2);
        m_AssetPackList.add(m_fastFollowAssetPack3);
    }

    /**
     * Logs a marker line, then starts the activity; a null intent returns without starting
     * anything.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Shows an error with a single close button whose handler kills the process; the listener uses
     * it for failed, canceled, not-installed and unknown states, so any of them ends the app.
     */
    private void showAlertAndExit(String srMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity);
        builder.setTitle("Error");
        builder.setMessage(srMessage);

        builder.setNeutralButton("close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        builder.show();
    }

    private void showWifiConfirmationDialog() {

        // The flag stops a second cellular-data confirmation from being requested while one is
        // pending. It is cleared when the request succeeds or fails.
        if (!mbWaitForWifiConfirmationShown) {
            m_AssetPackManager.showCellularDataConfirmation(m_Activity)
                    .addOnSuccessListener(new OnSuccessListener<Integer>() {
                        @Override
                        public void onSuccess(Integer resultCode) {
                            if (resultCode == Activity.RESULT_OK) {
                                // The confirmation dialog has been accepted.
                                Log.d(LOG_TAG, "Confirmation dialog has been accepted.");
                            } else if (resultCode == Activity.RESULT_CANCELED) {
                                // The confirmation dialog has been denied or canceled.
                                Log.d(LOG_TAG, "Confirmation dialog has been denied by the user.");
                                Toast.makeText(m_Activity, "Please Connect to Wifi to begin app files to download", Toast.LENGTH_SHORT).show();
                            }
                            mbWaitForWifiConfirmationShown = false;
                        }

                    })
                    .addOnFailureListener(e -> mbWaitForWifiConfirmationShown = false);
            mbWaitForWifiConfirmationShown = true;
        }
    }

    public Activity getActivity() {
        return m_Activity;
    }

    AssetPackManager getAssetPackManager () {
        return m_AssetPackManager;
    }

    //==============================================================================================
    public String getAssetsPathList() {
        // Joins the assets directory of each pack the manager reports a location for, using ';',
        // and skips packs whose assetsPath is null. Two located packs at A and B give "A;B" in map
        // iteration order, and no usable paths give an empty string. updateAssetState must have
        // run first.
        String srRetVal = "";

        Map<String, AssetPackLocation> assetPackPaths = m_AssetPackManager.getPackLocations();
        for (Map.Entry<String, AssetPackLocation> pair : assetPackPaths.entrySet()) {
            String packDirectory = pair.getValue().assetsPath();
            if (packDirectory != null) {
                if (srRetVal.isEmpty()) {
                    srRetVal = packDirectory;
                } else {
                    srRetVal += ";" + packDirectory;
                }
            }
        }

        return srRetVal;
    }

    /**
     * Registered once in updateAssetState; it reads m_DownloadingTasks, which updateAssetState
     * replaces on each call, so updates always land in the latest task collection.
     */
    AssetPackStateUpdateListener assetPackStateUpdateListener = new AssetPackStateUpdateListener() {
        @Override
        public void onStateUpdate(AssetPackState assetPackState) {
            // PENDING and TRANSFERRING are only logged and leave progress unchanged; NOT_INSTALLED
            // ends the app just as FAILED does.
            switch (assetPackState.status()) {
                case AssetPackStatus.PENDING:
                    Log.i(LOG_TAG, "Pending: " + assetPackState.name());
                    break;
                case AssetPackStatus.DOWNLOADING:
                    m_DownloadingTasks.updateTaskState(assetPackState);
                    updateDownloadingState();
                    break;
                case AssetPackStatus.TRANSFERRING:
                    Log.i(LOG_TAG, "TRANSFERRING: " + assetPackState.name());
                    break;
                case AssetPackStatus.COMPLETED:
                    Log.i(LOG_TAG, "COMPLETED: " + assetPackState.name());
                    m_DownloadingTasks.updateTaskState(assetPackState);
                    updateDownloadingState();
                    // Readiness is checked only on COMPLETED and only across tracked packs, so the
                    // game starts when the last missing pack finishes.
                    if (m_DownloadingTasks.isAssetsReady()) {
                        onAssetsReady();
                    }
                    break;
                case AssetPackStatus.FAILED:
                    Log.i(LOG_TAG, "FAILED: " + assetPackState.name());
                    Log.e(LOG_TAG, String.valueOf(assetPackState.errorCode()));
                    showAlertAndExit("Download failed");
                    break;
                case AssetPackStatus.CANCELED:
                    Log.i(LOG_TAG, "CANCELED: " + assetPackState.name());
                    showAlertAndExit("Download canceled");
                    break;
                case AssetPackStatus.WAITING_FOR_WIFI:
                    Log.i(LOG_TAG, "WAITING_FOR_WIFI: " + assetPackState.name());
                    showWifiConfirmationDialog();
                    break;

                case AssetPackStatus.NOT_INSTALLED:
                    Log.i(LOG_TAG, "NOT_INSTALLED: " + assetPackState.name());
                    showAlertAndExit("The asset pack is not installed");
                    break;
                case AssetPackStatus.UNKNOWN:
                    Log.i(LOG_TAG, "UNKNOWN: " + assetPackState.name());
                    showAlertAndExit("Unknown error");
                    break;
            }
        }
    };

    //==============================================================================================
    void onAssetsReady() {
        // Sets the final message, tells the game activity that resources are ready, then flags the
        // progress screen to close; the screen finishes on its next timer tick rather than at
        // once. When no pack was missing the screen was never opened, and these calls only set
        // static fields.
        PlayAssetDeliveryUI.SetMessage("Preparing assets");
        GameActivity.getGameActivity().onObbResourceReady();
        PlayAssetDeliveryUI.Hide();
    }

    //==============================================================================================
    public void updateAssetState() {
        // Creating the manager and registering the listener only when it is null keeps repeated
        // calls from registering the listener twice.
        if (m_AssetPackManager == null) {
            m_AssetPackManager = AssetPackManagerFactory.getInstance(m_Activity.getApplicationContext());
            m_AssetPackManager.registerListener(assetPackStateUpdateListener);
        }

        // A new collection on each call drops earlier tasks, so only packs that are still missing
        // now are tracked.
        m_DownloadingTasks = new PADDownloadingTasks(this);

        for (String assetPackName : m_AssetPackList) {
            AssetPackLocation assetPackPath = m_AssetPackManager.getPackLocation(assetPackName);
            // A null location means the pack is not on the device yet, so only those packs get a
            // task.
            if (assetPackPath == null) {
                m_DownloadingTasks.addTask(assetPackName);
            }
        }

        if (m_DownloadingTasks.isAssetsReady()) {
            onAssetsReady();
        } else {
            // The progress screen is opened before the states query and fetch start; any progress
            // sent before its onCreate runs is reset to 0 there.
            safedk_Activity_startActivity(m_Activity,
                    new Intent(m_Activity, PlayAssetDeliveryUI.class));
            m_DownloadingTasks.prepareToFetch();
        }
    }

    //==============================================================================================
    void updateDownloadingState () {
        long total_byte_to_download = m_DownloadingTasks.getTotalBytesToDownload();
        long total_byte_downloaded = m_DownloadingTasks.getTotalBytesDownloaded();
        // Percent of all tracked bytes: 30,000,000 downloaded of 120,000,000 gives 25.0, logged as
        // "25.00" and sent as 25. If the total is still 0 and nothing is downloaded, the division
        // gives NaN, which the int cast turns into 0.
        double progress = total_byte_downloaded * 100.0 / total_byte_to_download;

        Log.i(LOG_TAG, "PercentDone: " + String.format("%.2f", progress));

        PlayAssetDeliveryUI.SetProgress((int)progress);
    }
}
