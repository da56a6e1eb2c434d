// Stands in for AdMatrix's AdMob interstitial options (nothing reads them: no ad loads here).
package com.admatrix.interstitial.options;

public class AdMobInterstitialOptions {

    public static class Builder {

        public Builder setEnabled(boolean enabled) {
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            return this;
        }

        public AdMobInterstitialOptions build() {
            return new AdMobInterstitialOptions();
        }
    }
}
