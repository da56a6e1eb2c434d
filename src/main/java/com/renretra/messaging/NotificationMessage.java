/*
 * Holds what a push notification needs, its context and payload action, plus helpers that check
 * required strings, raise the notification's priority flag and ask whether the restricted period
 * is active. The icon table is filled once, when the class loads, mapping each platform drawable's
 * field name to its resource id, so a message can name its icon by a string.
 */
package com.renretra.messaging;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;

import com.renretra.core.RenreTraPrefManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * A push message shown as a notification; its payload action tells what a tap opens
 */
class NotificationMessage extends AbstractMessage {

    /**
     * the notification icons by name: the platform's drawables
     */
    static final Map<String, Integer> iconMap = new HashMap<>();

    static {
        // Reflection lists the public static int fields of android.R.drawable, and getInt(null)
        // reads each one because the fields are static.
        for (Field field : android.R.drawable.class.getFields()) {
            try {
                // A field that can't be read is skipped, so looking up its name later returns
                // null.
                iconMap.put(field.getName(), field.getInt(null));
            } catch (IllegalAccessException ignored) {
            }
        }
    }

    final Context context;
    private final String payloadAction;

    NotificationMessage(Context context, String payloadAction) {
        this.context = context;
        this.payloadAction = payloadAction;
    }

    /**
     * Returns true as soon as any argument is null or empty; with no arguments at all it returns
     * false.
     */
    boolean hasEmptyValue(String... values) {
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    void setNotificationFlag(Notification notification) {
        // The OR keeps whatever flags the notification already has and adds the high-priority one.
        notification.flags |= Notification.FLAG_HIGH_PRIORITY;
    }

    String getPayloadAction() {
        return payloadAction;
    }

    /**
     * @return whether the store may not be offered now: the user is in the restricted days after install
     */
    boolean isUninstallRetricted(String packageName) {
        // The answer comes only from the stored preferences for this context.
        return RenreTraPrefManager.with(context).isRestricted();
    }
}
