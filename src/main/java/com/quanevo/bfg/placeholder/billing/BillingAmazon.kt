/*
 * Connects the game to Amazon's purchasing service: requests go out through PurchasingService, and
 * answers come back to this listener. The listener records each item's receipt id and reports the
 * outcome to GameActivity. acknowledge and consume look up that receipt id, so they work only for
 * items already seen in a response.
 */
package com.quanevo.bfg.placeholder.billing

import android.app.Activity
import android.util.Log
import com.quanevo.bfg.placeholder.GameActivity
import com.amazon.device.iap.PurchasingListener
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.model.FulfillmentResult
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserDataResponse
import com.android.billingclient.api.BillingClient.BillingResponseCode

/**
 * Amazon In-App Purchasing, reported to the game the same way as Google Play (Play's response codes: OK or ERROR).
 * Acknowledge and consume both notify Amazon that the item's receipt is fulfilled.
 */
class BillingAmazon(private val activity: Activity) : Billing, PurchasingListener {

    /**
     * Maps each product id to the latest receipt id seen; entries are overwritten and never
     * removed.
     */
    private val receipts = HashMap<String, String>()

    override fun onCreate() {
        // The listener is registered before any request, and then the owned items are asked for at
        // once.
        PurchasingService.registerListener(activity.applicationContext, this)
        getPurchases()
    }

    override fun getPurchases() {
        PurchasingService.getPurchaseUpdates(true)
    }

    override fun purchase(sku: String?, payload: String?) {
        PurchasingService.purchase(sku)
    }

    override fun requestDetails(ids: Array<String>?, productType: String) {
        // A null list asks for no products, and onProductDataResponse ignores the answer.
        PurchasingService.getProductData(ids.orEmpty().toSet())
    }

    override fun acknowledge(sku: String?) = fulfill(sku)

    override fun consume(sku: String?) = fulfill(sku)

    private fun fulfill(sku: String?) {
        // Nothing happens when no receipt for the id has been seen yet.
        receipts[sku]?.let { PurchasingService.notifyFulfillment(it, FulfillmentResult.FULFILLED) }
    }

    override fun onUserDataResponse(response: UserDataResponse) {}

    override fun onProductDataResponse(response: ProductDataResponse) {}

    override fun onPurchaseResponse(response: PurchaseResponse) {
        report(response.requestStatus == PurchaseResponse.RequestStatus.SUCCESSFUL, listOfNotNull(response.receipt))
    }

    override fun onPurchaseUpdatesResponse(response: PurchaseUpdatesResponse) {
        report(response.requestStatus == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, response.receipts.orEmpty())
        // Updates come in pages: each page is reported on its own, and the next page is asked for
        // while more remain.
        if (response.hasMore()) {
            PurchasingService.getPurchaseUpdates(false)
        }
    }

    private fun report(ok: Boolean, list: List<Receipt>) {
        list.forEach { receipts[it.sku] = it.receiptId }
        // Cancelled receipts are stored but not reported as owned. On failure the ids are null, so
        // a failed purchase reports ERROR with null.
        val skus = if (ok) list.filter { !it.isCanceled }.map { it.sku }.toTypedArray() else null
        (activity as GameActivity).nativeCheckPurchase(if (ok) BillingResponseCode.OK else BillingResponseCode.ERROR, skus)
    }

    companion object {
        private const val TAG = "BillingAmazon"
    }
}
