package com.privolor.keyboard.theme.supercolor.ads;

/** The outcome of loading a rewarded ad. */
public enum AdStatus {
    /**
     * READY follows a successful load, and ERROR follows a failed one.
     */
    READY, ERROR
}
