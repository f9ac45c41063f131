package com.torlatra.torrent.main

/**
 * Implemented by the activity that hosts the main screen: shows or hides its ad space and shows a
 * full-screen ad between screens.
 */
interface MainAdsController {
    fun enableAds()

    fun disableAds()

    fun showInterstitial()
}
