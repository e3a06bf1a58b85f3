/*
 * Holds optional code strings for ItemsInfo.mark_code_info, each bound by SerializedName to a JSON
 * key spelled like the property.
 */
package com.quanevo.bfg.placeholder.billing.yookassa.data

import com.google.gson.annotations.SerializedName

/**
 * All eleven properties default to null, so a caller sets only the ones it needs and Gson normally
 * omits the rest.
 */
data class MarkCodeInfo(
    @SerializedName("mark_code_raw")
    val mark_code_raw: String? = null,
    @SerializedName("unknown")
    val unknown: String? = null,
    @SerializedName("ean_8")
    val ean_8: String? = null,
    @SerializedName("ean_13")
    val ean_13: String? = null,
    @SerializedName("itf_14")
    val itf_14: String? = null,
    @SerializedName("gs_10")
    val gs_10: String? = null,
    @SerializedName("gs_1m")
    val gs_1m: String? = null,
    @SerializedName("short")
    val short: String? = null,
    @SerializedName("fur")
    val fur: String? = null,
    @SerializedName("egais_20")
    val egais_20: String? = null,
    @SerializedName("egais_30")
    val egais_30: String? = null
)
