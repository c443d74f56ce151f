/*
 * Value object with three shapes from the two factories: progress(p) is not complete, done(true)
 * is complete at 100, done(false) is complete at 0. Exactly one of hasError, isComplete and
 * isProgressing is true for any instance.
 */
package com.privolor.livewallpaper.helper;

/** A step of an effect's download: progress in percent, completion or error. */
public class VfxDownloadState {

    public final int progress;
    public final boolean success;
    private final boolean complete;

    private VfxDownloadState(int progress, boolean success, boolean complete) {
        this.progress = progress;
        this.success = success;
        this.complete = complete;
    }

    static VfxDownloadState progress(int percent) {
        return new VfxDownloadState(percent, false, false);
    }

    static VfxDownloadState done(boolean success) {
        return new VfxDownloadState(success ? 100 : 0, success, true);
    }

    public boolean hasError() {
        return complete && !success;
    }

    public boolean isComplete() {
        return complete && success;
    }

    public boolean isProgressing() {
        return !complete;
    }
}
