/*
 * Stand-in for AppsFlyer's ad-revenue connector (com.appsflyer:adrevenue, not served), an analytics service that is
 * not rebuilt here: initialize and each ad revenue are written to the Android log under the tag
 * "AppsFlyerAdRevenue".
 */
package com.appsflyer.adrevenue

import android.app.Application
import android.util.Log
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork
import java.util.Currency

class AppsFlyerAdRevenue private constructor(val application: Application) {

    class Builder(private val application: Application) {
        fun build() = AppsFlyerAdRevenue(application)
    }

    companion object {
        private const val TAG = "AppsFlyerAdRevenue"
        private var instance: AppsFlyerAdRevenue? = null

        @JvmStatic
        fun initialize(adRevenue: AppsFlyerAdRevenue) {
            instance = adRevenue
            Log.i(TAG, "initialized for ${adRevenue.application.packageName}")
        }

        /** Ignored until initialize has run. */
        @JvmStatic
        fun logAdRevenue(monetizationNetwork: String, mediationNetwork: MediationNetwork, currency: Currency,
                         revenue: Double, additionalParameters: Map<String, String>?) {
            if (instance == null) return
            Log.i(TAG, "$monetizationNetwork $mediationNetwork ${currency.currencyCode} $revenue $additionalParameters")
        }
    }
}
