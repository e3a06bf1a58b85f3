/*
 * Tracks the asset packs that still need downloading, keyed by pack name, and turns their reported
 * states into overall progress and a readiness check. The owning service adds a task for each
 * missing pack and then calls prepareToFetch. That call queries the current pack states
 * asynchronously, copies them into the tasks, pushes a progress refresh back to the service and
 * only then requests a fetch of every tracked pack. Later updates arrive through updateTaskState,
 * which the service's listener calls. The service's AssetPackManager must already exist, because
 * prepareToFetch and fetchMissingAssets both get it from the service.
 */
package com.quanevo.bfg.placeholder.PlayAssetDelivery;

import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class is designed to:
 *  - manage the map containing PADDownloadingTask items
 *  - get download progress data
 */
public class PADDownloadingTasks {
    private static final String LOG_TAG = "PADService";

    private PlayAssetDeliveryService m_Service = null;

    /**
     * Keyed by pack name; a second addTask with the same name replaces the earlier task and its
     * recorded state.
     */
    private Map<String, PADDownloadingTask> m_AssetPackDownloadList = new HashMap<>();

    public PADDownloadingTasks(PlayAssetDeliveryService service) {
        m_Service= service;
    }

    //==============================================================================================
    public void addTask(String assetPackName) {
        PADDownloadingTask task = new PADDownloadingTask(assetPackName);
        m_AssetPackDownloadList.put(assetPackName, task);
    }

    //==============================================================================================
    void fetchMissingAssets() {
        // Requests every tracked pack, including any already reported as completed; the map keys
        // are the pack names passed to fetch.
        List<String> assetPackList = new ArrayList<>();
        for (Map.Entry<String, PADDownloadingTask> pair : m_AssetPackDownloadList.entrySet()) {
            assetPackList.add(pair.getKey());
        }

        // Request fetching a set of asset packs.
        AssetPackManager assetPackManager = m_Service.getAssetPackManager();
        assetPackManager.fetch(assetPackList);
    }
    //==============================================================================================
    PADDownloadingTask getTask (String assetPackName) {
        return m_AssetPackDownloadList.get(assetPackName);
    }
    //==============================================================================================
    public long getTotalBytesDownloaded () {
        // Sums the per-pack downloaded counts; packs with no reported state yet add 0, so the
        // total grows as states arrive.
        long totalBytesDownloaded = 0;
        for (Map.Entry<String, PADDownloadingTask> pair : m_AssetPackDownloadList.entrySet()) {
            totalBytesDownloaded += pair.getValue().getTotalBytesDownloaded();
        }

        return totalBytesDownloaded;
    }

    //==============================================================================================
    public long getTotalBytesToDownload () {
        long totalBytesToDownload = 0;
        for (Map.Entry<String, PADDownloadingTask> pair : m_AssetPackDownloadList.entrySet()) {
            totalBytesToDownload += pair.getValue().getTotalBytesToDownload();
        }

        return totalBytesToDownload;
    }
    //==============================================================================================
    public boolean isAssetsReady () {
        // An empty map means no pack was missing when the tasks were built, so there is nothing to
        // wait for. Otherwise every task must report COMPLETED, and a task that never received a
        // state keeps its initial status of 0, which is not COMPLETED.
        if (m_AssetPackDownloadList.isEmpty()) { return true;}

        boolean isReady = true;
        for (Map.Entry<String, PADDownloadingTask> pair : m_AssetPackDownloadList.entrySet()) {
            if (pair.getValue().getStatus() != AssetPackStatus.COMPLETED) {
                isReady = false;
            }
        }

        return isReady;
    }

    //==============================================================================================
    public void prepareToFetch() {
        // Build a list of the asset pack names to check.
        List<String> assetPackList = new ArrayList<>();
        for (Map.Entry<String, PADDownloadingTask> pair : m_AssetPackDownloadList.entrySet()) {
            assetPackList.add(pair.getKey());
        }

        AssetPackManager assetPackManager = m_Service.getAssetPackManager();
        Task<AssetPackStates> task =
                assetPackManager.getPackStates(assetPackList);

        task.addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
            @Override
            public void onComplete(Task<AssetPackStates> task) {
                try {
                    // getResult throws if the states query failed, which lands in the catch; the
                    // catch logs the message and shows it as a long toast on the service's
                    // activity, and no fetch is requested.
                    AssetPackStates assetPackStates = task.getResult();

                    for (Map.Entry<String, AssetPackState> pair : assetPackStates.packStates().entrySet()) {
                        AssetPackState assetPackState = pair.getValue();

                        updateTaskState(assetPackState);
                    }

                    // Progress is pushed before the fetch, so the bar reflects the queried states
                    // before the download starts.
                    m_Service.updateDownloadingState();
                    // Request fetching a set of asset packs.
                    fetchMissingAssets();

                } catch (Exception e) {
                    Log.d(LOG_TAG, e.getMessage());
                    Toast.makeText(m_Service.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //==============================================================================================
    void updateTaskState (AssetPackState assetPackState)
    {
        // States for pack names that are not tracked are ignored.
        PADDownloadingTask task = getTask(assetPackState.name());
        if (task != null) {
            task.updateState(assetPackState);
        }
    }
}
