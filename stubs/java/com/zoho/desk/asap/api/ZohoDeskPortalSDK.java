/*
 * Stand-in for the Zoho Desk portal SDK's entry point ZohoDeskPortalSDK (com.zoho.desk.asap.api). The portal, a
 * sign-in service, is not rebuilt: initDesk keeps the portal's settings, and loginWithJWTToken signs the user in for
 * the running app (one instance per application) on a non-empty token and refuses an empty one. Callbacks answer on
 * the calling thread.
 */
package com.zoho.desk.asap.api;

import android.content.Context;

public class ZohoDeskPortalSDK {
    /**
     * Only EU is declared here, where the SDK's DataCenter also names other regions, such as US.
     */
    public enum DataCenter { EU }

    private static ZohoDeskPortalSDK instance;

    private final Context context;
    private long orgId;
    private String appId;
    private DataCenter dataCenter;
    private boolean userSignedIn;

    private ZohoDeskPortalSDK(Context context) {
        this.context = context;
    }

    public static synchronized ZohoDeskPortalSDK getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new ZohoDeskPortalSDK(app);
        return instance;
    }

    public void initDesk(long orgId, String appId, DataCenter dataCenter) {
        this.orgId = orgId;
        this.appId = appId;
        this.dataCenter = dataCenter;
    }

    public boolean isUserSignedIn() {
        return userSignedIn;
    }

    public void loginWithJWTToken(String jwtToken, ZDPortalCallback.SetUserCallback callback) {
        if (jwtToken == null || jwtToken.isEmpty()) {
            callback.onException(new ZDPortalException(101, "Empty JWT token"));
            return;
        }
        userSignedIn = true;
        callback.onUserSetSuccess();
    }
}
