/*
 * Shows a dialog that downloads and unpacks a live wallpaper's zip, with percent progress and a
 * native ad taken from the activity-scoped NativeAdViewModel once one has loaded. newInstance puts
 * the package name and the dismiss-when-done flag in the arguments. onViewCreated builds the URL
 * from the base URL and the package's short name, runs AppDiskManager.downloadZip on the io
 * scheduler and updates the views on the main thread. onDestroyView disposes that subscription,
 * and each onDismiss posts a DialogDissmisedEvent with the package name.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.LoadedAdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdBuilder;
import com.privolor.keyboard.theme.supercolor.prefs.AssetPaths;
import com.privolor.keyboard.theme.utils.CommonUtils;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Downloads a live wallpaper's files (lw/<shortname>.zip on the content server) into its
 * AppDiskManager folder, with its progress and a native ad; its dismissal is posted as a
 * DialogDissmisedEvent.
 */
public class DownloadThemeDialogWithAd extends DialogFragment {

    /**
     * The running download subscription; it is set in onViewCreated and disposed in onDestroyView,
     * so it is non-null only after the view has been created.
     */
    private Disposable download;

    /**
     * Both values go through the Bundle so they are still there when the framework recreates the
     * fragment.
     */
    public static DownloadThemeDialogWithAd newInstance(String packageName, boolean dismissWhenDone) {
        Bundle args = new Bundle();
        args.putString("arg_package_name", packageName);
        args.putBoolean("arg_dismiss_when_done", dismissWhenDone);
        DownloadThemeDialogWithAd dialog = new DownloadThemeDialogWithAd();
        dialog.setArguments(args);
        return dialog;
    }

    private String getPackageName() {
        return requireArguments().getString("arg_package_name");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_download_theme, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        TextView status = view.findViewById(R.id.download_status);
        ProgressBar progress = view.findViewById(R.id.download_progress);
        view.findViewById(R.id.download_close).setOnClickListener(v -> dismiss());

        ViewGroup adContainer = view.findViewById(R.id.download_native_ad_container);
        // Scoped to the activity, so the ad is loaded once and reused by later dialogs in that
        // activity; LOADING and ERROR results leave the container as it is.
        ViewModelProviders.of(requireActivity()).get(NativeAdViewModel.class).getNativeAd()
                .observe(getViewLifecycleOwner(), result -> {
                    if (!result.isLoaded()) return;
                    adContainer.removeAllViews();
                    adContainer.addView(new NativeAdBuilder(getContext()).buildAdView(((LoadedAdResult) result).nativeAd,
                            R.layout.admob_wallpaper_native_content, R.layout.admob_wallpaper_native_app_install));
                });

        String packageName = getPackageName();
        // Nothing is inserted before "lw/", so the base URL needs its trailing slash:
        // com.privolor.livewallpaper.neon gives <base>lw/neon.zip.
        String url = AssetPaths.getBaseUrl(requireContext()) + "lw/" + CommonUtils.getShortName(packageName) + ".zip";
        // Files unpack into downloadedThemes/<packageName>/ under the app's files folder, the same
        // folder AppDiskManager.appResourcesExist checks.
        download = AppDiskManager.downloadZip(url, AppDiskManager.getAppDir(requireContext(), packageName))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(percent -> {
                    progress.setProgress(percent);
                    status.setText(getString(R.string.download_progress, percent));
                }, error -> {
                    Log.e("DownloadThemeDialog", "download " + url, error);
                    status.setText(R.string.download_failed);
                }, () -> {
                    progress.setProgress(100);
                    status.setText(R.string.download_done);
                    // Without the flag, the done text stays visible until the close button is
                    // pressed.
                    if (requireArguments().getBoolean("arg_dismiss_when_done")) dismiss();
                });
    }

    @Override
    public void onDestroyView() {
        // Stops callbacks into views that are being destroyed.
        download.dispose();
        super.onDestroyView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posted after super.onDismiss, whether the download finished, failed or was closed early.
        EventBus.getInstance().post(new DialogDissmisedEvent(getPackageName()));
    }
}
