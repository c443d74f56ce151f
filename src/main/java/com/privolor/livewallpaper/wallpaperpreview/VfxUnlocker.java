package com.privolor.livewallpaper.wallpaperpreview;

import android.content.Context;
import android.content.SharedPreferences;

import com.privolor.livewallpaper.data.VfxServerEffect;

/** Locked effects, and the ones a rewarded video has unlocked. */
public class VfxUnlocker {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("vfx_unlocked", Context.MODE_PRIVATE);
    }

    /** True when the effect can be used: it isn't locked, or a reward has unlocked it. */
    public static boolean isUnlocked(Context context, VfxServerEffect effect) {
        // Keyed by title, so effects that share a title share their unlock.
        return !effect.isLocked() || prefs(context).getBoolean(effect.getTitle(), false);
    }

    public static void unlock(Context context, String title) {
        // apply writes to disk in the background, but the unlock is visible in memory at once.
        prefs(context).edit().putBoolean(title, true).apply();
    }
}
