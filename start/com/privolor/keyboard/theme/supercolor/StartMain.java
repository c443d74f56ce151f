/*
 * Runs as a Robolectric test with native graphics, so views really draw. The AppHarness rule
 * starts Main, and the test waits until the native ad container holds a child. It then renders the
 * window's root view into a bitmap, writes that as a PNG and walks the same view tree to print its
 * texts.
 */
package com.privolor.keyboard.theme.supercolor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: opens Main as the launcher does, saves a picture of its screen as
 * target/main.png and prints the texts it shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void start() throws Exception {
        Main main = app.startMain();
        // let the preview images and the ad arrive
        ViewGroup adSlot = main.findViewById(R.id.wallpaper_native_ad_container);
        AppHarness.idleUntil(() -> adSlot.getChildCount() > 0);
        // createBitmap throws on a zero width or height, so the window must already be laid out
        // here. The decor view is the window's root, so the picture covers the whole window.
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + png.getAbsolutePath() + "; it shows:");
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews, so their labels print as well; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
