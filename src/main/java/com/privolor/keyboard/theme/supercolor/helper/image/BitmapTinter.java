package com.privolor.keyboard.theme.supercolor.helper.image;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

import java.util.Collections;

import io.reactivex.Single;

public class BitmapTinter {

    /** The bitmap's palette; a bitmap that gives no swatch gets one of the tint colour. */
    public static Single<Palette> generatePalette(Bitmap bitmap, int tintColor) {
        return Single.fromCallable(() -> {
            Palette palette = Palette.from(bitmap).generate();
            if (!palette.getSwatches().isEmpty()) {
                return palette;
            }
            // The single swatch, with population 1, means a bitmap that yields no colours still
            // gives a palette of the tint colour.
            return Palette.from(Collections.singletonList(new Palette.Swatch(tintColor, 1)));
        });
    }
}
