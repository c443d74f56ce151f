/*
 * Hosts the app's screens in one content container, starting with the keyboard theme carousel, and
 * gathers static actions that other screens call: applying a theme through the Wave keyboard,
 * opening store pages, and setting static or live wallpapers. Bus subscriptions are active only
 * between onResume and onPause, so an OnApplyPackage or OpenMoreLiveWallpapersEvent posted while
 * paused reaches no handler here. Screens opened through showScreen replace the container and join
 * the back stack. Every outgoing intent goes through openActivity, which adds a new-task flag when
 * needed and logs a missing handler instead of crashing.
 */
package com.privolor.keyboard.theme.supercolor;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.customization.InstallWaveDialogFragment;
import com.privolor.keyboard.theme.supercolor.customization.KeyboardsCarouselFragment;
import com.privolor.keyboard.theme.supercolor.prefs.AssetPaths;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperGalleryFragment;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpapersCarouselFragment;
import com.privolor.keyboard.theme.utils.AppConstants;
import com.privolor.keyboard.theme.utils.CommonUtils;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.events.OpenMoreLiveWallpapersEvent;
import com.privolor.livewallpaper.libgdx.LibgdxWallpaperService;
import com.privolor.livewallpaper.wallpaperpreview.WallpaperPreviewFragment;
import com.squareup.otto.Subscribe;

import java.io.IOException;

/** The launcher: shows the keyboard theme carousel, and holds the app's actions. */
public class Main extends FragmentActivity {

    private static final String TAG = "Main";
    public static final String WAVE_PACKAGE = "com.wave.keyboard";
    /**
     * Wave's apply action is its package name plus .APPLY_THEME, giving
     * com.wave.keyboard.APPLY_THEME.
     */
    public static final String ACTION_APPLY_THEME = WAVE_PACKAGE + ".APPLY_THEME";
    public static final String EXTRA_THEME_NAME = "theme_name";
    private static final String THEME_PACKAGE_PREFIX = "com.privolor.keyboard.theme.";
    /** The live wallpaper that the renderer's service shows. */
    public static final String KEY_LIVE_WALLPAPER = "live_wallpaper_package";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Gives the tracker the application context; until this runs, logScreen does nothing.
        AnalyticsTracker.getInstance().init(this);
        // On recreation the fragment manager restores the existing fragments, so adding the
        // carousel again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_simple_content, new KeyboardsCarouselFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the wallpapers menu item is handled here; any other item falls through to the
        // default handling.
        if (item.getItemId() != R.id.action_wallpapers) {
            return super.onOptionsItemSelected(item);
        }
        showScreen(new WallpaperGalleryFragment());
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so fragment transactions started by bus events only
        // run while the activity is resumed, before its state is saved.
        EventBus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.unregister(this);
    }

    @Subscribe
    public void onApplyPackage(OnApplyPackage event) {
        // With showPreviewScreen the wallpaper is first shown in a preview screen; otherwise the
        // package is applied at once.
        if (event.showPreviewScreen) {
            showScreen(WallpaperPreviewFragment.newInstance(event.packageName));
        } else {
            applyLiveWallpaper(this, event.packageName);
        }
    }

    @Subscribe
    public void onOpenMoreLiveWallpapers(OpenMoreLiveWallpapersEvent event) {
        showScreen(new WallpapersCarouselFragment());
    }

    /**
     * replace plus addToBackStack lets Back pop to the screen that was shown before.
     */
    private void showScreen(Fragment screen) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_simple_content, screen)
                .addToBackStack(null)
                .commit();
    }

    /** Applies the theme in the Wave keyboard, or invites to install Wave with the theme's video. */
    public static void applyTheme(Activity activity, String themeName) {
        // When Wave is installed, the theme name goes to Wave's apply action; otherwise a dialog
        // offers to install Wave, previewing the theme's video.
        if (isAvailable(activity, WAVE_PACKAGE)) {
            openActivity(activity, new Intent(ACTION_APPLY_THEME)
                    .setPackage(WAVE_PACKAGE)
                    .putExtra(EXTRA_THEME_NAME, themeName));
            return;
        }
        Bundle args = new Bundle();
        // For theme name "kitty" the dialog gets baseUrl + "videos/kitty.mp4", the same path
        // scheme CarouselItem builds for preview videos.
        args.putParcelable("arg_movie_uri", Uri.parse(AssetPaths.getBaseUrl(activity) + "videos/" + themeName + ".mp4"));
        args.putBoolean("arg_has_video_preview", CommonUtils.canPlayVideo(activity));
        InstallWaveDialogFragment dialog = new InstallWaveDialogFragment();
        dialog.setArguments(args);
        // The cast means callers must pass a FragmentActivity; a plain Activity throws
        // ClassCastException here.
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "InstallWaveDialog");
    }

    /** Opens the store page of the keyboard theme. */
    public static void downloadTheme(Context context, String themeName) {
        // Theme "kitty" opens the store page of com.privolor.keyboard.theme.kitty.
        openStorePage(context, THEME_PACKAGE_PREFIX + themeName);
    }

    public static void openInstallWave(Context context) {
        openStorePage(context, WAVE_PACKAGE);
    }

    /** Sets the system wallpaper to the app's wallpaper image. */
    public static void setStaticWallpaper(Context context) {
        try {
            // Decoding and setting the bitmap run on the calling thread; an IOException is only
            // logged, so the caller gets no failure signal.
            WallpaperManager.getInstance(context).setBitmap(
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.wallpaper_thumb));
        } catch (IOException e) {
            Log.e(TAG, "setStaticWallpaper", e);
        }
    }

    public static void applyDefaultLiveWallpaper(Context context) {
        // Goes through the same save-then-ask path as a package that arrives from the bus.
        applyLiveWallpaper(context, AppConstants.DEFAULT_LIVE_WALLPAPER);
    }

    /** Asks the system to set the renderer's live wallpaper, showing this package's wallpaper. */
    private static void applyLiveWallpaper(Context context, String packageName) {
        // The preference is written before the system screen opens and even if that screen is
        // cancelled or missing, so it may name a package that is not the wallpaper in use.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_LIVE_WALLPAPER, packageName).apply();
        // The component extra opens the system live wallpaper screen for this app's
        // LibgdxWallpaperService, where the user confirms.
        openActivity(context, new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(context, LibgdxWallpaperService.class)));
    }

    public static boolean isAvailable(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException when the package is not found, which is the
        // only path that returns false.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void openStorePage(Context context, String packageName) {
        openActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    private static void openActivity(Context context, Intent intent) {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "openActivity " + intent, e);
        }
    }
}
