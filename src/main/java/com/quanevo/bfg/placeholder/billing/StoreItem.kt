/*
 * Mutable product record; every field except sku defaults to empty.
 */
package com.quanevo.bfg.placeholder.billing

class StoreItem(
    var sku: String,

    var productName: String = "",

    var productDescription: String = "",

    var price: String = "",

    var currency: String = ""
)
