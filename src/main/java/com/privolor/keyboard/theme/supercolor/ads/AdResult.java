package com.privolor.keyboard.theme.supercolor.ads;

import android.util.Log;

/** The state of an ad request; a loaded native ad is a {@link LoadedAdResult}. */
public class AdResult {

    public enum State { LOADING, LOADED, ERROR, EMPTY }

    private final State state;

    /**
     * Protected so that LoadedAdResult can fix its state to LOADED together with its ad.
     */
    protected AdResult(State state) {
        this.state = state;
    }

    public static AdResult of(State state) {
        return new AdResult(state);
    }

    public boolean isLoading() {
        return state == State.LOADING;
    }

    public boolean isLoaded() {
        return state == State.LOADED;
    }

    public boolean isError() {
        return state == State.ERROR;
    }

    public boolean isEmpty() {
        return state == State.EMPTY;
    }

    /** Only a loaded native ad has a view to show; other results have nothing to display. */
    public void show() {
        // Only logs. The caller's ad slot keeps whatever it already showed.
        Log.d("AdResult", "show - nothing to display for " + state);
    }

    public void skip() {
        Log.d("AdResult", "skip - " + state);
    }
}
