// Stand-in for Google Mobile Ads' MobileAds (not served by any registry here): hands out rewarded videos that "load" at once and reward on show().
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class MobileAds {
    private MobileAds() {}

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new StandInRewardedVideoAd();
    }

    private static final class StandInRewardedVideoAd implements RewardedVideoAd {
        private RewardedVideoAdListener listener;
        private boolean loaded;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            loaded = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) listener.onRewardedVideoAdLoaded();
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        /**
         * Here show() fires every callback at once with a fixed reward of 1 "reward"; the real SDK
         * plays a video first and grants the reward set up for the ad unit.
         */
        @Override
        public void show() {
            if (!loaded) return;
            loaded = false;
            if (listener == null) return;
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewarded(new RewardItem() {
                @Override public String getType() { return "reward"; }
                @Override public int getAmount() { return 1; }
            });
            listener.onRewardedVideoAdClosed();
        }
    }
}
