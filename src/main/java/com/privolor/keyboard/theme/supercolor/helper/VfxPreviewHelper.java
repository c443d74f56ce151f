/*
 * Stores effect titles in one preferences file per theme id: the overlay and touch effects being
 * previewed, the saved pair, and an unlocked flag per title. init must run first, since every
 * other method uses the preferences it opens.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.content.Context;
import android.content.SharedPreferences;

/** A wallpaper theme's effects for its renderer: the one previewed, the ones saved and unlocked. */
public class VfxPreviewHelper {

    private final Context context;
    private SharedPreferences prefs;

    public VfxPreviewHelper(Context context) {
        this.context = context;
    }

    public void init(String themeId) {
        // Theme id "t1" uses the file vfx_t1, so each theme keeps its own choices.
        prefs = context.getSharedPreferences("vfx_" + themeId, Context.MODE_PRIVATE);
    }

    public void applyOverlay(String title) {
        prefs.edit().putString("preview_overlay", title).apply();
    }

    public void applyTouch(String title) {
        prefs.edit().putString("preview_touch", title).apply();
    }

    public void save(String overlayTitle, String touchTitle) {
        prefs.edit().putString("overlay", overlayTitle).putString("touch", touchTitle).apply();
    }

    public void unlock(String title) {
        prefs.edit().putBoolean("unlocked_" + title, true).apply();
    }
}
