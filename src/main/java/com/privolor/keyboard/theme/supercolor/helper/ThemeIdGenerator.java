package com.privolor.keyboard.theme.supercolor.helper;

import com.privolor.keyboard.theme.kittyloveanimatedkeyboard.R;

public class ThemeIdGenerator {

    /** The theme this app holds: the last part of its package name. */
    public static String getPairedThemeName() {
        String appPackage = R.class.getPackage().getName();
        // A name with no dot gives -1 from lastIndexOf, so the whole name is returned.
        return appPackage.substring(appPackage.lastIndexOf('.') + 1);
    }
}
