/*
 * Holds one RewardedAdManager, built from the Application when the view model is created;
 * getAdManager returns that same instance on every call, so the manager lives exactly as long as
 * the view model.
 */
package com.privolor.keyboard.theme.supercolor.reward;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.privolor.keyboard.theme.supercolor.ads.RewardedAdManager;

/** The activity's rewarded ads. */
public class RewardsViewModel extends AndroidViewModel {

    private final RewardedAdManager adManager;

    public RewardsViewModel(@NonNull Application application) {
        super(application);
        adManager = new RewardedAdManager(application);
    }

    public RewardedAdManager getAdManager() {
        return adManager;
    }
}
