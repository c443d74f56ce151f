package com.privolor.keyboard.theme.utils;

import android.app.ActivityManager;
import android.content.Context;

public class CommonUtils {

    /** The last part of a package name: "neon" for "com.privolor.livewallpaper.neon". */
    public static String getShortName(String packageName) {
        // A name without dots comes back whole: lastIndexOf gives -1, so the substring starts at
        // 0.
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    /** A live wallpaper's theme id: its short name. */
    public static String getThemeId(String packageName) {
        return getShortName(packageName);
    }

    /** Low-RAM devices show still previews instead of videos. */
    public static boolean canPlayVideo(Context context) {
        // A missing activity service counts as unable to play video.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && !manager.isLowRamDevice();
    }
}
