package com.privolor.keyboard.theme.supercolor.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The app's stored user state. */
public class AppPrefs {

    /** The purchase state; the purchase flow that sets it is not part of this app. */
    public static final String KEY_PREMIUM = "premium";

    /**
     * Every key lives in the default preferences file, the same one AssetPaths reads.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isPremium(Context context) {
        return prefs(context).getBoolean(KEY_PREMIUM, false);
    }

    /**
     * This class only ever sets this flag to true; it never reads or clears it.
     */
    public static void setInstallWaveAccepted(Context context) {
        prefs(context).edit().putBoolean("install_wave_accepted", true).apply();
    }

    /** Set when a rewarded download finished; one flag for the app, not per wallpaper. */
    public static void setRewardUnlocked(Context context, boolean unlocked) {
        prefs(context).edit().putBoolean("reward_unlocked", unlocked).apply();
    }

    public static boolean isRewardUnlocked(Context context) {
        return prefs(context).getBoolean("reward_unlocked", false);
    }

    /**
     * This flag too is only set here and never read or cleared in this class.
     */
    public static void markWallpaperApplied(Context context) {
        prefs(context).edit().putBoolean("wallpaper_applied", true).apply();
    }

    public static boolean isSwipeHintShown(Context context) {
        return prefs(context).getBoolean("swipe_hint_shown", false);
    }

    public static void setSwipeHintShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("swipe_hint_shown", shown).apply();
    }
}
