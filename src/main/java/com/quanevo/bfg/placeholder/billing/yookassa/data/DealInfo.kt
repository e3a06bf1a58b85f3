package com.quanevo.bfg.placeholder.billing.yookassa.data

import com.google.gson.annotations.SerializedName

data class DealInfo(
    @SerializedName("id")
    val id: String,
    @SerializedName("settlements")
    val settlements: List<Settlement>
) {
    data class Settlement(
        @SerializedName("type")
        val type: String,
        @SerializedName("amount")
        val amount: AmountInfo
    )
}
