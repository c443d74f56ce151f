package com.privolor.livewallpaper.events;

/** Asks Main to open the live wallpapers carousel. */
public class OpenMoreLiveWallpapersEvent {
}
