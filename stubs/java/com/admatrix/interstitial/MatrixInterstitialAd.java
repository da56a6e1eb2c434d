// Stands in for AdMatrix's mediated interstitial: no ad network serves it here, so no ad ever loads.
package com.admatrix.interstitial;

import android.content.Context;

import com.admatrix.interstitial.options.AdMobInterstitialOptions;
import com.admatrix.interstitial.options.FANInterstitialOptions;
import com.admatrix.interstitial.options.YeahMobiInterstitialOptions;

/**
 * The options handed to the Builder are ignored here, while the real builder passes them on to
 * each ad network.
 */
public class MatrixInterstitialAd {

    public void load() {
    }

    public void reload() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder setAdMobOptions(AdMobInterstitialOptions options) {
            return this;
        }

        public Builder setFANOptions(FANInterstitialOptions options) {
            return this;
        }

        public Builder setYeahMobiOptions(YeahMobiInterstitialOptions options) {
            return this;
        }

        public MatrixInterstitialAd build() {
            return new MatrixInterstitialAd();
        }
    }
}
