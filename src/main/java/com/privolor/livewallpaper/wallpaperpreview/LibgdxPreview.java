package com.privolor.livewallpaper.wallpaperpreview;

import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import effects.vfx.particle.data.ParticleConfig;
import io.reactivex.Observable;

/** The renderer of the preview screen, a child fragment loaded by name. */
public interface LibgdxPreview {

    Observable<MotionEvent> getTouchEventStream();

    /**
     * The fragment that the preview screen adds as a child to show the renderer.
     */
    Fragment fragment();

    /**
     * Passing ParticleConfig.EMPTY draws nothing.
     */
    void loadBackgroundParticles(ParticleConfig config);

    void loadTouchParticle(ParticleConfig config);
}
