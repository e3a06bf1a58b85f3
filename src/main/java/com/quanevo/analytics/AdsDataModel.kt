package com.quanevo.analytics

/**
 * Mutable holder for one ad revenue record, handed to ROI trackers.
 */
class AdsDataModel (
    var adPlatform: String,
    var adSource: String, // e.g. AdMob
    var adFormat: String, // e.g. Banner
    var adUnitName: String, // e.g. Banner_Home
    var value: Double, // e.g. 2.50992
    var currency: String, // e.g. "USD",
)
