package com.privolor.keyboard.data;

/** A keyboard theme of the config's carousel; the paired theme is the one this app holds. */
public class ThemeAttrib {
    /**
     * The same name also names the theme's preview video file and ends its store package name.
     */
    public String shortname;
    public String preview;
    public boolean isPaired;
}
