/*
 * Stand-in for the ads SDK's AdLoader: loads a plain native ad made locally.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAd;

public class AdLoader {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd() {
        NativeAd ad = new NativeAd("Sponsored · " + builder.adUnitId, "A plain native ad", "Open");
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
