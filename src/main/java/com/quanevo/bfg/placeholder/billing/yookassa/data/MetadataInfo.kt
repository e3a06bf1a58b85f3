/*
 * Gson writes the nullable accountId map under the JSON key metadata.
 */
package com.quanevo.bfg.placeholder.billing.yookassa.data

import com.google.gson.annotations.SerializedName

data class MetadataInfo(
    @SerializedName("metadata")
    val accountId: Map<String, String>?
)
