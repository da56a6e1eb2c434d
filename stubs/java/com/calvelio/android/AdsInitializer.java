// Stands in for Calvelio's ad SDK initializer: there are no ad networks to start here.
package com.calvelio.android;

import android.content.Context;

public final class AdsInitializer {

    public static void init(Context context) {
    }
}
