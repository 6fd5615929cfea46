/*
 * Runs one rewarded video ad: a loading dialog that cannot be cancelled shows while the ad loads,
 * and the ad is shown as soon as it has loaded. The dialog is dismissed when the ad opens, closes
 * or fails to load. A reward stores a deadline in default preferences and sets the process-wide
 * App.block_intersticial flag. Call mostrarDialogo before the load starts, so there is a dialog
 * for these callbacks to dismiss.
 */
package com.galrevo.app.whatsgroup.util

import android.content.Context
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.view.ContextThemeWrapper
import android.widget.ProgressBar
import android.widget.Toast

import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.galrevo.app.whatsgroup.R

import java.util.Date

class AdmobVideoListener(val ctx:Context, val mRewardedVideoAd:RewardedVideoAd): RewardedVideoAdListener{

    var dialogo: AlertDialog? = null

    fun mostrarDialogo(){
        val ctw = ContextThemeWrapper(ctx, R.style.MiAlertTheme)
        val d = AlertDialog.Builder(ctw).setTitle("Loading...")
        val b = ProgressBar(ctx)
        b.setPadding(10,10,10, 10)
        d.setView(b)
        d.setCancelable(false)
        // The dialog is kept in a field so the ad callbacks can dismiss it later; each call
        // replaces the reference.
        this.dialogo = d.create()
        dialogo!!.show()
    }


    override fun onRewardedVideoAdClosed() {
        dialogo?.dismiss();
    }

    override fun onRewardedVideoAdLeftApplication() {

    }

    override fun onRewardedVideoAdLoaded() {
        // Showing straight from the load callback means the ad appears with no further step once
        // it is ready.
        mRewardedVideoAd.show()
    }

    override fun onRewardedVideoAdOpened() {
        dialogo?.dismiss();
    }

    override fun onRewarded(p0: RewardItem) {
        val pref = PreferenceManager.getDefaultSharedPreferences(ctx)
        val time_hoy = Date().time
        // 60 * 60 * 1000 = 3,600,000 ms, so the stored value is one hour after the moment of
        // reward.
        val tiempo_add_3hours = time_hoy + (60 * 60 * 1000)
        // The flag takes effect at once in this process, while the stored time is kept across
        // restarts.
        App.block_intersticial = true

        pref.edit().putLong("VIDEO_INTERSTICIAL",tiempo_add_3hours).apply()

        Toast.makeText(ctx,"Ok :)", Toast.LENGTH_LONG).show()
    }

    override fun onRewardedVideoStarted() {

    }

    override fun onRewardedVideoAdFailedToLoad(p0: Int) {
        dialogo?.dismiss()
        Toast.makeText(ctx,"Failed Video Load :(", Toast.LENGTH_LONG).show()
    }
}
