/*
 * ItemsInfo nests this as mark_quantity, and nothing here checks the range of either Int.
 */
package com.quanevo.bfg.placeholder.billing.yookassa.data

import com.google.gson.annotations.SerializedName

data class MarkQuantityInfo(
    @SerializedName("numerator")
    val numerator: Int,
    @SerializedName("denominator")
    val denominator: Int
)
