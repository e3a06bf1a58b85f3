package com.quanevo.bfg.placeholder.billing.yookassa.data

import com.google.gson.annotations.SerializedName

data class PaymentMethodInfo(
    @SerializedName("type")
    val type: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("saved")
    val saved: Boolean,
    @SerializedName("title")
    val title: String? = null
)
