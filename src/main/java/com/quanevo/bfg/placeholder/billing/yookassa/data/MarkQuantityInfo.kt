package com.quanevo.bfg.placeholder.billing.yookassa.data

import com.google.gson.annotations.SerializedName

/**
 * Integer numerator and denominator pair. Both values are required by the constructor.
 */
data class MarkQuantityInfo(
    @SerializedName("numerator")
    val numerator: Int,
    @SerializedName("denominator")
    val denominator: Int
)
