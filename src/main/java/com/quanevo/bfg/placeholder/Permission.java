/*
 * Runs Android's runtime-permission flow for one activity and reports the outcome through a
 * PermissionCallback. getPermissions filters out granted permissions. For each missing one it
 * either requests it, asks the callback after an earlier denial, or treats it as disabled and
 * possibly opens the app's settings page. A per-permission "first time" flag in shared preferences
 * tells a first request from a permanent refusal. The activity must forward its
 * onRequestPermissionsResult here; that reruns getPermissions with the stored callback, so a fully
 * granted request ends in onPermissionsGranted.
 */
package com.quanevo.bfg.placeholder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.PermissionChecker;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class Permission {

    /**
     * Shared-preferences file holding one boolean per permission name; it reads true, the default,
     * until that permission is first requested.
     */
    private static String m_srPrefName = "Permissions";
    private Activity m_Activity;
    /**
     * Callback of the latest getPermissions call. Each call replaces it, and the result handler
     * reuses it, so one request flow runs at a time.
     */
    private PermissionCallback m_Callback;
    /**
     * Request code for permission dialogs; onRequestPermissionsResult ignores results with any
     * other code.
     */
    private static final int REQUEST_READ_WRITE = 200;

    public Permission(Activity activity) {
        m_Activity = activity;
    }

    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Returns, in input order, the permissions not yet granted; an empty input gives an empty
     * list.
     */
    private ArrayList<String> checkPermission(ArrayList<String> list) {
        ArrayList<String> notGrantedList = new ArrayList<>();
        for (String permission : list) {
            if (PermissionChecker.checkSelfPermission(m_Activity, permission) != PackageManager.PERMISSION_GRANTED) {
                notGrantedList.add(permission);
            }
        }
        return notGrantedList;
    }

    private void setFirstTimeAskingPermission(String permission, boolean isFirstTime) {
        m_Activity.getSharedPreferences(m_srPrefName, Context.MODE_PRIVATE).edit().putBoolean(permission, isFirstTime).apply();
    }

    private boolean isFirstTimeAskingPermission(String permission) {
        return m_Activity.getSharedPreferences(m_srPrefName, Context.MODE_PRIVATE).getBoolean(permission, true);
    }

    private void openApplicationSettings() {
        final int APP_SETTINGS_CODE = 1;
        Intent appSettingsIntent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + m_Activity.getPackageName()));
        safedk_Activity_startActivityForResult(m_Activity, appSettingsIntent, APP_SETTINGS_CODE);
    }

    private void requestPermission(ArrayList<String> permissions) {
        String[] array = permissions.toArray(new String[0]);
        m_Activity.requestPermissions(array, REQUEST_READ_WRITE);
    }

    public void getPermission(String permission, PermissionCallback callback) {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(permission);
        getPermissions(permissions, callback);
    }

    /**
     * If nothing is missing, including for an empty list, onPermissionsGranted is called at once
     * and no dialog appears.
     */
    public void getPermissions(ArrayList<String> permissions, PermissionCallback callback) {
        m_Callback = callback;
        ArrayList<String> notGranted = checkPermission(permissions);
        if (notGranted.isEmpty()) {
            m_Callback.onPermissionsGranted();
        } else {
            ArrayList<String> request = new ArrayList<>();
            boolean openSettings = false;
            for (String permission : notGranted) {
                // If no rationale is shown and this is the first ask, the permission is requested
                // directly. If it was asked before, it counts as disabled: a request would be denied
                // at once, so app settings open instead, only if the callback agrees.
                if (!m_Activity.shouldShowRequestPermissionRationale(permission)) {
                    if (isFirstTimeAskingPermission(permission)) {
                        // The flag is cleared before the request, so the next refusal without a
                        // rationale counts as disabled.
                        setFirstTimeAskingPermission(permission, false);
                        request.add(permission);
                    } else {
                        if (m_Callback.onPermissionDisabled(permission)) {
                            openSettings = true;
                        }
                    }
                } else {
                    if (m_Callback.onPermissionPreviouslyDenied(permission)) {
                        request.add(permission);
                    }
                }
            }
            // Settings open at most once, even if several permissions are disabled, and before any
            // dialog request.
            if (openSettings) {
                openApplicationSettings();
            }
            if (!request.isEmpty()) {
                requestPermission(request);
            }
        }
    }

    /**
     * Logs a debug line, then starts the activity for a result; a null intent is skipped without
     * error.
     */
    static public void safedk_Activity_startActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Rechecks the permissions from the dialog result instead of reading grantResults. Granted
     * ones drop out and the rest go through the same decisions again.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_WRITE: {
                getPermissions(new ArrayList<>(Arrays.asList(permissions)), m_Callback);
            }
            break;
        }
    }
}
