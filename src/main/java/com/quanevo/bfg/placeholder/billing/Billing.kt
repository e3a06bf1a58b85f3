/*
 * Defines the calls the game makes on any store, plus lifecycle hooks that default to doing
 * nothing.
 */
package com.quanevo.bfg.placeholder.billing

/**
 * A store's billing backend, chosen by BillingService for the store platform. Purchases and owned-purchase queries
 * are reported to the game through GameActivity.nativeCheckPurchase; acknowledge and consume take a product id.
 */
interface Billing {
    fun acknowledge(sku: String?)
    fun consume(sku: String?)
    /**
     * Results arrive asynchronously, not as return values.
     */
    fun getPurchases()
    fun purchase(sku: String?, payload: String?)
    /**
     * The default product type "inapp" matches Play Billing's in-app product type.
     */
    fun requestDetails(ids: Array<String>?) = requestDetails(ids, "inapp")
    fun requestDetails(ids: Array<String>?, productType: String)

    fun onCreate() {}
    fun onDestroy() {}
    fun onMobileIntegrationInitialized() {}
    fun onPause() {}
    fun onResume() {}
    fun onStart() {}
    fun onStop() {}
}
