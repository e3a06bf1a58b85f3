package com.quanevo.bfg.placeholder.billing.yookassa.data

import com.google.gson.annotations.SerializedName

data class RecipientInfo(
    @SerializedName("account_id")
    val account_id: String,
    @SerializedName("gateway_id")
    val gateway_id: String
)
