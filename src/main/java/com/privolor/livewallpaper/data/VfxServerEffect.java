package com.privolor.livewallpaper.data;

/** An effect of the content server's VFX config. */
public class VfxServerEffect {

    private static final String NONE_TITLE = "none";

    String title;
    String icon; // made a full URL by PreviewConfigViewModel
    boolean locked;

    /**
     * Gives a new object on each call, so test for it with isNone, not by identity.
     */
    public static VfxServerEffect NONE() {
        VfxServerEffect none = new VfxServerEffect();
        none.title = NONE_TITLE;
        return none;
    }

    /**
     * Any effect titled "none" counts, including one sent by the server.
     */
    public boolean isNone() {
        return NONE_TITLE.equals(title);
    }

    public String getTitle() {
        return title;
    }

    public String getVfxIconUrl() {
        return icon;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setVfxIconUrl(String url) {
        icon = url;
    }
}
