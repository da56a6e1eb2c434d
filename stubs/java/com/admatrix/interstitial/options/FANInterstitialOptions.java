// Stands in for AdMatrix's FAN interstitial options (nothing reads them: no ad loads here).
package com.admatrix.interstitial.options;

public class FANInterstitialOptions {

    public static class Builder {

        public Builder setEnabled(boolean enabled) {
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            return this;
        }

        public FANInterstitialOptions build() {
            return new FANInterstitialOptions();
        }
    }
}
