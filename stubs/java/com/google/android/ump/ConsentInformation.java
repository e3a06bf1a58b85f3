// Stand-in for UMP's ConsentInformation. There is no consent server here: requestConsentInfoUpdate answers
// NOT_REQUIRED unless a test has set another answer with setServerStatus; the status is UNKNOWN until the
// first update. Like UMP it keeps the status in the app's preferences. Listeners are called on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private static final String SERVER_STATUS = "server_status";
    private static final String CONSENT_STATUS = "consent_status";

    private final SharedPreferences preferences;

    ConsentInformation(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("UserMessagingPlatform", Context.MODE_PRIVATE);
    }

    // Stand-in only: sets what the consent server answers to the next updates.
    public static void setServerStatus(Context context, int status) {
        new ConsentInformation(context).preferences.edit().putInt(SERVER_STATUS, status).commit();
    }

    /**
     * onFailure is never called here, while UMP calls it when the update request fails.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            int serverStatus = preferences.getInt(SERVER_STATUS, ConsentStatus.NOT_REQUIRED);
            // A consent given earlier is kept while consent is still asked for.
            if (!(serverStatus == ConsentStatus.REQUIRED && getConsentStatus() == ConsentStatus.OBTAINED)) {
                setConsentStatus(serverStatus);
            }
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public int getConsentStatus() {
        return preferences.getInt(CONSENT_STATUS, ConsentStatus.UNKNOWN);
    }

    void setConsentStatus(int status) {
        preferences.edit().putInt(CONSENT_STATUS, status).commit();
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
    }
}
