/*
 * A process-wide singleton that, once initialized with an Application context and options, writes
 * settings to preferences, starts a background service and watches activity starts to run
 * foreground work. Most actions are handed to TaskService as intents whose action names and extra
 * keys come from a static string table. Messaging topics are subscribed through Firebase and
 * mirrored in a preference-backed set, which a sync call later sends to the service as JSON.
 * Interstitial ads are looked up by key in a preference store and shown as soon as they load. get
 * returns null until initialize has run.
 */
package com.renretra.core;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.renretra.service.TaskService;
import com.renretra.storage.FileCache;
import com.renretra.task.TaskProvider;
import com.renretra.util.AppUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.URLDecoder;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;

public final class RenreTra {
    /**
     * While zero, the lifecycle counter and the listener null checks in processAds run; any other
     * value skips those branches. It is public and mutable, so every caller shares it.
     */
    public static int guardFlag = 0;
    /**
     * Filled once by the static block; every intent action, extra key and message in this class is
     * picked from it by index.
     */
    private final static String[] strings;
    public final static String tag;
    public final static String serverUrl;
    /**
     * Unlike tag and serverUrl these are mutable, so anyone can replace the table value assigned
     * at class load.
     */
    public static String trackingUrl;
    public static String identifyUrl;
    public static String topicUrl;
    public static String campaignUrl;
    /**
     * Recomputed by updateTestingMode during construction and again on every foreground
     * transition.
     */
    public static Boolean IN_TESTING_MODE = false;

    // Decodes the packed string table: each chunk's length is stored in the char following the previous chunk
    static {
        // Room for 28 entries; the loop never checks this bound.
        String[] decoded = new String[28];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Only the first chunk of each source has a fixed length; later lengths are read from the
        // data itself.
        int chunkLength = 15;
        int end = -1;
        boolean lastPart = false;
        while (true) {
            // end points at the length char of the previous chunk, so start skips it; for the
            // first chunk end is -1 and start is 0.
            int start = end + 1;
            char[] chars = packed.substring(start, start + chunkLength).toCharArray();
            int position = 0;
            do {
                int key;
                // The key cycles through seven values by position within the chunk and is XORed
                // into each char; for example position 8 gives 8 % 7 = 1 and key 1.
                switch (position % 7) {
                    case 0:
                        key = 6;
                        break;
                    case 1:
                        key = 1;
                        break;
                    case 2:
                        key = 70;
                        break;
                    case 3:
                        key = 97;
                        break;
                    case 4:
                        key = 43;
                        break;
                    case 5:
                        key = 24;
                        break;
                    default:
                        key = 83;
                        break;
                }
                chars[position] = (char) (key ^ chars[position]);
                position++;
            } while (position < chars.length);
            // Interning lets equal table entries share one String instance.
            decoded[count++] = new String(chars).intern();
            end = start + chunkLength;
            // While chars remain, the char right after the chunk is the next chunk's length.
            if (end < packedLength) {
                chunkLength = packed.charAt(end);
                continue;
            }
            // When the first source is used up, the loop switches once to a second source whose
            // first chunk is 8 chars long; using that one up ends the loop.
            if (lastPart) {
                break;
            }
            lastPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = 8;
            end = -1;
        }
        strings = decoded;
        // The fixed indices tie each field to one table entry; reordering the table would silently
        // change them.
        tag = strings[5];
        serverUrl = strings[3];
        trackingUrl = strings[12];
        campaignUrl = strings[19];
        identifyUrl = strings[11];
        topicUrl = strings[22];
    }

    private static RenreTra instance = null;
    /**
     * Target class of every intent this class sends.
     */
    private final Class serviceClass = TaskService.class;
    private Context context;
    private RenreTraPrefManager prefManager;
    private RenreTraOptions options;
    private ActivityLifeCycle lifecycleCallbacks;
    /**
     * Activities started but not yet stopped; a start seen while it is at or below zero counts as
     * the app coming to the foreground.
     */
    private int startedActivityCount = 0;

    /**
     * Order matters: the preference manager must exist before saveTrackingKeys and
     * updateTestingMode read it, and applyOptions can throw on an empty dev key before the HTTP
     * client or service is started. Only an Application context is accepted, so the stored context
     * lives as long as the process.
     */
    private RenreTra(Context context, RenreTraOptions options) {
        if (!(context instanceof Application)) {
            throw new RuntimeException(strings[17]);
        } else {
            this.context = context;
            this.options = options;
            this.prefManager = RenreTraPrefManager.with(this.context);
            this.saveTrackingKeys();
            this.updateTestingMode();
            this.applyOptions();
            com.renretra.network.NetworkClient.initHttpClient(this.context);
            this.startTaskService();
            this.registerLifecycleCallbacks();
        }
    }

    public static RenreTra get() {
        return instance;
    }

    /**
     * Null options are rejected before locking. The double check means only the first call builds
     * the instance; later calls, even with different options, change nothing.
     */
    public static void initialize(final Context context, final RenreTraOptions options) {
        if (null == options) {
            throw new NullPointerException(strings[8]);
        }
        if (instance == null) {
            synchronized (RenreTra.class) {
                if (instance == null) {
                    instance = new RenreTra(context, options);
                }
            }
        }
    }

    /**
     * An existing callback object is unregistered before being registered again, so events are
     * never delivered twice.
     */
    private void registerLifecycleCallbacks() {
        final Application application = (Application) this.context;
        if (application == null) return;
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new ActivityLifeCycle();
        } else {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

    }

    /**
     * Any exception, including a decoding failure, is swallowed, so a malformed referrer never
     * interrupts trackCampaignInstall. The value saved is the second piece of a split part.
     */
    private void storeReferrer(Context context, String referrer) {
        try {
            if (!TextUtils.isEmpty(referrer)) {
                final String referral = URLDecoder.decode(referrer, strings[15]);
                final String[] params = referral.split("");
                if (params.length > 0) {
                    for (String param : params) {
                        if (param.startsWith(strings[20])) {
                            final String[] keyValue = param.split("");
                            if (keyValue.length >= 2) {
                                RenreTraPrefManager.with(context).setReferrerValue(keyValue[1]);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void startTaskService() {
        final Intent intent = new Intent();
        intent.setAction(strings[7]);
        intent.setClass(this.context, serviceClass);
        this.context.startService(intent);
    }

    /**
     * While isFirstLaunch reports true, only the timestamp is touched; install tracking runs on a
     * later foreground pass, once the first-launch flag is clear and the tracked state is unset.
     */
    private void checkInstallTracking() {
        final boolean firstLaunched = this.prefManager.isFirstLaunch();
        if (firstLaunched) {
            this.prefManager.touchTimestamp();
        }
        if (!firstLaunched && !this.prefManager.getTrIState()) {
            this.trackAppInstallation(this.context);
        }
    }

    /**
     * Records this app's package name in the shared file cache with value 1 on every foreground
     * pass.
     */
    private void registerPackage() {
        FileCache.get().put(this.context.getPackageName(), 1);
    }

    /**
     * Testing mode is on when logging is enabled or a non-empty mode is stored; any exception
     * while reading forces it off.
     */
    private void updateTestingMode() {
        try {
            String mode = this.prefManager.getMode();
            if (this.options.isEnableLogging() || !TextUtils.isEmpty(mode)) {
                IN_TESTING_MODE = true;
            } else {
                IN_TESTING_MODE = false;
            }
        } catch (Exception e) {
            IN_TESTING_MODE = false;
        }
    }

    /**
     * A stored install referrer that has not been tracked yet takes priority: the last-track time
     * is reset to 0 and the referrer goes to the service. Otherwise, outside first launch and only
     * when allowed, a plain action is sent.
     */
    private void trackPendingReferrer() {
        if (!this.prefManager.isIRTracked() && !TextUtils.isEmpty(this.prefManager.getIr())) {
            this.prefManager.setRRLastTT(0L);
            final Intent intent = new Intent(strings[9]);
            intent.putExtra(strings[16], this.prefManager.getIr());
            intent.setClass(this.context, serviceClass);
            this.context.startService(intent);
        } else if (!this.prefManager.isFirstLaunch() && this.prefManager.isAvaiTrackRR()) {
            final Intent intent = new Intent(strings[2]);
            intent.setClass(this.context, serviceClass);
            this.context.startService(intent);
        }
    }

    /**
     * Returns early only when a non-empty topic set is already stored, so the defaults are written
     * once. The HashSet drops duplicates, for example when the install source equals one of the
     * other entries.
     */
    private void saveTrackingKeys() {
        final Set<String> savedSets;
        final RenreTraPrefManager manager = RenreTraPrefManager.with(this.context);
        savedSets = manager.getSubTp();
        if (guardFlag != 0 || savedSets != null) {
            if (!savedSets.isEmpty()) {
                return;
            }
        }

        final Set<String> set = new HashSet<>();
        set.add(strings[10]);
        final String packageName = this.context.getPackageName();
        set.add(packageName);
        // Package name joined with the version code, so topics can target a single app version.
        set.add(packageName + "" + AppUtil.getVersionCode(this.context));
        final String installSource = AppUtil.getInstallSource(this.context);
        set.add(installSource);
        set.add(packageName + "" + installSource);
        set.add(Locale.getDefault().toString());
        manager.setSubTp(set);

    }

    /**
     * Throws when the dev key is empty. getPolicyEncryptor must return non-null, or getValue
     * throws a NullPointerException.
     */
    private void applyOptions() {
        if (TextUtils.isEmpty(this.options.getDevKey())) {
            throw new NullPointerException(strings[21]);
        }
        final RenreTraPrefManager manager = RenreTraPrefManager.with(this.context);
        manager.setDevKey(this.options.getDevKey());
        manager.setRetrieveDeviceId(this.options.isRetrieveDeviceIdEnabled());
        manager.setPolicyData(this.options.isPolicyDataEnabled());
        manager.setPolicyEncryptor(this.options.getPolicyEncryptor().getValue());

    }

    /**
     * True when any one of the three stored flags is set.
     */
    public boolean checkContextPermissions() {
        return this.prefManager.isEmd() || this.prefManager.isTT() || this.prefManager.isBlip();
    }

    public RenreTraOptions getOptions() {
        return this.options;
    }

    /**
     * Fire-and-forget: the service does the work and nothing is returned to the caller.
     */
    public void identifyUser() {
        final Intent intent = new Intent(strings[0]);
        intent.setClass(this.context, serviceClass);
        this.context.startService(intent);
    }

    /**
     * The ad unit id is read by key from a named preference store; a missing or empty id means no
     * ad is created. The listener shows the ad as soon as it loads.
     */
    public void processAds(final Context context, String adKey) {
        final String adIds = this.prefManager.getGPref(strings[27]).getString(adKey, "");
        if (!TextUtils.isEmpty(adIds)) {
            final InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(adIds);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitialAd.show();
                }
            });
            if (interstitialAd.isLoading() || interstitialAd.isLoaded()) return;
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Same lookup as the other overload, but every ad event is also forwarded to the caller's
     * listener after the ad is shown on load.
     */
    public void processAds(final Context context, String adKey, final AdListener listener) {
        final String adIds = this.prefManager.getGPref(strings[14]).getString(adKey, "");
        if (!TextUtils.isEmpty(adIds)) {
            final InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(adIds);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                    if (guardFlag == 0) {
                        if (listener == null) return;
                    }
                    listener.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (guardFlag == 0) {
                        if (listener == null) return;
                    }
                    listener.onAdFailedToLoad(i);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (guardFlag == 0) {
                        if (listener == null) return;
                    }
                    listener.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    if (listener != null) {
                        listener.onAdImpression();
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    if (listener != null) {
                        listener.onAdLeftApplication();
                    }
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }
            });
            if (interstitialAd.isLoading() || interstitialAd.isLoaded()) return;
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * With a non-empty list, each topic is subscribed on its own (a failure is logged and the loop
     * continues), then the list is merged into the stored set. With a null or empty list, every
     * stored topic is subscribed again. The outer catch covers failures such as getting the
     * Firebase instance.
     */
    public void subcribeMessageTopics(List<String> list) {
        try {
            final Set<String> topics = this.prefManager.getSubTp();
            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
            if (list != null && !list.isEmpty()) {
                for (String part : list) {
                    try {
                        firebaseMessaging.subscribeToTopic(part);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                topics.addAll(list);
                this.prefManager.setSubTp(topics);
            } else {
                for (String s : topics) {
                    try {
                        firebaseMessaging.subscribeToTopic(s);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A non-forced call goes ahead only when the store reports the set was updated, and then
     * recurses once with true. A forced call sends the stored topics as a JSON array string
     * together with the force flag.
     */
    public void syncSubcribedMessageTopics(boolean force) {
        if (!force) {
            if (this.prefManager.isSubTpUpdated()) {
                this.syncSubcribedMessageTopics(true);
            }
        } else {
            final Bundle bundle = new Bundle(1);
            final Set<String> topics = RenreTraPrefManager.with(this.context).getSubTp();
            bundle.putString(strings[18], new JSONArray(topics).toString());
            bundle.putBoolean(strings[25], force);
            final Intent intent = new Intent(strings[4]);
            intent.setClass(this.context, serviceClass);
            intent.putExtras(bundle);
            this.context.startService(intent);
        }
    }

    /**
     * A non-empty list is removed from the stored set before Firebase is called. A null or empty
     * list unsubscribes from every stored topic but leaves the stored set unchanged.
     */
    public void unSubcribeMessageTopics(List<String> list) {
        try {
            final FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
            final Set<String> topics = this.prefManager.getSubTp();

            if (list != null && !list.isEmpty()) {
                topics.removeAll(list);
                this.prefManager.setSubTp(topics);
                for (String topic : list) {
                    try {
                        firebaseMessaging.unsubscribeFromTopic(topic);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                for (String s : topics) {
                    try {
                        firebaseMessaging.unsubscribeFromTopic(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From a Service the action goes through a TaskService intent bound to the application
     * context; from any other context the task runs directly through TaskProvider with a null
     * argument.
     */
    public void trackAppInstallation(Context context) {
        final String action = strings[23];
        if (context instanceof Service) {
            final Intent intent = new Intent(action);
            intent.setClass(this.context, this.serviceClass);
            this.context.startService(intent);
        } else {
            TaskProvider.get().createTask(context, action).doTask(null);
        }
    }

    /**
     * An empty referrer is ignored. The raw referrer is saved first, which trackPendingReferrer
     * later checks, then the parsed value is stored, then the service is started using the
     * caller's context.
     */
    public void trackCampaignInstall(Context context, String referrer) {
        if (!TextUtils.isEmpty(referrer)) {
            RenreTraPrefManager.with(context).setIr(referrer);
            this.storeReferrer(context, referrer);
            final Intent intent = new Intent(strings[13]);
            intent.setClass(context, this.serviceClass);
            intent.putExtra(strings[26], referrer);
            context.startService(intent);
        }
    }

    /**
     * Runs on each transition from no started activity to one. The toast shows the stored mode
     * upper-cased, or a table default when none is stored.
     */
    void onAppForeground() {
        this.updateTestingMode();
        if (IN_TESTING_MODE) {
            String mode = this.prefManager.getMode();
            if (TextUtils.isEmpty(mode)) {
                mode = strings[24];
            }
            Toast.makeText(this.context, strings[1] + mode.toUpperCase() + strings[6], Toast.LENGTH_LONG).show();
        }
        this.trackPendingReferrer();
        this.checkInstallTracking();
        this.registerPackage();
    }

    private class ActivityLifeCycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // A count at or below zero triggers onAppForeground and is reset to zero before the
            // increment, so the first started activity always leaves it at 1.
            if (guardFlag == 0) {
                if (startedActivityCount <= 0) {
                    onAppForeground();
                    startedActivityCount = 0;
                }
                ++startedActivityCount;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Decremented on every stop, but clamped at zero only while guardFlag is zero.
            // Example: A starts (foreground, count 1), B starts (2), A stops (1), B stops (0), and
            // the next start triggers foreground work again.
            --startedActivityCount;
            if (guardFlag == 0) {
                if (startedActivityCount <= 0) {
                    startedActivityCount = 0;
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
