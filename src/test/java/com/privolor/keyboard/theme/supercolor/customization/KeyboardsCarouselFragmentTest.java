/*
 * Robolectric tests of the keyboard-theme carousel on Main and the ad slot beneath it. They check
 * the order of themes, and where the single button leads: into Wave for the paired theme, to the
 * install dialog when Wave is missing, or to the Play Store for other themes. They also check
 * which ad fills the slot: a native ad tinted to match the preview, a banner when native ads are
 * off, and nothing for premium users or when offline. AdConfig is a process-wide singleton, so
 * tests that change it depend on tearDown to put it back.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.AppHarness;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.config.AdConfig;
import com.privolor.keyboard.theme.supercolor.prefs.AppPrefs;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.privolor.keyboard.theme.supercolor.AppHarness.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeyboardsCarouselFragmentTest {

    @Rule
    public final AppHarness app = new AppHarness();

    private Main main;

    @After
    public void tearDown() {
        // Restores native on and banner off after every test, so the flags flipped in
        // bannerShowsWhenNativeAdsAreOff do not leak into the native-ad tests that run later.
        AdConfig.getInstance().nativeAdEnabled = true;
        AdConfig.getInstance().bannerAdEnabled = false;
    }

    private void start() {
        main = app.startMain();
    }

    private TextView button() {
        return main.findViewById(R.id.wallpaper_download);
    }

    private ViewGroup adSlot() {
        return main.findViewById(R.id.wallpaper_native_ad_container);
    }

    @Test
    public void startShowsPairedThemeFirstThenTheConfigThemes() {
        start();
        DiscreteScrollView carousel = main.findViewById(R.id.carousel);
        // Four items: the paired theme first, then the three themes from the config the content
        // server serves.
        assertEquals(4, carousel.getAdapter().getItemCount());
        assertEquals("Apply", button().getText().toString());
        // Carousel rows are bound after more looper work, so the test waits for them before
        // reading the first row's name.
        idleUntil(() -> carousel.getChildCount() > 1);
        assertEquals("kittyloveanimatedkeyboard", ((TextView) carousel.getChildAt(0).findViewById(R.id.carousel_item_name)).getText().toString());
    }

    @Test
    public void pairedThemeIsAppliedInWave() {
        PackageInfo wave = new PackageInfo();
        wave.packageName = Main.WAVE_PACKAGE;
        // Registering a PackageInfo with Wave's package name in the shadow package manager makes
        // Wave count as installed. Apply then sends an intent to Wave carrying the theme name
        // extra.
        shadowOf(app.context.getPackageManager()).installPackage(wave);
        start();
        button().performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Main.WAVE_PACKAGE, intent.getPackage());
        assertEquals("kittyloveanimatedkeyboard", intent.getStringExtra(Main.EXTRA_THEME_NAME));
    }

    @Test
    public void withoutWaveTheInstallDialogShows() {
        start();
        button().performClick();
        AppHarness.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("InstallWaveDialog") instanceof InstallWaveDialogFragment);
        // No activity is started when Wave is missing; the dialog is the only result.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anotherThemeOffersItsDownload() {
        start();
        DiscreteScrollView carousel = main.findViewById(R.id.carousel);
        // Position 2 is a theme other than the paired one. The button label changes after
        // scrolling, so the test waits for "Download theme" before tapping; the tap leads to that
        // theme's Play Store page.
        carousel.scrollToPosition(2);
        idleUntil(() -> "Download theme".contentEquals(button().getText()));
        button().performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.privolor.keyboard.theme.pinkgalaxy", intent.getDataString());
    }

    @Test
    public void nativeAdButtonTakesThePreviewColour() {
        start();
        // The native ad is added to the slot after it loads on another thread, hence the wait for
        // its single child.
        idleUntil(() -> adSlot().getChildCount() == 1);
        View cta = adSlot().findViewById(R.id.call_to_action);
        assertEquals(View.VISIBLE, adSlot().getVisibility());
        // The call-to-action background is a StateListDrawable. Its current state is the
        // PaintDrawable that holds the tint.
        PaintDrawable paint = (PaintDrawable) ((StateListDrawable) cta.getBackground()).getCurrent();
        int color = paint.getPaint().getColor();
        // Only the red and green channels are checked below, each within 12. For example, 0xe25e98
        // differs by 6 and 4 and passes.
        assertNotEquals(ContextCompat.getColor(app.context, R.color.detail_native_cta), color);
        // the paired theme's preview is plain 0xe85a9b; the palette quantizes it slightly
        assertTrue(Math.abs(((color >> 16) & 0xff) - 0xe8) < 12 && Math.abs(((color >> 8) & 0xff) - 0x5a) < 12);
    }

    @Test
    public void premiumUserGetsNoAdWhenHidingIsOn() {
        // commit writes synchronously before Main starts, so the premium flag is already set when
        // the ad slot is set up.
        PreferenceManager.getDefaultSharedPreferences(app.context).edit().putBoolean(AppPrefs.KEY_PREMIUM, true).commit();
        start();
        AppHarness.idle();
        // INVISIBLE rather than GONE, so the slot keeps its space but stays empty.
        assertEquals(View.INVISIBLE, adSlot().getVisibility());
        assertEquals(0, adSlot().getChildCount());
    }

    @Test
    public void bannerShowsWhenNativeAdsAreOff() {
        // Both flags are set before start, so the slot is filled with a banner during startup and
        // no further idling is needed.
        AdConfig.getInstance().nativeAdEnabled = false;
        AdConfig.getInstance().bannerAdEnabled = true;
        start();
        AdView banner = (AdView) adSlot().getChildAt(0);
        assertNotNull(banner);
        assertTrue(banner.getText().toString().startsWith("Banner ad"));
    }

    @Test
    public void noNetworkNoAd() {
        ConnectivityManager manager = (ConnectivityManager) app.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so no ad view is ever added to the
        // slot.
        shadowOf(manager).setActiveNetworkInfo(null);
        start();
        AppHarness.idle();
        assertEquals(0, adSlot().getChildCount());
    }
}
