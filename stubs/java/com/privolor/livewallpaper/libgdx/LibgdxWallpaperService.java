/*
 * Stand-in for the live wallpaper renderer's service (a renderer is not rebuilt here): the service
 * that the system runs as the live wallpaper. It draws the chosen wallpaper's downloaded image, or
 * one plain colour.
 */
package com.privolor.livewallpaper.libgdx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.utils.CommonUtils;
import com.privolor.livewallpaper.data.AppDiskManager;

import java.io.File;

public class LibgdxWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new Engine() {
            @Override
            public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
                String packageName = PreferenceManager.getDefaultSharedPreferences(LibgdxWallpaperService.this)
                        .getString(Main.KEY_LIVE_WALLPAPER, "");
                File image = new File(AppDiskManager.getAppDir(LibgdxWallpaperService.this, packageName),
                        CommonUtils.getShortName(packageName) + ".png");
                Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
                Canvas canvas = holder.lockCanvas();
                if (canvas == null) return;
                canvas.drawColor(Color.rgb(0xE8, 0x5A, 0x9B));
                if (bitmap != null) canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                holder.unlockCanvasAndPost(canvas);
            }
        };
    }
}
