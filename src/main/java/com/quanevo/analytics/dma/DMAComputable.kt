/*
 * Each implementation receives the GDPR flag and the ads-personalization flag through start.
 */
package com.quanevo.analytics.dma

import android.content.Context

/**
 * One service that DmaBuilder hands the user's consent (EU Digital Markets Act) to.
 */
interface DMAComputable {
    fun start(context: Context, isGdprStatus: Boolean, isAdsPersonalization: Boolean)
}
