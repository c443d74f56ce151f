/*
 * Stand-in for the ads SDK's AdLoader: loads a plain native ad made locally, a content ad and an
 * app install ad in turn.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

public class AdLoader {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    private static int loads;
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * Unlike the SDK, whose loadAd takes an AdRequest and fetches an ad remotely, this builds one
     * locally. It alternates plain and app install ads by a static counter that all loaders share.
     */
    public void loadAd() {
        NativeAd ad = loads++ % 2 == 0
                ? new NativeAd("Sponsored · " + builder.adUnitId, "A plain native ad", "Open")
                : new NativeAppInstallAd("Sponsored app · " + builder.adUnitId, "A plain app install ad", "Install");
        AdNetwork.request(builder.context, builder.adListener, () -> builder.nativeListener.onNativeAdLoaded(ad));
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(OnNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
