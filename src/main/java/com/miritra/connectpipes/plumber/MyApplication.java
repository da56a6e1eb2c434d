package com.miritra.connectpipes.plumber;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.renretra.core.RenreTra;
import com.renretra.core.RenreTraOptions;
import com.renretra.core.EncryptorType;
import com.calvelio.android.AdsInitializer;

/**
 * Sets up the shared SDKs when the process starts, before any activity runs.
 */
public class MyApplication extends Application {

    private void init() {
        RenreTraOptions options = new RenreTraOptions.Builder(this)
                .withDevKey("YOUR_RENRETRA_DEV_KEY")
                .attachFirebaseApp()
                .enableRetrieveDeviceId()
                .enablePolicyData()
                .withPolicyEncryptor(EncryptorType.AES)
                .build();

        RenreTra.initialize(this, options);
        // Valid only after initialize(), as is the RenreTra.get() call in MainMenu.
        RenreTra.get().identifyUser();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here so secondary dex classes are loadable before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The SDK's hidden string tables are empty, so its classes cannot load: start without it.
        try {
            init();
        } catch (LinkageError e) {
            android.util.Log.w("MyApplication", "SDK not loaded", e);
        }

        AdsInitializer.init(this);

    }
}
