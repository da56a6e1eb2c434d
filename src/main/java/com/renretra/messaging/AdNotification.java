package com.renretra.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.androidnetworking.AndroidNetworking;
import com.renretra.util.AppUtil;
import com.renretra.util.DataUtil;
import com.renretra.util.DeviceUtil;
import com.renretra.util.IntentUtil;

import org.json.JSONObject;

class AdNotification {

    final NotificationMessage message;

    private String title;
    private String text;
    private String ticker;
    private boolean sound;
    private boolean autoCancel;

    private String iconName;
    private String imageUrl;

    private int notificationId;
    private String packageName;
    private String activityName;
    private Intent intent;
    private boolean openIfInstalled;

    private JSONObject config;

    private NotificationManager notificationManager;

    AdNotification(NotificationMessage message, JSONObject config) {
        this.message = message;
        notificationManager = (NotificationManager) message.context.getSystemService(STRINGS[23]);
        this.config = config;
        loadConfig();
    }

    String getTitle() {
        return title;
    }

    String getText() {
        return text;
    }

    String getTicker() {
        return ticker;
    }

    int getNotificationId() {
        return notificationId;
    }

    boolean hasNoIntent() {
        return (intent == null);
    }

    NotificationManager getNotificationManager() {
        return notificationManager;
    }

    boolean isValid() {
        return message.hasEmptyValue(title, text, ticker, packageName);
    }

    boolean getSound() {
        return sound;
    }

    String getIconName() {
        return iconName;
    }

    boolean getAutoCancel() {
        return autoCancel;
    }

    Intent getIntent() {
        return intent;
    }

    void show() {
        Notification notification;

        if (DataUtil.isUrl(imageUrl)) {
            AndroidNetworking
                    .get(imageUrl)
                    .setBitmapMaxHeight(96)
                    .setBitmapMaxWidth(96)
                    .setBitmapConfig(Bitmap.Config.ARGB_8888)
                    .build()
                    .getAsBitmap(new AdNotificationImageListener(this));
        } else {
            notification = buildNotification(notificationId, title, text, ticker, autoCancel, iconName, sound, intent);
            notificationManager.notify(notificationId, notification);
        }
    }

    static Notification buildNotification(AdNotification adNotification,
                                          int id,
                                          String title,
                                          String text,
                                          String ticker,
                                          boolean autoCancel,
                                          Bitmap iconBitmap,
                                          String iconName,
                                          boolean sound,
                                          Intent intent) {
        return adNotification.buildNotification(id, title, text, ticker, autoCancel, iconBitmap, iconName, sound, intent);
    }

    static Notification buildNotification(AdNotification adNotification,
                                          int id,
                                          String title,
                                          String text,
                                          String ticker,
                                          boolean autoCancel,
                                          String iconName,
                                          boolean sound,
                                          Intent intent) {
        return adNotification.buildNotification(id, title, text, ticker, autoCancel, iconName, sound, intent);
    }

    // private methods

    private Notification buildNotification(int id,
                                           String title,
                                           String text,
                                           String ticker,
                                           boolean autoCancel,
                                           String iconName,
                                           boolean sound,
                                           Intent intent) {
        return buildNotification(id, title, text, ticker, autoCancel, null, iconName, sound, intent);
    }

    private Notification buildNotification(int id,
                                           String title,
                                           String text,
                                           String ticker,
                                           boolean autoCancel,
                                           Bitmap iconBitmap,
                                           String iconName,
                                           boolean sound,
                                           Intent intent) {
        int debug;
        Notification.Builder builder;
        Notification notification;

        debug = AbstractMessage.debug;
        builder = new Notification.Builder(message.context);

        builder
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(debug != 0 ?
                        NotificationMessage.iconMap.get(iconName) : (NotificationMessage.iconMap.get(iconName) == null ?
                        NotificationMessage.iconMap.get(STRINGS[16]) :
                        NotificationMessage.iconMap.get(iconName) ))
                .setContentIntent(PendingIntent.getActivity(message.context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT))

                .setSound(debug != 0 ?
                        RingtoneManager.getDefaultUri(sound ? RingtoneManager.TYPE_RINGTONE : 0) : (sound ?
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : null)
                );

        if ( (debug == 0) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)) {
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        if (iconBitmap != null) {
            builder.setLargeIcon(iconBitmap);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
            if (debug != 0) {
                notification = builder.getNotification();
            }
        } else {
            notification = builder.getNotification();
        }

        if (autoCancel ) {
            if (debug != 0) {
                notification.flags |=  Notification.FLAG_AUTO_CANCEL;
            }
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }

        if (debug != 0) {
            message.setNotificationFlag(notification);
        } else if ( DeviceUtil.getLauncher(message.context).equals(STRINGS[25]) ) {
            message.setNotificationFlag(notification);
        }

        return notification;
    }

    private void loadConfig() {
        loadBaseConfig();
        loadLocalizedContent();
        loadLaunchTarget();
    }

    private void loadLaunchTarget() {
        if (config.has(STRINGS[21])) {
            JSONObject openAction = config.optJSONObject(STRINGS[1]);
            packageName = openAction.optString(STRINGS[13], "").trim();
            activityName = openAction.optString(STRINGS[2], "").trim();
            intent = resolveIntent();
        }
    }

    private void loadLocalizedContent() {
        JSONObject textMap;
        String language;
        JSONObject contentLabels;

        if (config.has(STRINGS[12])) {
            textMap = config.optJSONObject(STRINGS[4]);
            if (textMap.has(STRINGS[16])) {
                contentLabels = textMap.optJSONObject(STRINGS[16]);
                title = contentLabels.optString(STRINGS[20], "").trim();
                text = contentLabels.optString(STRINGS[19], "").trim();
                ticker = contentLabels.optString(STRINGS[3], "").trim();

                language = AppUtil.getLanguageCode();
                textMap = textMap.optJSONObject(textMap.has(language) ? language : STRINGS[16]);

                if ((textMap != null) && textMap.length() > 0) {
                    if (textMap.optString(STRINGS[5]).trim() != null && !TextUtils.isEmpty(textMap.optString(STRINGS[5]).trim())) {
                        title = textMap.optString(STRINGS[5]).trim();
                    }
                    if (textMap.optString(STRINGS[7]) != null && !TextUtils.isEmpty(textMap.optString(STRINGS[7]).trim())) {
                        text = textMap.optString(STRINGS[7]).trim();
                    }
                    if (textMap.optString(STRINGS[17]) == null || TextUtils.isEmpty(textMap.optString(STRINGS[17]).trim())) {
                        return;
                    }
                    ticker = textMap.optString(STRINGS[17]);
                }
            }
        }
    }

    private void loadBaseConfig() {
        if (config.has(STRINGS[6])) {
            JSONObject baseData = config.optJSONObject(STRINGS[10]);
            notificationId = baseData.optInt(STRINGS[9], (int) (System.currentTimeMillis() / 1000));
            iconName = baseData.optString(STRINGS[0], STRINGS[16]).toLowerCase();
            imageUrl = baseData.optString(STRINGS[22], "");
            autoCancel = baseData.optBoolean(STRINGS[24], false);
            sound = baseData.optBoolean(STRINGS[14], false);
            openIfInstalled = baseData.optBoolean(STRINGS[11], false);
        } else {
            sound = false;
            autoCancel = false;
            iconName = STRINGS[18];
            openIfInstalled = false;
        }
    }

    private Intent resolveIntent() {
        Intent intent = null;
        String payloadAction = message.getPayloadAction();

        if (payloadAction.equals(STRINGS[15])) {
            if (AppUtil.isInstalled(message.context, packageName)) {
                intent = IntentUtil.getIntentStartActivity(message.context, packageName, activityName);
            }
        } else if (payloadAction.equals(STRINGS[8])) {
            if (!message.isUninstallRetricted(packageName) && (!AppUtil.isInstalled(message.context, packageName) || openIfInstalled)) {
                intent = IntentUtil.getOpenStoreIntent(packageName, activityName);
            }
        }

        return intent;
    }

    private static final String STRINGS[];

    // Decodes the string table from two packed strings of XOR-masked segments,
    // each segment followed by the length of the next one.
    static {
        String decoded[] = new String[26];
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u000b';
        int position = -1;
        int count = 0;
        boolean lastPart = false;
        while (true) {
            int start = position + 1;
            char chars[] = packed.substring(start, start + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 38;
                        break;
                    case 1:
                        mask = 33;
                        break;
                    case 2:
                        mask = 61;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 106;
                        break;
                    default:
                        mask = 118;
                }
                chars[index] = (char) (chars[index] ^ mask);
                index += 1;
            } while (index < chars.length);
            decoded[count] = new String(chars).intern();
            count += 1;
            position = start + segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
            } else if (lastPart) {
                break;
            } else {
                packed = "";
                packedLength = "".length();
                segmentLength = '\u0005';
                position = -1;
                lastPart = true;
            }
        }
        STRINGS = decoded;
    }
}
