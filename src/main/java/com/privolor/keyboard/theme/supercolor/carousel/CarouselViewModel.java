package com.privolor.keyboard.theme.supercolor.carousel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.LoadedAdResult;

import io.reactivex.Observable;

/** Native ads for the carousels, kept with the activity. */
public class CarouselViewModel extends AndroidViewModel {

    /**
     * This ViewModel is scoped to the activity, so the last successful ad outlives fragment
     * recreation. Only the latest success is kept.
     */
    private LoadedAdResult lastAd;

    public CarouselViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Loads a native ad; when the load fails and withFallback is set, the last loaded ad is given
     * instead, if there is one. Fails otherwise.
     */
    public Observable<LoadedAdResult> loadNativeAd(boolean withFallback) {
        // Observable.create is cold, so each subscription starts a new ad load.
        return Observable.create(emitter -> new AdLoader.Builder(getApplication(), getApplication().getString(R.string.admob_native_main))
                .forNativeAd(ad -> {
                    lastAd = new LoadedAdResult(ad);
                    emitter.onNext(lastAd);
                    // Emits at most one ad and then completes. Emissions sent after the subscriber
                    // disposes are dropped.
                    emitter.onComplete();
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (withFallback && lastAd != null) {
                            emitter.onNext(lastAd);
                            emitter.onComplete();
                        } else {
                            // tryOnError avoids sending the error to the global RxJava handler
                            // when the subscriber has already disposed.
                            emitter.tryOnError(new IllegalStateException("native ad failed to load: " + errorCode));
                        }
                    }
                })
                .build()
                .loadAd());
    }
}
