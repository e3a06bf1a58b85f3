package com.quanevo.bfg.placeholder.billing.yookassa

import com.quanevo.bfg.placeholder.billing.yookassa.data.AmountInfo
import com.quanevo.bfg.placeholder.billing.yookassa.data.AuthorizationDetailsInfo
import com.quanevo.bfg.placeholder.billing.yookassa.data.CancellationDetailsInfo
import com.quanevo.bfg.placeholder.billing.yookassa.data.ConfirmationInfo
import com.quanevo.bfg.placeholder.billing.yookassa.data.DealInfo
import com.quanevo.bfg.placeholder.billing.yookassa.data.MetadataInfo
import com.quanevo.bfg.placeholder.billing.yookassa.data.PaymentMethodInfo
import com.quanevo.bfg.placeholder.billing.yookassa.data.RecipientInfo
import com.quanevo.bfg.placeholder.billing.yookassa.data.TransfersInfo
import com.google.gson.annotations.SerializedName

/**
 * Gson reads this by JSON key, so the SerializedName values must match the payload while
 * properties may be renamed, as cancel_details and auth_details are. Not every parameter has a
 * default, so there is no no-arg constructor; Gson then allocates the object without
 * calling the constructor, leaving absent fields null even when typed non-null, and ignoring the
 * null defaults. Gson turns JSON booleans in test, paid and refundable into "true" or "false", and
 * the timestamps stay unparsed strings.
 */
data class PaymentInfo(
  @SerializedName("id"                    ) val id                    : String,
  @SerializedName("status"                ) val status                : String,
  @SerializedName("amount"                ) val amount                : AmountInfo,
  @SerializedName("income_amount"         ) val income_amount         : AmountInfo?                       = null,
  @SerializedName("description"           ) val description           : String?                           = null,
  @SerializedName("recipient"             ) val recipient             : RecipientInfo,
  @SerializedName("payment_method"        ) val payment_method        : PaymentMethodInfo?                = null,
  @SerializedName("captured_at"           ) val captured_at           : String?                           = null,
  @SerializedName("created_at"            ) val created_at            : String,
  @SerializedName("expires_at"            ) val expires_at            : String?                           = null,
  @SerializedName("confirmation"          ) val confirmation          : ConfirmationInfo?                 = null,
  @SerializedName("test"                  ) val test                  : String,
  @SerializedName("refunded_amount"       ) val refunded_amount       : AmountInfo?                       = null,
  @SerializedName("paid"                  ) val paid                  : String,
  @SerializedName("refundable"            ) val refundable            : String,
  @SerializedName("receipt_registration"  ) val receipt_registration  : String?                           = null,
  @SerializedName("metadata"              ) val metadata              : MetadataInfo?                     = null,
  @SerializedName("cancellation_details"  ) val cancel_details        : CancellationDetailsInfo?          = null,
  @SerializedName("authorization_details" ) val auth_details          : AuthorizationDetailsInfo?         = null,
  @SerializedName("transfers"             ) val transfers             : TransfersInfo?                    = null,
  @SerializedName("deal"                  ) val deal                  : DealInfo?                         = null,
  @SerializedName("merchant_customer_id"  ) val merchant_customer_id  : String?                           = null
)
