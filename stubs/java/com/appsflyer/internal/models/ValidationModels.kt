/*
 * Stand-in for the validation results of AppsFlyer's purchase connector (com.appsflyer:purchase-connector, not
 * served): one result per purchase token; nothing builds them here, as no purchase is validated.
 */
package com.appsflyer.internal.models

class InAppPurchaseValidationResult(
    val success: Boolean,
    val productPurchase: ProductPurchase?,
    val failureData: ValidationFailureData?
)

/**
 * Both classes are empty here; the connector's versions carry the purchase and failure details.
 */
class ProductPurchase

class ValidationFailureData
