// Stand-in for Play Asset Delivery's AssetPackManager (Google Play's delivery service is a device service, not
// rebuilt here). A pack is present when its folder exists under the app's files (files/assetpacks/<pack>).
// fetch reports each missing pack PENDING, DOWNLOADING with its byte counts and, once it has created the
// pack's folder, COMPLETED (FAILED when the folder cannot be created), to the registered listeners on the
// main thread.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetPackManager {
    // AssetPackErrorCode.NO_ERROR / INTERNAL_ERROR
    private static final int NO_ERROR = 0;
    private static final int INTERNAL_ERROR = -100;
    // Size reported for a pack being downloaded: there is no real download behind this stand-in.
    private static final long PACK_BYTES = 1024 * 1024;

    private final File packsDir;
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    AssetPackManager(Context context) {
        packsDir = new File(context.getFilesDir(), "assetpacks");
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    private File packDir(String packName) {
        return new File(packsDir, packName);
    }

    public AssetPackLocation getPackLocation(String packName) {
        File dir = packDir(packName);
        return dir.isDirectory() ? new AssetPackLocation(dir.getAbsolutePath()) : null;
    }

    public Map<String, AssetPackLocation> getPackLocations() {
        Map<String, AssetPackLocation> locations = new HashMap<>();
        File[] dirs = packsDir.listFiles(File::isDirectory);
        if (dirs != null) {
            for (File dir : dirs) {
                locations.put(dir.getName(), new AssetPackLocation(dir.getAbsolutePath()));
            }
        }
        return locations;
    }

    private AssetPackState currentState(String packName) {
        return getPackLocation(packName) != null
                ? new AssetPackState(packName, AssetPackStatus.COMPLETED, NO_ERROR, PACK_BYTES, PACK_BYTES)
                : new AssetPackState(packName, AssetPackStatus.NOT_INSTALLED, NO_ERROR, 0, PACK_BYTES);
    }

    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        Map<String, AssetPackState> states = new HashMap<>();
        for (String packName : packNames) {
            states.put(packName, currentState(packName));
        }
        return Tasks.forResult(new AssetPackStates(states));
    }

    public Task<AssetPackStates> fetch(List<String> packNames) {
        Map<String, AssetPackState> states = new HashMap<>();
        for (String packName : packNames) {
            if (getPackLocation(packName) != null) {
                states.put(packName, currentState(packName));
                continue;
            }
            AssetPackState pending = new AssetPackState(packName, AssetPackStatus.PENDING, NO_ERROR, 0, PACK_BYTES);
            states.put(packName, pending);
            report(pending);
            report(new AssetPackState(packName, AssetPackStatus.DOWNLOADING, NO_ERROR, PACK_BYTES / 2, PACK_BYTES));
            mainHandler.post(() -> {
                File dir = packDir(packName);
                boolean created = dir.mkdirs() || dir.isDirectory();
                // The pack ends up as an empty folder, and no TRANSFERRING state is reported,
                // while a real install reports TRANSFERRING as it moves the files before
                // COMPLETED.
                notifyListeners(created
                        ? new AssetPackState(packName, AssetPackStatus.DOWNLOADING, NO_ERROR, PACK_BYTES, PACK_BYTES)
                        : new AssetPackState(packName, AssetPackStatus.FAILED, INTERNAL_ERROR, PACK_BYTES / 2, PACK_BYTES));
                if (created) {
                    notifyListeners(currentState(packName));
                }
            });
        }
        return Tasks.forResult(new AssetPackStates(states));
    }

    private void report(AssetPackState state) {
        mainHandler.post(() -> notifyListeners(state));
    }

    private void notifyListeners(AssetPackState state) {
        for (AssetPackStateUpdateListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(state);
        }
    }

    // The user accepts downloading over mobile data.
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        // No dialog is shown here; the library shows one and reports the user's answer.
        return Tasks.forResult(Activity.RESULT_OK);
    }
}
