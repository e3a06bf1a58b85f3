package com.quanevo.bfg.placeholder.billing.yookassa.data

import com.google.gson.annotations.SerializedName

data class PaymentSubjectIndustryInfo(
    @SerializedName("federal_id")
    val federal_id: String,
    @SerializedName("document_date")
    val document_date: String,
    @SerializedName("document_number")
    val document_number: String,
    @SerializedName("value")
    val value: String
)
