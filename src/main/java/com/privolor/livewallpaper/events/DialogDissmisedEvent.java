package com.privolor.livewallpaper.events;

/** Posted when the download dialog of a live wallpaper closes. */
public class DialogDissmisedEvent {

    /**
     * Tells which wallpaper's download dialog closed.
     */
    public final String packageName;

    public DialogDissmisedEvent(String packageName) {
        this.packageName = packageName;
    }
}
