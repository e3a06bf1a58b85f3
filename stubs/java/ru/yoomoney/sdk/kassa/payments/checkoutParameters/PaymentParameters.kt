// Stand-in for the payment parameters of YooKassa's mobile checkout SDK (not served by any registry): plain holders
// of what the app hands to the checkout.
package ru.yoomoney.sdk.kassa.payments.checkoutParameters

import java.math.BigDecimal
import java.util.Currency

data class Amount(val value: BigDecimal, val currency: Currency)

/**
 * Only BANK_CARD here; YooKassa's enum also lists other methods, such as SBERBANK.
 */
enum class PaymentMethodType { BANK_CARD }

data class PaymentParameters(
    val amount: Amount,
    val title: String,
    val subtitle: String,
    val clientApplicationKey: String,
    val shopId: String,
    val gatewayId: String? = null,
    val customReturnUrl: String? = null,
    val authCenterClientId: String? = null,
    val customerId: String? = null
)
