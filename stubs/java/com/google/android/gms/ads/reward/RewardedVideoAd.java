/*
 * Stand-in for the ads SDK's rewarded video ad: a plain ad that loads locally (and fails with no
 * network); shown, it is a plain screen of its own that grants the reward when it closes.
 */
package com.google.android.gms.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdNetwork;

public class RewardedVideoAd {

    public interface Listener {
        void onRewardedVideoAdLoaded();

        void onRewardedVideoAdFailedToLoad(int errorCode);

        void onRewarded(RewardItem item);
    }

    private final Context context;
    private final Listener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadAd(String adUnitId) {
        AdNetwork.request(context, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onRewardedVideoAdFailedToLoad(errorCode);
            }
        }, () -> {
            loaded = true;
            listener.onRewardedVideoAdLoaded();
        });
    }

    public void show(Activity activity) {
        if (!loaded) return;
        loaded = false;
        // The reward is granted on every close of the ad screen, however briefly shown; the ads
        // SDK grants it only once the video has been watched.
        RewardedAdActivity.onClosed = () -> listener.onRewarded(new RewardItem("unlock", 1));
        activity.startActivity(new Intent(activity, RewardedAdActivity.class));
    }
}
