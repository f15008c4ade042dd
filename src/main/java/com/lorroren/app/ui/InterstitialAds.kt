/*
 * Keeps at most one loaded interstitial ad in a process-wide object and shows it on demand.
 * preload starts a load only when no ad is stored and none is in flight, and the load callback
 * either stores the ad or just clears the loading flag. showIfReady hands the stored ad out once;
 * after it is dismissed or fails to show, it preloads the next ad and calls onDone, and with
 * nothing ready it preloads and calls onDone at once.
 */
package com.lorroren.app.ui

import android.app.Activity
import android.content.Context
import com.lorroren.app.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

object InterstitialAds {
    private var ad: InterstitialAd? = null
    private var loading = false

    fun preload(context: Context) {
        // The loading flag stops repeated calls from starting overlapping loads while one is still
        // pending.
        if (loading || ad != null) return
        loading = true
        val appContext = context.applicationContext
        InterstitialAd.load(
            appContext,
            appContext.getString(R.string.admob_interstitial_unit_id),
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(loaded: InterstitialAd) {
                    ad = loaded
                    loading = false
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    ad = null
                    loading = false
                }
            },
        )
    }

    fun showIfReady(activity: Activity, onDone: () -> Unit) {
        val current = ad
        if (current == null) {
            preload(activity)
            onDone()
            return
        }
        // The ad is cleared before showing, so a second call during display cannot reuse it, and
        // the next ad comes only from the preload in the callbacks.
        ad = null
        current.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                preload(activity)
                onDone()
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                preload(activity)
                onDone()
            }
        }
        current.show(activity)
    }
}
