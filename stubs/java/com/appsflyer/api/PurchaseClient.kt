/*
 * Stand-in for AppsFlyer's purchase connector (com.appsflyer:purchase-connector, not served), a purchase-validation
 * service that is not rebuilt here: the client logs when it starts and stops observing the store's transactions
 * under the tag "PurchaseClient"; no purchase is validated, so the listener is never called.
 */
package com.appsflyer.api

import android.content.Context
import android.util.Log
import com.appsflyer.internal.models.InAppPurchaseValidationResult

class PurchaseClient private constructor(private val store: Store, private val sandbox: Boolean) {
    fun startObservingTransactions() {
        Log.i(TAG, "observing $store transactions, sandbox=$sandbox")
    }

    fun stopObservingTransactions() {
        Log.i(TAG, "stopped observing $store transactions")
    }

    interface InAppPurchaseValidationResultListener {
        fun onResponse(result: Map<String, InAppPurchaseValidationResult>?)

        fun onFailure(result: String, error: Throwable?)
    }

    class Builder(context: Context, private val store: Store) {
        private var sandbox = false

        fun setSandbox(sandbox: Boolean) = apply { this.sandbox = sandbox }

        /**
         * This and the listener setter below drop their argument, where the connector's builder
         * keeps both.
         */
        fun autoLogInApps(autoLog: Boolean) = this

        fun setInAppValidationResultListener(listener: InAppPurchaseValidationResultListener) = this

        fun build() = PurchaseClient(store, sandbox)
    }

    private companion object {
        const val TAG = "PurchaseClient"
    }
}
