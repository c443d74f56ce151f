package com.privolor.keyboard.theme.utils;

import android.app.ActivityManager;
import android.content.Context;

public class CommonUtils {

    /** Low-RAM devices show still previews instead of videos. */
    public static boolean canPlayVideo(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && !manager.isLowRamDevice();
    }
}
