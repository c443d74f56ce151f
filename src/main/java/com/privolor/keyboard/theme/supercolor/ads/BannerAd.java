/*
 * Wraps an AdView set up with its unit id and size at construction. The offline and finishing
 * flags are captured once, then, so load decides on those snapshot values and not on the current
 * state. getAdView gives the view to place in a layout whether or not a request was made.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/** A banner ad, not requested when the device is offline or its activity is finishing. */
public class BannerAd {

    private final AdView adView;
    private final String name;
    private final boolean offline;
    private final boolean activityFinishing;
    private final AdRequest request;

    public BannerAd(Context context, String adUnitId, AdSize adSize, String name, boolean offline,
                    boolean activityFinishing, AdRequest request) {
        this.adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);
        this.name = name;
        this.offline = offline;
        this.activityFinishing = activityFinishing;
        this.request = request;
    }

    public void load() {
        if (offline || activityFinishing) {
            // The log reports only the offline flag; a skip caused by a finishing activity shows
            // offline false.
            Log.d("BannerAd", name + " not requested at " + request.placement + ": offline " + offline);
            return;
        }
        adView.loadAd();
    }

    public View getAdView() {
        return adView;
    }
}
