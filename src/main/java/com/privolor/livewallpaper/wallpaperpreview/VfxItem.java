package com.privolor.livewallpaper.wallpaperpreview;

/** An effect in the preview's lists; downloaded: the effect is unlocked (no lock mark). */
public class VfxItem {
    /**
     * selected marks the chosen effect of its list.
     */
    public boolean selected;
    public boolean downloaded;
    public String iconUrl;
    public boolean isNone;
}
