/*
 * Checks for and fetches effect files. An effect counts as downloaded when the given path is a
 * folder under the app's files. download maps the zip download's percentages to progress states
 * and appends a success state after completion; onErrorReturn turns any error into one failure
 * state, so errors reach subscribers as a state and not through onError.
 */
package com.privolor.livewallpaper.helper;

import android.content.Context;
import android.util.Log;

import com.privolor.keyboard.theme.supercolor.prefs.AssetPaths;
import com.privolor.livewallpaper.data.AppDiskManagerBase;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** An effect's files: vfx/<kind>/<title>.zip on the content server, unpacked under the app's files. */
public class VfxDownloader {

    public static boolean isDownloaded(Context context, String path) {
        return new File(context.getFilesDir(), path).isDirectory();
    }

    /** The download's states on the main thread: progress, then completion or error. */
    public static Observable<VfxDownloadState> download(Context context, String title, String kind) {
        // The same relative path serves the URL and the local folder: kind touch and title stars
        // give <base>vfx/touch/stars.zip, unpacked into files/vfx/touch/stars.
        String path = "vfx/" + kind + "/" + title;
        return AppDiskManagerBase.downloadZip(AssetPaths.getBaseUrl(context) + path + ".zip", new File(context.getFilesDir(), path))
                .map(VfxDownloadState::progress)
                .concatWith(Observable.just(VfxDownloadState.done(true)))
                .onErrorReturn(error -> {
                    Log.e("VfxDownloader", path, error);
                    return VfxDownloadState.done(false);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
