/*
 * Writes an unexpected throwable with its stack trace to the log under the CrashReporter tag.
 */
package com.privolor.keyboard.theme.utils;

import android.util.Log;

public class CrashReporter {

    public static void logException(Throwable e) {
        Log.e("CrashReporter", "unexpected", e);
    }
}
