/*
 * Reports ad revenue to the AppsFlyer ad-revenue SDK, tagged as AppLovin MAX mediation. start must
 * run before sendRevenue(params), since it initializes the SDK. stop and the parameterless
 * sendRevenue do nothing.
 */
package com.quanevo.analytics.roi.ads

import android.app.Application
import android.content.Context

import com.appsflyer.adrevenue.AppsFlyerAdRevenue
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork
import com.quanevo.analytics.AdsDataModel
import com.quanevo.analytics.roi.ROIComputable

import java.util.Currency
import java.util.Locale

class AppsFlyerAdsAppLovinImpl: ROIComputable {

    private val TAG = this::class.java.simpleName

    override fun start(context: Context, isDebug: Boolean) {
        // The cast throws ClassCastException if the application context is not an Application.
        AppsFlyerAdRevenue.initialize(
            AppsFlyerAdRevenue.Builder(context.applicationContext as Application)
                .build()
        )
    }

    override fun stop() {}

    override fun sendRevenue() {}

    override fun sendRevenue(params: AdsDataModel) {
        // The ad unit name is reported under the key "ad_unit", one entry per call.
        val additionalParameters: Map<String, String> =
            mapOf("ad_unit" to params.adUnitName)
        // Every amount is logged in US dollars, because Currency.getInstance(Locale.US) is fixed
        // whatever the ad network reported. The value is passed through unchanged.
        AppsFlyerAdRevenue.logAdRevenue(
            params.adPlatform,
            MediationNetwork.applovinmax,
            Currency.getInstance(Locale.US),
            params.value,
            additionalParameters
        )
    }
}
