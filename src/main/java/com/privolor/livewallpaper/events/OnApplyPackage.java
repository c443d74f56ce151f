/*
 * Immutable event carrying a package name and whether to open the preview screen first. The public
 * constructor fixes showPreviewScreen to false, so the Builder is the only way to set it true.
 * build passes what was set: packageName stays null and the flag false for any setter not called.
 */
package com.privolor.livewallpaper.events;

/** Asks Main to apply a live wallpaper, or first to open its preview screen. */
public class OnApplyPackage {

    public final String packageName;
    public final boolean showPreviewScreen;

    public OnApplyPackage(String packageName) {
        this(packageName, false);
    }

    private OnApplyPackage(String packageName, boolean showPreviewScreen) {
        this.packageName = packageName;
        this.showPreviewScreen = showPreviewScreen;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String packageName;
        private boolean showPreviewScreen;

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder showPreviewScreen(boolean showPreviewScreen) {
            this.showPreviewScreen = showPreviewScreen;
            return this;
        }

        public OnApplyPackage build() {
            return new OnApplyPackage(packageName, showPreviewScreen);
        }
    }
}
