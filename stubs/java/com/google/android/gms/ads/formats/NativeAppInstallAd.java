/*
 * Stand-in for the ads SDK's app install native ad: a native ad of the other kind.
 */
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {

    public NativeAppInstallAd(String headline, String body, String callToAction) {
        super(headline, body, callToAction);
    }
}
