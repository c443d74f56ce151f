/*
 * Robolectric tests of the dialog that Main shows when Apply is tapped on the paired keyboard
 * theme while Wave is not installed. Each test reaches the dialog the way a user would, through
 * the carousel button. The tests then check the preview video or its still image, the indented
 * text, and what "Get it now" records and opens.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.widget.TextView;

import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.AppHarness;
import com.privolor.keyboard.theme.supercolor.Main;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallWaveDialogFragmentTest {

    @Rule
    public final AppHarness app = new AppHarness();
    private Main main;


    /** Main with the paired theme's Apply tapped while Wave is not installed. */
    private Dialog openFromCarousel() {
        main = app.startMain();
        // Wave is not installed in the harness, so this tap shows the dialog. idle runs the queued
        // fragment transaction so the lookup by tag can find it.
        main.findViewById(R.id.wallpaper_download).performClick();
        AppHarness.idle();
        InstallWaveDialogFragment fragment = (InstallWaveDialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("InstallWaveDialog");
        return fragment.getDialog();
    }

    @Test
    public void getItNowRecordsClosesAndOpensWavesStorePage() {
        Dialog dialog = openFromCarousel();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.curtainVideoView).getVisibility());
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.textView1)).getText();
        // Exactly one indent span is expected across the whole text.
        assertEquals(1, text.getSpans(0, text.length(), LeadingMarginSpan.Standard.class).length);

        dialog.findViewById(R.id.btnGetItNow).performClick();
        AppHarness.idle();

        // Accepting is stored in the default shared preferences under install_wave_accepted. The
        // fragment is removed, and the next activity started is the Play Store link for Wave's
        // package.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app.context).getBoolean("install_wave_accepted", false));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("InstallWaveDialog"));
        assertEquals("market://details?id=" + Main.WAVE_PACKAGE,
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutVideoThePlaceholderImageShows() {
        // The device is marked low-RAM before Main starts, so it already holds when the dialog is
        // built. For that case the test expects the video gone and imgPreview shown.
        shadowOf((ActivityManager) app.context.getSystemService(Context.ACTIVITY_SERVICE)).setIsLowRamDevice(true);
        Dialog dialog = openFromCarousel();
        assertEquals(View.GONE, dialog.findViewById(R.id.curtainVideoView).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.imgPreview).getVisibility());
    }
}
