/*
 * Connects the AppsFlyer purchase client to the Google store so that in-app purchases are observed
 * and validated, and each validation result is logged. start builds the client, registers the
 * listener and starts observing. stop ends observation only if start has run. Both sendRevenue
 * overloads do nothing here.
 */
package com.quanevo.analytics.roi

import android.content.Context
import android.util.Log
import com.appsflyer.api.PurchaseClient
import com.appsflyer.api.Store
import com.appsflyer.internal.models.InAppPurchaseValidationResult
import com.appsflyer.internal.models.ProductPurchase
import com.appsflyer.internal.models.ValidationFailureData
import com.quanevo.analytics.AdsDataModel

class AppsFlyerRoiImpl : ROIComputable {

    /**
     * Null until start runs, so a call to stop before then does nothing.
     */
    private var mAfPurchaseClient: PurchaseClient? = null

    private val TAG = this::class.simpleName.toString()

    override fun sendRevenue() = Unit

    override fun sendRevenue(params: AdsDataModel) = Unit

    override fun start(context: Context, isDebug: Boolean) {
        mAfPurchaseClient = PurchaseClient.Builder(context, Store.GOOGLE)
            .apply {
                // When isDebug is true the client is built in sandbox mode.
                setSandbox(isDebug)
                autoLogInApps(true)
                setInAppValidationResultListener(object : PurchaseClient.InAppPurchaseValidationResultListener {
                    override fun onResponse(result: Map<String, InAppPurchaseValidationResult>?) {
                        // A null map is ignored. Otherwise each entry is keyed by purchase token
                        // and logs its product purchase on success or its failure data otherwise.
                        result?.let {
                            for ((key, value) in it) {
                                if (value.success) {
                                    Log.d(TAG, "[PurchaseConnector]:  Product with Purchase Token$key was validated successfully")
                                    val productPurchase: ProductPurchase? = value.productPurchase
                                    Log.d(TAG, productPurchase.toString())
                                } else {
                                    Log.d(TAG, "[PurchaseConnector]:  Product with Purchase Token $key wasn't validated successfully")
                                    val validationFailureData: ValidationFailureData? = value.failureData
                                    Log.d(TAG, validationFailureData.toString())
                                }
                            }
                        }
                    }

                    override fun onFailure(result: String, error: Throwable?) {
                        Log.d(TAG, "[PurchaseConnector]: Validation fail: $result")
                        error?.printStackTrace()
                    }
                })
            }.build()
            .apply { startObservingTransactions() }
    }

    override fun stop() {
        mAfPurchaseClient?.stopObservingTransactions()
    }
}
