package com.quanevo.bfg.placeholder.videoAds

import com.quanevo.bfg.placeholder.billing.ActivityObserver

/**
 * Rewarded and interstitial ads. The engine's ad calls (JProxy) are empty, so it only follows the
 * activity's lifecycle.
 */
class VideoAdsManager : ActivityObserver()
