package com.privolor.keyboard.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.privolor.livewallpaper.data.AppAttrib;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The app's config, shipped in assets/config.json: the paired theme's preview, the carousel's
 * keyboard themes, the paired live wallpaper and more live wallpapers.
 */
public class ConfigResponse {

    private static final String CONFIG_FILE = "config.json";

    public String preview;
    public String icon;
    public List<ThemeAttrib> kb_carousel;
    public AppAttrib pairedLW;
    public List<AppAttrib> more_lw;

    /**
     * Transient so Gson neither reads nor writes it. Only the fallback below sets it, so a parsed
     * config counts as non-empty even when every field is missing.
     */
    private transient boolean empty;

    /** Never null: a missing or unreadable config gives an empty one. */
    public static ConfigResponse load(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
            ConfigResponse config = new Gson().fromJson(reader, ConfigResponse.class);
            // Gson returns null for an empty file. That case falls through to the empty config,
            // the same as a read or parse failure.
            if (config != null) {
                return config;
            }
        } catch (Exception e) {
            Log.e("ConfigResponse", "load", e);
        }
        ConfigResponse config = new ConfigResponse();
        config.empty = true;
        return config;
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean hasPairedLW() {
        return pairedLW != null && pairedLW.shortname != null && !pairedLW.shortname.isEmpty();
    }

    public boolean hasMoreLivewallpapers() {
        return more_lw != null && !more_lw.isEmpty();
    }
}
