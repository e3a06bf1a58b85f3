/*
 * Runs one purchase as a chain of callbacks. purchase opens the checkout, and onActivityResult,
 * which the hosting activity must forward, picks up each returned screen. send posts the HTTP
 * calls on OkHttp's threads, and onPayment, back on the UI thread, decides between completing and
 * confirming. The token, payment method and payment id fields carry state between these steps, so
 * one instance serves one purchase at a time.
 */
package com.quanevo.bfg.placeholder.billing.yookassa

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.google.gson.Gson
import com.quanevo.bfg.placeholder.billing.StoreItem
import com.quanevo.bfg.placeholder.billing.yookassa.data.AmountInfo
import com.quanevo.bfg.placeholder.billing.yookassa.data.ConfirmationInfo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import ru.yoomoney.sdk.kassa.payments.Checkout
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.Amount
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentMethodType
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentParameters
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Currency
import java.util.UUID

/**
 * Pays for one in-game store item: YooKassa's checkout turns the buyer's card into a payment token (request code 1),
 * the payment is created from the token through YooKassa's payments API, and a payment that asks for 3-D Secure is
 * confirmed in the checkout (request code 2) and read again. onComplete gets the payment id and the token once the
 * payment has succeeded; a cancelled or failed step completes nothing.
 * The payments API address is the system property "yookassa.api.url".
 */
class YooKassaBilling(private val activity: Activity, private val storeItem: StoreItem, private val customerId: String?) {

    private val client = OkHttpClient()
    /**
     * Rounded to two decimals, half up, and used for both the checkout and the payment request;
     * for example, a price of 0.125 becomes 0.13.
     */
    private val amount = BigDecimal(storeItem.price).setScale(2, RoundingMode.HALF_UP)
    /**
     * Set by purchase; while it is null, a successful payment is reported to nobody.
     */
    private var onComplete: ((String, String) -> Unit)? = null
    /**
     * Empty until the checkout returns a token; it is also handed to onComplete.
     */
    private var token = ""
    private var paymentMethodType = PaymentMethodType.BANK_CARD
    /**
     * Set from each payment response, so the confirmation step can read the same payment again.
     */
    private var paymentId = ""

    fun purchase(onComplete: ((String, String) -> Unit)?) {
        this.onComplete = onComplete
        val parameters = PaymentParameters(
            amount = Amount(amount, Currency.getInstance(storeItem.currency)),
            title = storeItem.productName,
            subtitle = storeItem.productDescription,
            clientApplicationKey = Constants.MERCHANT_TOKEN,
            shopId = Constants.SHOP_ID,
            gatewayId = Constants.GATEWAY_ID,
            customReturnUrl = RETURN_URL,
            authCenterClientId = Constants.CLIENT_ID,
            customerId = customerId
        )
        // The result comes back through the activity's onActivityResult with request code 1.
        activity.startActivityForResult(Checkout.createTokenizeIntent(activity, parameters), TOKENIZE_REQUEST)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any cancelled or failed screen, whether checkout or confirmation, ends the flow here.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == TOKENIZE_REQUEST && data != null) {
            val result = Checkout.createTokenizationResult(data)
            token = result.paymentToken
            paymentMethodType = result.paymentMethodType
            // A capture of true asks for the money to be taken at once, and the redirect
            // confirmation supplies the return address used for 3-D Secure.
            val payment = mapOf(
                "payment_token" to token,
                "amount" to AmountInfo(amount.toPlainString(), storeItem.currency),
                "capture" to true,
                "description" to storeItem.productName,
                "confirmation" to ConfirmationInfo(type = "redirect", return_url = RETURN_URL),
                "merchant_customer_id" to customerId
            )
            send(request("payments").post(Gson().toJson(payment).toRequestBody("application/json".toMediaType())))
        } else if (requestCode == CONFIRM_REQUEST) {
            // The payment is read again by its id to learn its status after confirmation.
            send(request("payments/$paymentId").get())
        }
    }

    /**
     * Uses Basic auth with the shop id and API token. A new Idempotence-Key on every build makes
     * each send a distinct request, and the system property can override the base address.
     */
    private fun request(path: String) = Request.Builder()
        .url(System.getProperty("yookassa.api.url", "https://api.yookassa.ru/v3/") + path)
        .header("Authorization", Credentials.basic(Constants.SHOP_ID, Constants.API_TOKEN))
        .header("Idempotence-Key", UUID.randomUUID().toString())

    private fun send(request: Request.Builder) {
        // enqueue runs the call off the calling thread; a network failure is only logged, so
        // onComplete is never called.
        client.newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "payment request failed", e)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response once the body is read, and the body string is kept for
                // the error log.
                val body = response.use { it.body?.string() }
                if (!response.isSuccessful) {
                    Log.e(TAG, "payment request failed: ${response.code} $body")
                    return
                }
                val payment = Gson().fromJson(body, PaymentInfo::class.java)
                // onPayment starts activities and runs onComplete, so it is moved to the UI
                // thread.
                activity.runOnUiThread { onPayment(payment) }
            }
        })
    }

    private fun onPayment(payment: PaymentInfo) {
        paymentId = payment.id
        val confirmationUrl = payment.confirmation?.confirmation_url
        // For example, succeeded completes with the id and token, and pending with a confirmation
        // address opens the confirmation. Any other status, or pending without an address, does
        // nothing, and a payment still pending after confirmation opens the confirmation again.
        if (payment.status == "succeeded") {
            onComplete?.invoke(payment.id, token)
        } else if (payment.status == "pending" && confirmationUrl != null) {
            activity.startActivityForResult(
                Checkout.createConfirmationIntent(activity, confirmationUrl, paymentMethodType), CONFIRM_REQUEST)
        }
    }

    companion object {
        private const val TAG = "YooKassaBilling"
        /**
         * The two request codes tell the two returned screens apart in onActivityResult.
         */
        private const val TOKENIZE_REQUEST = 1
        private const val CONFIRM_REQUEST = 2
        private const val RETURN_URL = "https://games.example/yookassa/return"
    }
}
