/*
 * Inflates a native ad layout and copies the ad's headline, body and call-to-action text into it;
 * buildAdView picks the app-install layout or the content layout by the ad's type and then
 * delegates to build.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;

/** Fills a native ad layout (headline, body, call_to_action) with an ad. */
public class NativeAdBuilder {

    private final Context context;

    public NativeAdBuilder(Context context) {
        this.context = context;
    }

    public View build(NativeAd ad, int layoutRes) {
        // Inflated with no parent, so layout params from the root tag are not applied and the
        // caller must add the view to a container.
        View view = LayoutInflater.from(context).inflate(layoutRes, null, false);
        ((TextView) view.findViewById(R.id.headline)).setText(ad.getHeadline());
        ((TextView) view.findViewById(R.id.body)).setText(ad.getBody());
        ((TextView) view.findViewById(R.id.call_to_action)).setText(ad.getCallToAction());
        return view;
    }

    /** Fills the layout of the ad's kind: content or app install. */
    public View buildAdView(NativeAd ad, int contentLayoutRes, int appInstallLayoutRes) {
        // Any ad that is not a NativeAppInstallAd, including a content ad, gets the content
        // layout.
        return build(ad, ad instanceof NativeAppInstallAd ? appInstallLayoutRes : contentLayoutRes);
    }
}
