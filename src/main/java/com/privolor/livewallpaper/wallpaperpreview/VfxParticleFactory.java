/*
 * Reads a downloaded effect's particle.json with Gson and sets the config's title to the effect's
 * title, replacing any title in the file. A missing file, a read error or a parse error is logged
 * and gives the shared ParticleConfig.EMPTY.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import effects.vfx.particle.data.ParticleConfig;

public class VfxParticleFactory {

    /** The effect's downloaded particle.json (vfx/<kind>/<title>/); EMPTY when it can't be read. */
    public static ParticleConfig create(Context context, String title, String kind) {
        File file = new File(context.getFilesDir(), "vfx/" + kind + "/" + title + "/particle.json");
        try (Reader reader = new FileReader(file)) {
            ParticleConfig config = new Gson().fromJson(reader, ParticleConfig.class);
            // Gson returns null for an empty file, so this line throws a NullPointerException,
            // which the catch below turns into EMPTY.
            config.title = title;
            return config;
        } catch (IOException | RuntimeException e) {
            Log.e("VfxParticleFactory", file.getPath(), e);
            return ParticleConfig.EMPTY;
        }
    }
}
