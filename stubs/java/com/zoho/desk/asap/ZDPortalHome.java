/*
 * Stand-in for the Zoho Desk portal SDK's ZDPortalHome (com.zoho.desk.asap), the portal's home screen, which is not
 * rebuilt: show writes "show <activity class>" to the Android log under the tag "ZDPortalHome".
 */
package com.zoho.desk.asap;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

public class ZDPortalHome {
    public static void show(FragmentActivity activity) {
        Log.i("ZDPortalHome", "show " + activity.getClass().getName());
    }
}
