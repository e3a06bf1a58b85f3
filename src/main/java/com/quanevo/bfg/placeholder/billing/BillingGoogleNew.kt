/*
 * Drives Google Play Billing through one BillingClient: the lifecycle calls open and close the
 * connection, and queries and purchases go out asynchronously. Every answer passes through report,
 * which refreshes the purchase map and calls GameActivity.nativeCheckPurchase. Product details are
 * cached by id, so purchase can launch the flow at once, or fetch the details first and launch
 * from the callback.
 */
package com.quanevo.bfg.placeholder.billing

import android.app.Activity
import android.util.Log
import com.quanevo.bfg.placeholder.GameActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

/**
 * Google Play Billing. Connects on onCreate and, once connected, queries the owned purchases; each query, purchase
 * update and failed purchase start is reported to the game with the product ids of the purchased items (null when the
 * store answered with an error). Without a store, the game hears of it only when it asks for a purchase.
 * Product details and purchases are kept by product id, so purchase, acknowledge and consume take a product id.
 * Play Billing has no developer payload, so purchase's payload goes nowhere.
 */
class BillingGoogleNew(private val activity: Activity) : Billing, PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Built once per instance with this object as the purchases listener; nothing connects until
     * onCreate.
     */
    private val billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build()
    /**
     * Filled by queryDetails and never cleared, so each product's details are fetched once.
     */
    private val details = HashMap<String, ProductDetails>()
    /**
     * report fills it under every product id of a purchase; consume removes an entry, while
     * acknowledge keeps it.
     */
    private val purchases = HashMap<String, Purchase>()

    override fun onCreate() {
        billingClient.startConnection(this)
    }

    override fun onDestroy() {
        billingClient.endConnection()
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        // Only a successful setup queries the owned purchases; a failed setup is not reported to
        // the game.
        if (result.responseCode == BillingResponseCode.OK) {
            getPurchases()
        }
    }

    override fun onBillingServiceDisconnected() {
        // Only logs; only another onCreate starts the connection again.
        Log.d(TAG, "disconnected")
    }

    override fun onPurchasesUpdated(result: BillingResult, list: MutableList<Purchase>?) {
        report(result, list)
    }

    override fun getPurchases() {
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        // The answer goes through report like a purchase update, so the game hears of owned items
        // the same way.
        billingClient.queryPurchasesAsync(params) { result, list -> report(result, list) }
    }

    override fun requestDetails(ids: Array<String>?, productType: String) {
        // Only caches the details; an empty or null list sends no query.
        queryDetails(ids.orEmpty().toList(), productType) {}
    }

    override fun purchase(sku: String?, payload: String?) {
        // For example, the first purchase of an id fetches its details and then launches, while a
        // later purchase of the same id launches directly. A null id makes an empty query list, so
        // nothing is launched or reported.
        if (sku in details) {
            launch(sku)
        } else {
            queryDetails(listOfNotNull(sku), BillingClient.ProductType.INAPP) { launch(sku) }
        }
    }

    override fun acknowledge(sku: String?) {
        // Ids with no recorded purchase are ignored, and the result is only logged.
        val purchase = purchases[sku] ?: return
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        billingClient.acknowledgePurchase(params) { result -> Log.d(TAG, "acknowledge $sku: ${result.responseCode}") }
    }

    override fun consume(sku: String?) {
        // Removed before the call, so a second consume of the same id does nothing until a new
        // query stores the purchase again.
        val purchase = purchases.remove(sku) ?: return
        val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        billingClient.consumeAsync(params) { result, _ -> Log.d(TAG, "consume $sku: ${result.responseCode}") }
    }

    private fun queryDetails(ids: List<String>, productType: String, then: (BillingResult) -> Unit) {
        Log.d(TAG, "details $ids")
        // An empty list returns without running then.
        if (ids.isEmpty()) {
            return
        }
        val products = ids.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(productType).build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        billingClient.queryProductDetailsAsync(params) { result, list ->
            list.forEach { details[it.productId] = it }
            // then runs whatever the result code, so launch decides by whether the details are now
            // cached.
            then(result)
        }
    }

    private fun launch(sku: String?) {
        val productDetails = details[sku]
        // Missing details are reported as ITEM_UNAVAILABLE without reaching Play.
        val result = if (productDetails == null) {
            BillingResult.newBuilder().setResponseCode(BillingResponseCode.ITEM_UNAVAILABLE).build()
        } else {
            val product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build()
            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(product)).build())
        }
        // A started flow reports later through onPurchasesUpdated; only a failed start is reported
        // here, with no ids.
        if (result.responseCode != BillingResponseCode.OK) {
            report(result, null)
        }
    }

    private fun report(result: BillingResult, list: List<Purchase>?) {
        list?.forEach { purchase -> purchase.products.forEach { purchases[it] = purchase } }
        // Pending purchases are stored but not counted as owned; an OK answer with PURCHASED
        // purchases for ids a and b reports [a, b].
        val owned = list?.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }?.flatMap { it.products }
        // Any other response code reports null ids; for example, USER_CANCELED gives
        // nativeCheckPurchase(1, null).
        val skus = if (result.responseCode == BillingResponseCode.OK) owned?.toTypedArray() else null
        (activity as GameActivity).nativeCheckPurchase(result.responseCode, skus)
    }

    companion object {
        private const val TAG = "BillingGoogleNew"
    }
}
