/*
 * Callers receive one of three outcomes: all granted, or a per-permission denial answered by a
 * boolean.
 */
package com.quanevo.bfg.placeholder;

/**
 * Result of Permission.getPermission(s). The booleans decide whether a denied permission is asked again
 * (or, when disabled, whether the app settings open).
 */
public interface PermissionCallback {
    void onPermissionsGranted();

    boolean onPermissionDisabled(String permission);

    boolean onPermissionPreviouslyDenied(String permission);
}
