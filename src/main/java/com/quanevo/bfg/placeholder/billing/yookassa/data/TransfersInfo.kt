package com.quanevo.bfg.placeholder.billing.yookassa.data

import com.google.gson.annotations.SerializedName

data class TransfersInfo(
    @SerializedName("account_id")
    val account_id: String,
    @SerializedName("amount")
    val amount: AmountInfo,
    @SerializedName("status")
    val status: String,
    @SerializedName("platform_fee_amount")
    val platform_fee_amount: AmountInfo? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("metadata")
    val metadata: Map<String, String>? = null
)
