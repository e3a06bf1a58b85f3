/*
 * Routes purchases and Activity lifecycle callbacks to a store-specific Billing backend chosen at
 * construction from StorePlatform. If no backend is chosen, billingService stays null and every
 * forwarded call does nothing. Ruble-priced items on Google Play, with the YooKassa build flag on,
 * go to a YooKassaBilling flow instead. customerId should be set before that purchase, because it
 * is read when the flow is created.
 */
package com.quanevo.bfg.placeholder.billing

import android.app.Activity
import android.content.Intent

import com.quanevo.bfg.placeholder.StorePlatform
import com.quanevo.bfg.placeholder.billing.yookassa.YooKassaBilling
import com.quanevo.bfg.placeholder.helpers.helperFuncs
import com.quanevo.cc5.BuildConfig

import ru.yoomoney.sdk.kassa.payments.Checkout

class BillingService(private val activity: Activity): ActivityObserver() {

    private var billingService: Billing? = null
    /**
     * Only the latest YooKassa flow is kept, and each diverted purchase replaces it.
     * onActivityResult therefore reaches only the most recent one.
     */
    private var billingYooMoney: YooKassaBilling? = null

    fun acknowledge(sku: String?) {
        billingService?.acknowledge(sku)
    }

    fun consume(sku: String?) {
        billingService?.consume(sku)
    }

    fun getCurrency(): String? {
        return null
    }

    fun getName(): String? {
        return null
    }

    fun getPurchases() {
        billingService?.getPurchases()
    }

    /**
     * Returns true, meaning use the store backend, as soon as any gate fails. For example,
     * currency "USD" returns true and "RUB" returns false.
     */
    fun isNotForYooKassa(storeItem: StoreItem): Boolean {
        if (!BuildConfig.YOOKASSA_BILLING) {
            return true
        }
        if (!StorePlatform.googlePlay) {
            return true
        }
        if (storeItem.currency.isEmpty()) {
            return true
        }
        return !storeItem.currency.contains("\u20bd") && !storeItem.currency.contains("RUB")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with any other request code are ignored here and never reach billingService.
        if (requestCode == 1 || requestCode == 2) {
            billingYooMoney?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    override fun onCreate() {
        billingService?.onCreate()
    }

    override fun onDestroy() {
        billingService?.onDestroy()
    }

    fun onMobileIntegrationInitialized() {
        billingService?.onMobileIntegrationInitialized()
    }

    override fun onNewIntent(intent: Intent?) {
        // no op
    }

    override fun onPause() {
        billingService?.onPause()
    }

    override fun onResume() {
        billingService?.onResume()
    }

    override fun onStart() {
        billingService?.onStart()
    }

    override fun onStop() {
        billingService?.onStop()
    }

    fun purchase(sku: String?, payload: String?) {
        billingService?.purchase(sku, payload)
    }

    /**
     * onComplete is only used on the YooKassa path. srProductInfoJson is only passed on the store
     * path, as the purchase payload.
     */
    fun purchaseInGameStoreItem(storeItem: StoreItem, srProductInfoJson: String, onComplete: ((String, String) -> Unit)?) {
        if (isNotForYooKassa(storeItem)) {
            purchase(storeItem.sku, srProductInfoJson)
        } else {
            // This mutates the caller's StoreItem: currency becomes "RUB" and price is rewritten
            // before the flow is built.
            storeItem.currency = "RUB"
            formatPrice(storeItem)
            billingYooMoney = YooKassaBilling(activity, storeItem, customerId)
            billingYooMoney?.purchase(onComplete)
        }
    }

    fun requestDetails(ids: Array<String>?) {
        billingService?.requestDetails(ids)
    }

    fun requestDetails(ids: Array<String>?, productType: String) {
        billingService?.requestDetails(ids, productType)
    }

    /**
     * Any platform other than Google Play or Amazon leaves billingService null.
     */
    init {
        when (StorePlatform.storePlatformType) {
            StorePlatform.StorePlatformType.GOOGLE_PLAY -> billingService = BillingGoogleNew(activity)
            StorePlatform.StorePlatformType.AMAZON_APPSTORE -> billingService = BillingAmazon(activity)
            else -> {
                // no op
            }
        }
    }

    /**
     * Strips spaces, commas, no-break spaces and ruble markers, so "1 299 ₽" becomes "1299".
     */
    private fun formatPrice(storeItem: StoreItem) {
        storeItem.price = storeItem.price
            .replace(" ", "")
            .replace(",", "")
            .replace("\u00a0", "")
            .replace("\u202f", "")
            .replace("RUB", "")
            .replace("\u20bd", "")
    }

    private fun showError() {
        helperFuncs.staticFields.showQuickToast("Ошибка!")
    }

    private fun showToken(data: Intent?) {
        if (data != null) {
            val result = Checkout.createTokenizationResult(data)
            val token = result.paymentToken
            helperFuncs.staticFields.showQuickToast("Успешно!")
        } else {
            showError()
        }
    }

    /**
     * Passed to YooKassaBilling as-is and may still be null.
     */
    var customerId: String? = null
}
