/*
 * Implementations are started with a debug flag, report revenue with or without ad data, and can
 * be stopped.
 */
package com.quanevo.analytics.roi

import android.content.Context
import com.quanevo.analytics.AdsDataModel

/**
 * One revenue (ROI) tracker that RoiBuilder starts, stops and hands revenue to.
 */
interface ROIComputable {
    fun sendRevenue()

    fun sendRevenue(params: AdsDataModel)

    fun start(context: Context, isDebug: Boolean)

    fun stop()
}
