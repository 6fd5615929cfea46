package com.galrevo.app.whatsgroup.util

import android.app.Activity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

/**
 * Loads the banner into the activity's AdView and keeps an interstitial ready; also starts the
 * rewarded video that blocks interstitials for an hour.
 */
class Publicidad(val act: Activity, val adView: AdView) {

    private val intersticial = InterstitialAd(act)

    init {
        adView.loadAd(AdRequest.Builder().build())
        // The unit id must be set before the first loadAd.
        intersticial.setAdUnitId(INTERSTITIAL_UNIT_ID)
        intersticial.loadAd(AdRequest.Builder().build())
    }

    /**
     * Shows the interstitial only if it has finished loading, then requests the next one.
     */
    fun mostrarIntersticial() {
        // When not yet loaded nothing is shown and no new request is made; the pending load
        // carries on.
        if (intersticial.isLoaded) {
            intersticial.show()
            // An interstitial shows only once, so the next one is requested right away.
            intersticial.loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * The listener shows a loading dialog and plays the video as soon as it has loaded.
     */
    fun mostrarVideoIntersticial() {
        val video = MobileAds.getRewardedVideoAdInstance(act)
        val listener = AdmobVideoListener(act, video)
        video.setRewardedVideoAdListener(listener)
        // The dialog is up before the request, so the wait is visible until the listener plays the
        // video.
        listener.mostrarDialogo()
        video.loadAd(VIDEO_UNIT_ID, AdRequest.Builder().build())
    }

    companion object {
        private const val INTERSTITIAL_UNIT_ID = "interstitial-unit-id"
        private const val VIDEO_UNIT_ID = "rewarded-video-unit-id"
    }
}
