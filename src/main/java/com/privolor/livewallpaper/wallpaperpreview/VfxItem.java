package com.privolor.livewallpaper.wallpaperpreview;

/** An effect in the preview's lists; downloaded is the lock mark (the effect needs unlocking). */
public class VfxItem {
    public boolean selected;
    public boolean downloaded;
    public String iconUrl;
    public boolean isNone;
}
