// Stand-in for YooKassa's mobile checkout SDK (not served by any registry): the tokenization and 3-D Secure screens
// are one plain activity that answers at once. It answers cancelled unless a test's own call sets paymentToken
// (tokenization) or confirmed (3-D Secure); there is no card entry and no YooKassa server behind it.
package ru.yoomoney.sdk.kassa.payments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentMethodType
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentParameters

object Checkout {
    @JvmStatic var paymentToken: String? = null
    @JvmStatic var confirmed = false

    private const val EXTRA_TOKEN = "paymentToken"
    private const val EXTRA_URL = "confirmationUrl"

    @JvmStatic
    fun createTokenizeIntent(context: Context, paymentParameters: PaymentParameters): Intent =
        Intent(context, CheckoutActivity::class.java)

    @JvmStatic
    fun createTokenizationResult(data: Intent): TokenizationResult =
        TokenizationResult(data.getStringExtra(EXTRA_TOKEN)!!, PaymentMethodType.BANK_CARD)

    @JvmStatic
    fun createConfirmationIntent(context: Context, confirmationUrl: String, paymentMethodType: PaymentMethodType): Intent =
        Intent(context, CheckoutActivity::class.java).putExtra(EXTRA_URL, confirmationUrl)

    class CheckoutActivity : Activity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val token = paymentToken
            when {
                intent.hasExtra(EXTRA_URL) -> setResult(if (confirmed) RESULT_OK else RESULT_CANCELED)
                token != null -> setResult(RESULT_OK, Intent().putExtra(EXTRA_TOKEN, token))
                else -> setResult(RESULT_CANCELED)
            }
            finish()
        }
    }
}

data class TokenizationResult(val paymentToken: String, val paymentMethodType: PaymentMethodType)
