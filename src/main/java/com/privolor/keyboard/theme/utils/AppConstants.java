package com.privolor.keyboard.theme.utils;

/**
 * The constant is a package name; getShortName of it gives "defaultlivewallpaper".
 */
public class AppConstants {

    /** The live wallpaper applied when the app has no paired one, if it is installed. */
    public static final String DEFAULT_LIVE_WALLPAPER = "com.privolor.livewallpaper.defaultlivewallpaper";
}
