package com.quanevo.bfg.placeholder.billing.yookassa.data

import com.google.gson.annotations.SerializedName

/**
 * The redirect confirmation: return_url is sent when the payment is created, confirmation_url comes back when the
 * payment needs 3-D Secure.
 */
data class ConfirmationInfo(
    @SerializedName("type")
    val type: String,
    @SerializedName("enforce")
    val enforce: Boolean? = null,
    @SerializedName("locale")
    val locale: String? = null,
    @SerializedName("return_url")
    val return_url: String? = null,
    @SerializedName("confirmation_url")
    val confirmation_url: String? = null
)
