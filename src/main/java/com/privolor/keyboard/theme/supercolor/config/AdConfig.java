/*
 * Holds one shared, mutable set of ad settings: native ads on; banner, placeholder and fallback
 * ads off; premiumHidesAds on; plus the carousel and native ad layouts. Its fields are public and
 * non-final, so any code may change them.
 */
package com.privolor.keyboard.theme.supercolor.config;

import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;

/** Which kind of ad the carousels show, and with which layouts. */
public class AdConfig {

    private static final AdConfig INSTANCE = new AdConfig();

    public boolean premiumHidesAds = true;
    public boolean nativeAdEnabled = true;
    public boolean bannerAdEnabled = false;
    public boolean placeholderAdEnabled = false;
    public boolean fallbackAdEnabled = false;
    public int carouselLayout = R.layout.fragment_carousel;
    public int nativeAdLayout = R.layout.admob_native_small;

    public static AdConfig getInstance() {
        return INSTANCE;
    }
}
