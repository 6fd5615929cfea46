// Stand-in for Google Mobile Ads' InterstitialAd (not served by any registry here): loadAd marks it loaded at once; show() opens a plain dialog in place of the ad.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

public final class InterstitialAd {
    private final Context context;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    // No ad network here: the unit id picks nothing.
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Loaded at once; the real ad loads in the background.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        new AlertDialog.Builder(context)
                .setTitle("Ad")
                .setMessage("Interstitial ad (stand-in)")
                .setPositiveButton("OK", null)
                .show();
    }
}
