/*
 * Groups the YooKassa shop, client and token settings in a companion object. GATEWAY_ID is a
 * nullable val, not a const.
 */
package com.quanevo.bfg.placeholder.billing.yookassa

class Constants {
    companion object {
        val GATEWAY_ID: String? = null

        const val SHOP_ID: String = "YOUR_SHOP_ID"

        const val CLIENT_ID: String = "YOUR_CLIENT_ID"

        const val API_TOKEN: String = "YOUR_API_TOKEN"

        const val MERCHANT_TOKEN: String = "YOUR_MERCHANT_TOKEN"
    }
}
