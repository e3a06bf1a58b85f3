package com.quanevo.bfg.placeholder.billing.yookassa.data

import com.google.gson.annotations.SerializedName

data class CancellationDetailsInfo(
    @SerializedName("party")
    val party: String,
    @SerializedName("reason")
    val reason: String
)
