package com.privolor.keyboard.theme.supercolor.ads;

/** Where an ad is requested from, for the logs of the ads that load. */
public class AdRequest {

    public final String placement;

    private AdRequest(String placement) {
        this.placement = placement;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String placement;

        /**
         * The placement may stay null. BannerAd uses it only in its log line.
         */
        public Builder setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(placement);
        }
    }
}
