/*
 * Describes one item as a Gson data class, with each property bound to a snake_case JSON key by
 * its SerializedName annotation. Nested types such as AmountInfo, MarkQuantityInfo, MarkCodeInfo
 * and PaymentSubjectIndustryInfo make up the item's JSON tree.
 */
package com.quanevo.bfg.placeholder.billing.yookassa.data

import com.google.gson.annotations.SerializedName

/**
 * Four properties (description, amount, vat_code, quantity) must be passed at construction. Every
 * other one defaults to null, and Gson leaves null fields out of its output unless configured to
 * serialize nulls.
 */
data class ItemsInfo(
    @SerializedName("description")
    val description: String,
    @SerializedName("amount")
    val amount: AmountInfo,
    @SerializedName("vat_code")
    val vat_code: Int,
    @SerializedName("quantity")
    val quantity: String,
    @SerializedName("measure")
    val measure: String? = null,
    @SerializedName("mark_quantity")
    val mark_quantity: MarkQuantityInfo? = null,
    @SerializedName("payment_subject")
    val payment_subject: String? = null,
    @SerializedName("payment_mode")
    val payment_mode: String? = null,
    @SerializedName("country_of_origin_code")
    val country_of_origin_code: String? = null,
    @SerializedName("customs_declaration_number")
    val customs_declaration_number: String? = null,
    @SerializedName("excise")
    val excise: String? = null,
    @SerializedName("product_code")
    val product_code: String? = null,
    @SerializedName("mark_code_info")
    val mark_code_info: MarkCodeInfo? = null,
    @SerializedName("mark_mode")
    val mark_mode: String? = null,
    @SerializedName("payment_subject_industry_d")
    val payment_subject_industry_d: PaymentSubjectIndustryInfo? = null
)
