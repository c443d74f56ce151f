/*
 * Robolectric tests of the live-wallpaper carousel that Main shows when an
 * OpenMoreLiveWallpapersEvent is posted. They follow a locked wallpaper from Unlock, through its
 * download dialog, to Apply and its preview screen. They also check that a dismissal event for
 * another package changes nothing, and that premium users get an empty, invisible ad slot.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.AppHarness;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.prefs.AppPrefs;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.events.OpenMoreLiveWallpapersEvent;
import com.privolor.livewallpaper.wallpaperpreview.WallpaperPreviewFragment;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.privolor.keyboard.theme.supercolor.AppHarness.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WallpapersCarouselFragmentTest {

    @Rule
    public final AppHarness app = new AppHarness();

    private Main main;

    private void openCarousel() {
        main = app.startMain();
        // The event is posted on the main thread the test runs on. idle then commits the fragment
        // swap that the assertion checks.
        EventBus.getInstance().post(new OpenMoreLiveWallpapersEvent());
        AppHarness.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content) instanceof WallpapersCarouselFragment);
    }

    private TextView button() {
        return main.findViewById(R.id.wallpaper_download);
    }

    @Test
    public void downloadUnlocksTheCentredWallpaperWhichOpensItsPreview() {
        openCarousel();
        DiscreteScrollView carousel = main.findViewById(R.id.carousel);
        carousel.scrollToPosition(1);
        AppHarness.idle();
        // The wallpaper at position 1 is not yet unlocked, so the button offers Unlock.
        assertEquals("Unlock", button().getText().toString());
        button().performClick();
        AppHarness.idle();
        // The download dialog is shown under the tag "WallpapersCarousel"; its status is polled
        // because the download runs off the main thread.
        DownloadThemeDialogWithAd dialog = (DownloadThemeDialogWithAd) main.getSupportFragmentManager().findFragmentByTag("WallpapersCarousel");
        TextView status = dialog.getDialog().findViewById(R.id.download_status);
        idleUntil(() -> "Downloaded".contentEquals(status.getText()));
        dialog.getDialog().findViewById(R.id.download_close).performClick();
        AppHarness.idle();
        // Closing the dialog after the download unlocks the centred wallpaper, and the label
        // becomes Apply.
        assertEquals("Apply", button().getText().toString());

        button().performClick();
        AppHarness.idle();
        WallpaperPreviewFragment preview = (WallpaperPreviewFragment) main.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content);
        // Apply opens the preview screen for the centred wallpaper, passing its package in the
        // arg_wallpaper_packagename argument.
        assertEquals("com.privolor.livewallpaper.sakura", preview.getArguments().getString("arg_wallpaper_packagename"));

        main.onBackPressed();
        AppHarness.idle();
        // Leaving the preview with back records wallpaper_applied in the default shared
        // preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app.context).getBoolean("wallpaper_applied", false));
    }

    @Test
    public void dismissalForAnotherPackageChangesNothing() {
        openCarousel();
        // The dismissal names starfall rather than the centred wallpaper, so neither the reward
        // flag nor the label may change.
        EventBus.getInstance().post(new DialogDissmisedEvent("com.privolor.livewallpaper.starfall"));
        assertFalse(AppPrefs.isRewardUnlocked(app.context));
        assertEquals("Unlock", button().getText().toString());
    }

    @Test
    public void premiumUserGetsNoAdWhenHidingIsOn() {
        // Premium is committed before the carousel opens, so the slot is hidden from the start.
        // INVISIBLE keeps its space.
        PreferenceManager.getDefaultSharedPreferences(app.context).edit().putBoolean(AppPrefs.KEY_PREMIUM, true).commit();
        openCarousel();
        ViewGroup adSlot = main.findViewById(R.id.wallpaper_native_ad_container);
        AppHarness.idle();
        assertEquals(View.INVISIBLE, adSlot.getVisibility());
        assertEquals(0, adSlot.getChildCount());
    }
}
