/*
 * Stand-in for the live wallpaper renderer's preview (a renderer is not rebuilt here): a plain
 * view that names the particle configs it is handed and emits the touches it gets.
 */
package com.privolor.livewallpaper.libgdx;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privolor.livewallpaper.wallpaperpreview.LibgdxPreview;

import effects.vfx.particle.data.ParticleConfig;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class LibgdxPreviewFragment extends Fragment implements LibgdxPreview {

    private final PublishSubject<MotionEvent> touches = PublishSubject.create();
    private ParticleConfig background = ParticleConfig.EMPTY;
    private ParticleConfig touch = ParticleConfig.EMPTY;
    private TextView view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0x30, 0x1B, 0x3F));
        view.setTextColor(Color.WHITE);
        view.setOnTouchListener((v, event) -> {
            touches.onNext(MotionEvent.obtain(event));
            return true;
        });
        show();
        return view;
    }

    private void show() {
        if (view == null) return;
        view.setText(requireArguments().getString("arg_wallpaper_packagename")
                + "\noverlay: " + background.title + "\ntouch: " + touch.title);
    }

    @Override
    public Observable<MotionEvent> getTouchEventStream() {
        return touches;
    }

    @Override
    public Fragment fragment() {
        return this;
    }

    @Override
    public void loadBackgroundParticles(ParticleConfig config) {
        background = config;
        show();
    }

    @Override
    public void loadTouchParticle(ParticleConfig config) {
        touch = config;
        show();
    }
}
