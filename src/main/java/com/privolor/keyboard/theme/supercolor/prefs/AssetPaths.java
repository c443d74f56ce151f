package com.privolor.keyboard.theme.supercolor.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;

/** Where the content server is: a setting, by default the one in res/values/strings.xml. */
public class AssetPaths {

    public static final String KEY_BASE_URL = "content_base_url";

    public static String getBaseUrl(Context context) {
        // A stored value wins over the resource. Callers append "lw/..." directly, so the value
        // needs a trailing slash.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_BASE_URL, context.getString(R.string.content_base_url));
    }
}
