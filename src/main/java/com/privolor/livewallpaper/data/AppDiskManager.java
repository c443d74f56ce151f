/*
 * Places a live wallpaper's files in downloadedThemes/<packageName> under the app's files folder,
 * whose parent getAppsDir creates on each call. appResourcesExist counts them as present when
 * <shortName>.png is a regular file in that folder.
 */
package com.privolor.livewallpaper.data;

import android.content.Context;

import java.io.File;

/** Live wallpapers' downloaded files: downloadedThemes/<package>/, with <shortname>.png. */
public class AppDiskManager extends AppDiskManagerBase {

    public static final String THEMES_DIR = "downloadedThemes/";

    public static File getAppDir(Context context, String packageName) {
        return new File(getAppsDir(context, THEMES_DIR), packageName);
    }

    public static boolean appResourcesExist(Context context, String packageName, String shortName) {
        return new File(getAppDir(context, packageName), shortName + ".png").isFile();
    }
}
