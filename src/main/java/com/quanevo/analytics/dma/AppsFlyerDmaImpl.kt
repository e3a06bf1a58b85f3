/*
 * Builds an AppsFlyer consent object from the two flags and sets it on the shared AppsFlyerLib
 * instance.
 */
package com.quanevo.analytics.dma

import android.content.Context
import com.appsflyer.AppsFlyerConsent
import com.appsflyer.AppsFlyerLib

/**
 * Hands the consent to AppsFlyer: a GDPR user's consent covers both data usage and ads
 * personalization, and a user outside the GDPR needs none.
 */
class AppsFlyerDmaImpl : DMAComputable {

    override fun start(context: Context, isGdprStatus: Boolean, isAdsPersonalization: Boolean) {
        val consent = if (isGdprStatus) {
            // For example, start(ctx, true, false) gives forGDPRUser(false, false); outside the
            // GDPR the personalization flag is ignored.
            AppsFlyerConsent.forGDPRUser(isAdsPersonalization, isAdsPersonalization)
        } else {
            AppsFlyerConsent.forNonGDPRUser()
        }
        AppsFlyerLib.getInstance().setConsentData(consent)
    }
}
