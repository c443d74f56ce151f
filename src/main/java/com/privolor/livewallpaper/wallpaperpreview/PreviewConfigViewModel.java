/*
 * Fetches vfx/config.json from the content server once per view model on an io thread and posts
 * the parsed VfxServerConfig to LiveData, or null on any failure. Before posting, it rewrites each
 * effect's icon from a file name into a full URL under vfx/icons/. Observers get no value until
 * the fetch finishes.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.privolor.keyboard.theme.supercolor.prefs.AssetPaths;
import com.privolor.livewallpaper.data.VfxServerConfig;
import com.privolor.livewallpaper.data.VfxServerEffect;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

/** The content server's VFX config, fetched once; null when it can't be had. */
public class PreviewConfigViewModel extends AndroidViewModel {

    private MutableLiveData<VfxServerConfig> config;

    public PreviewConfigViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<VfxServerConfig> getConfigLiveData() {
        if (config == null) {
            config = new MutableLiveData<>();
            // Read on the calling thread and handed to the background task as a plain string.
            String baseUrl = AssetPaths.getBaseUrl(getApplication());
            // postValue because the fetch runs off the main thread.
            Schedulers.io().scheduleDirect(() -> config.postValue(fetch(baseUrl)));
        }
        return config;
    }

    private static VfxServerConfig fetch(String baseUrl) {
        try (Reader reader = new InputStreamReader(new URL(baseUrl + "vfx/config.json").openStream())) {
            VfxServerConfig fetched = new Gson().fromJson(reader, VfxServerConfig.class);
            // The two lists are joined only so that icons can be rewritten in one pass; the
            // returned config keeps its own lists, which hold the same effect objects.
            List<VfxServerEffect> effects = new ArrayList<>(fetched.getOverlayVfxEffects());
            effects.addAll(fetched.getTouchVfxEffects());
            for (VfxServerEffect effect : effects) {
                // Icon stars.png becomes <base>vfx/icons/stars.png.
                effect.setVfxIconUrl(baseUrl + "vfx/icons/" + effect.getVfxIconUrl());
            }
            return fetched;
        } catch (Exception e) {
            Log.e("PreviewConfigViewModel", "fetch", e);
            return null;
        }
    }
}
