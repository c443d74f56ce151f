/*
 * A result in the LOADED state that also carries the native ad it loaded.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import com.google.android.gms.ads.formats.NativeAd;

public class LoadedAdResult extends AdResult {

    public final NativeAd nativeAd;

    public LoadedAdResult(NativeAd nativeAd) {
        super(State.LOADED);
        this.nativeAd = nativeAd;
    }
}
