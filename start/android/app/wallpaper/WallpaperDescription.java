/*
 * Robolectric 4.18.1's WallpaperManager shadow names this class of Android 16 in its fields and
 * methods, and Robolectric's SDK 35 jar lacks it; without it no WallpaperManager call can run
 * there. The empty class lets the shadow load; nothing uses it on SDK 35.
 */
package android.app.wallpaper;

/**
 * The shadow looks it up by this exact name and package.
 */
public final class WallpaperDescription {
}
