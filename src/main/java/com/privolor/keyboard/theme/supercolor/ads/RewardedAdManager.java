/*
 * Wraps one rewarded video ad: loadAd requests it with the rewarded unit id, the listener turns
 * load success or failure into an AdStatus and a granted reward into a RewardItem, and showAd
 * plays it in an activity. Both streams are event-like LiveData, so a screen that starts observing
 * after a load has finished does not see that old status.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;

/** Loads and shows a rewarded video ad; its load status and its reward as LiveData. */
public class RewardedAdManager {

    private final EventLiveData<AdStatus> adStatus = new EventLiveData<>();
    private final EventLiveData<RewardItem> reward = new EventLiveData<>();
    private final RewardedVideoAd ad;
    private final String adUnitId;

    public RewardedAdManager(Context context) {
        adUnitId = context.getString(R.string.admob_rewarded_vfx);
        ad = new RewardedVideoAd(context, new RewardedVideoAd.Listener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                adStatus.setValue(AdStatus.READY);
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                adStatus.setValue(AdStatus.ERROR);
            }

            @Override
            public void onRewarded(RewardItem item) {
                reward.setValue(item);
            }
        });
    }

    public void loadAd() {
        // Each call starts a new request; readiness arrives later through the status LiveData.
        ad.loadAd(adUnitId);
    }

    public void showAd(Activity activity) {
        ad.show(activity);
    }

    public LiveData<RewardItem> getRewardLiveData() {
        return reward;
    }

    public LiveData<AdStatus> getAdStatusLiveData() {
        return adStatus;
    }

    /** Tells observers only what happens after they start observing: a status is not replayed. */
    private static class EventLiveData<T> extends MutableLiveData<T> {
        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
            // A one-element array lets the lambda flip the flag; it is true only if a value was
            // already set when observing began.
            boolean[] skipCurrent = {getValue() != null};
            super.observe(owner, value -> {
                // LiveData hands the current value to a new active observer first, so that one
                // delivery is dropped and later ones pass through. Example: READY is set, then
                // observe is called, then ERROR is set, and the observer sees only ERROR.
                if (skipCurrent[0]) skipCurrent[0] = false;
                else observer.onChanged(value);
            });
        }
    }
}
