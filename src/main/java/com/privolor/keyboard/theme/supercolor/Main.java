package com.privolor.keyboard.theme.supercolor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.customization.InstallWaveDialogFragment;
import com.privolor.keyboard.theme.supercolor.customization.KeyboardsCarouselFragment;
import com.privolor.keyboard.theme.supercolor.prefs.AssetPaths;
import com.privolor.keyboard.theme.utils.CommonUtils;

/** The launcher: shows the keyboard theme carousel, and holds the app's actions. */
public class Main extends FragmentActivity {

    private static final String TAG = "Main";
    public static final String WAVE_PACKAGE = "com.wave.keyboard";
    public static final String ACTION_APPLY_THEME = WAVE_PACKAGE + ".APPLY_THEME";
    public static final String EXTRA_THEME_NAME = "theme_name";
    private static final String THEME_PACKAGE_PREFIX = "com.privolor.keyboard.theme.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AnalyticsTracker.getInstance().init(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_simple_content, new KeyboardsCarouselFragment())
                    .commit();
        }
    }

    /** Applies the theme in the Wave keyboard, or invites to install Wave with the theme's video. */
    public static void applyTheme(Activity activity, String themeName) {
        if (isAvailable(activity, WAVE_PACKAGE)) {
            openActivity(activity, new Intent(ACTION_APPLY_THEME)
                    .setPackage(WAVE_PACKAGE)
                    .putExtra(EXTRA_THEME_NAME, themeName));
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("arg_movie_uri", Uri.parse(AssetPaths.getBaseUrl(activity) + "videos/" + themeName + ".mp4"));
        args.putBoolean("arg_has_video_preview", CommonUtils.canPlayVideo(activity));
        InstallWaveDialogFragment dialog = new InstallWaveDialogFragment();
        dialog.setArguments(args);
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "InstallWaveDialog");
    }

    /** Opens the store page of the keyboard theme. */
    public static void downloadTheme(Context context, String themeName) {
        openStorePage(context, THEME_PACKAGE_PREFIX + themeName);
    }

    public static void openInstallWave(Context context) {
        openStorePage(context, WAVE_PACKAGE);
    }

    public static boolean isAvailable(Context context, String packageName) {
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
