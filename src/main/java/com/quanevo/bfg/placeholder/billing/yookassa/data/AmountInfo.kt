package com.quanevo.bfg.placeholder.billing.yookassa.data

import com.google.gson.annotations.SerializedName

data class AmountInfo(
    @SerializedName("value")
    val value: String,
    @SerializedName("currency")
    val currency: String
)
