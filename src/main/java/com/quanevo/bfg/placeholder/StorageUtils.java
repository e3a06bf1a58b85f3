/*
 * Turns each app-specific external files directory into the root of its volume by cutting the path
 * at /Android/data/.
 */
package com.quanevo.bfg.placeholder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the mounted storage volumes, primary first.
 */
public class StorageUtils {
    public static class StorageInfo {
        public final String path;

        StorageInfo(String path) {
            this.path = path;
        }
    }

    public static List<StorageInfo> getStorageList() {
        List<StorageInfo> list = new ArrayList<>();
        // One app folder <volume>/Android/data/<package>/files per mounted volume; null for one not mounted
        for (File dir : App.getApp().getExternalFilesDirs(null)) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int appDir = path.indexOf("/Android/data/");
            // For example, /storage/emulated/0/Android/data/pkg/files gives /storage/emulated/0; a
            // path without the marker, or with it at the very start, is kept whole.
            list.add(new StorageInfo(appDir > 0 ? path.substring(0, appDir) : path));
        }
        return list;
    }
}
