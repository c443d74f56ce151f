/*
 * Builds one carousel page's name, image URL and video URI from a theme or app entry of the
 * config, all resolved under the content server's base URL.
 */
package com.privolor.keyboard.theme.supercolor.carousel;

import android.content.Context;
import android.net.Uri;

import com.privolor.keyboard.data.ThemeAttrib;
import com.privolor.keyboard.theme.supercolor.prefs.AssetPaths;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.AppAttrib;

/** One carousel page: a name, its preview image and preview video on the content server. */
public class CarouselItem {

    public final String name;
    public final String imageUrl; // null when the config names no preview
    public final Uri videoUri;

    private CarouselItem(Context context, String name, String preview) {
        String baseUrl = AssetPaths.getBaseUrl(context);
        this.name = name;
        // For preview "a.jpg" the URL is baseUrl + "images/a.jpg"; a preview that isNotEmpty
        // rejects gives null, which the adapter shows as the built-in thumbnail.
        this.imageUrl = StringUtils.isNotEmpty(preview) ? baseUrl + "images/" + preview : null;
        // The video path comes from the name, not the preview: name "kitty" gives baseUrl +
        // "videos/kitty.mp4".
        this.videoUri = Uri.parse(baseUrl + "videos/" + name + ".mp4");
    }

    public static CarouselItem from(Context context, ThemeAttrib theme) {
        return new CarouselItem(context, theme.shortname, theme.preview);
    }

    public static CarouselItem from(Context context, AppAttrib app) {
        return new CarouselItem(context, app.shortname, app.preview_por);
    }
}
