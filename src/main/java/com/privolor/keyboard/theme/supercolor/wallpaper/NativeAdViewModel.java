/*
 * Loads one AdMob native ad the first time getNativeAd is called and publishes its state through
 * LiveData: LOADING at once, then a LoadedAdResult or an ERROR result. Later calls return the same
 * LiveData without starting another load.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.LoadedAdResult;

/** One native ad for the wallpaper screens of an activity: loading, then loaded or error. */
public class NativeAdViewModel extends AndroidViewModel {

    private MutableLiveData<AdResult> nativeAd;

    public NativeAdViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<AdResult> getNativeAd() {
        // The null check is what limits the load to one per view model.
        if (nativeAd == null) {
            nativeAd = new MutableLiveData<>(AdResult.of(AdResult.State.LOADING));
            new AdLoader.Builder(getApplication(), getApplication().getString(R.string.admob_native_main))
                    .forNativeAd(ad -> nativeAd.setValue(new LoadedAdResult(ad)))
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // The error code is dropped; observers see only the ERROR state.
                            nativeAd.setValue(AdResult.of(AdResult.State.ERROR));
                        }
                    })
                    .build()
                    .loadAd();
        }
        return nativeAd;
    }
}
