/*
 * Stand-in for the ads SDK's banner view: a plain banner that shows once loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unlike the SDK's loadAd, which takes an AdRequest and fetches a banner, this only shows
     * local text.
     */
    public void loadAd() {
        AdNetwork.request(getContext(), adListener, () -> {
            float density = getResources().getDisplayMetrics().density;
            setMinHeight(Math.round(adSize.getHeight() * density));
            setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
            setText("Banner ad · " + adUnitId);
        });
    }
}
