/*
 * Two static checks: isOffline is true when there is no ConnectivityManager, no active network, or
 * an active network that is not connected; isActivityFinishing is true only for an Activity that
 * is finishing and false for any other Context.
 */
package com.privolor.keyboard.theme.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The two conditions under which a banner is not requested. */
public class ConnectivityUtils {

    public static boolean isOffline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network == null || !network.isConnected();
    }

    public static boolean isActivityFinishing(Context context) {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }
}
