package com.privolor.livewallpaper.data;

/** A live wallpaper of the config: its short name and portrait preview image. */
public class AppAttrib {
    /**
     * Either field may be null. WallpaperDetailFragment copies both through its arguments.
     */
    public String shortname;
    public String preview_por;
}
