/*
 * Part of the ads SDK stand-in: ads are made locally, and like a real ad request they fail when
 * the device has no network. Results arrive later on the main thread, as the SDK's do.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public final class AdNetwork {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void request(Context context, AdListener listener, Runnable onLoaded) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        MAIN.post(() -> {
            if (!online) {
                if (listener != null) listener.onAdFailedToLoad(AdListener.ERROR_CODE_NETWORK_ERROR);
                return;
            }
            onLoaded.run();
            if (listener != null) listener.onAdLoaded();
        });
    }
}
