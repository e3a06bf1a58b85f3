package com.quanevo.bfg.placeholder.billing.yookassa.data

import com.google.gson.annotations.SerializedName

data class AuthorizationDetailsInfo(
    @SerializedName("rrn")
    val rrn: String? = null,
    @SerializedName("auth_code")
    val auth_code: String? = null,
    @SerializedName("three_d_secure")
    val three_d_secure: ThreeDSecure? = null
) {
    data class ThreeDSecure(
        @SerializedName("applied")
        val applied: Boolean
    )
}
