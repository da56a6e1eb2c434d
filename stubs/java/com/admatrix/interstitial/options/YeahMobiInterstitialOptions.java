// Stands in for AdMatrix's YeahMobi interstitial options (nothing reads them: no ad loads here).
package com.admatrix.interstitial.options;

public class YeahMobiInterstitialOptions {

    public static class Builder {

        public Builder setEnabled(boolean enabled) {
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            return this;
        }

        public YeahMobiInterstitialOptions build() {
            return new YeahMobiInterstitialOptions();
        }
    }
}
