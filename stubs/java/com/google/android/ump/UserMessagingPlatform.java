// Stand-in for UMP's UserMessagingPlatform: a consent form is available only while consent is REQUIRED.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    // FormError.ErrorCode.INTERNAL_ERROR
    private static final int INTERNAL_ERROR = 1;

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        ConsentInformation information = new ConsentInformation(context);
        // No form is downloaded here, unlike UMP, which fetches it over the network.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (information.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                onSuccess.onConsentFormLoadSuccess(new ConsentForm(information));
            } else {
                onFailure.onConsentFormLoadFailure(new FormError(INTERNAL_ERROR, "No available form can be built."));
            }
        });
    }

    private UserMessagingPlatform() {
    }
}
