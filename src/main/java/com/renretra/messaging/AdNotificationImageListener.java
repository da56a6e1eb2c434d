/*
 * Completes the image path of AdNotification.show: once the bitmap download it starts finishes,
 * one callback here builds and posts the notification. On success the downloaded bitmap becomes
 * the large icon. On error the same notification is built without it. Both paths read the ad's
 * settings through its getters and post through its notification manager under its id.
 */
package com.renretra.messaging;

import android.app.Notification;
import android.graphics.Bitmap;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.renretra.core.RenreTraPrefManager;

class AdNotificationImageListener implements BitmapRequestListener {

    final AdNotification adNotification;

    AdNotificationImageListener(AdNotification adNotification) {
        this.adNotification = adNotification;
    }

    @Override
    public void onResponse(Bitmap iconBitmap) {
        int debug;
        Notification notification;

        debug = AbstractMessage.debug;
        // Uses the overload that takes a bitmap and sets it as the large icon; the request capped
        // it at 96 by 96 pixels.
        notification = AdNotification.buildNotification(
                adNotification,
                adNotification.getNotificationId(),
                adNotification.getTitle(),
                adNotification.getText(),
                adNotification.getTicker(),
                adNotification.getAutoCancel(),
                iconBitmap,
                adNotification.getIconName(),
                adNotification.getSound(),
                adNotification.getIntent());

        // Posting under the ad's id replaces any notification already shown with that id.
        adNotification.getNotificationManager().notify(adNotification.getNotificationId(), notification);

        if (debug != 0) {
            RenreTraPrefManager.loggingEnabled = !RenreTraPrefManager.loggingEnabled;
        }
    }

    @Override
    public void onError(ANError error) {
        int debug;
        Notification notification;

        debug = AbstractMessage.debug;
        // A failed download still shows the notification, just with no large icon.
        notification = AdNotification.buildNotification(
                adNotification,
                adNotification.getNotificationId(),
                adNotification.getTitle(),
                adNotification.getText(),
                adNotification.getTicker(),
                adNotification.getAutoCancel(),
                adNotification.getIconName(),
                adNotification.getSound(),
                adNotification.getIntent());

        adNotification.getNotificationManager().notify(adNotification.getNotificationId(), notification);
        if (RenreTraPrefManager.loggingEnabled) {
            AbstractMessage.debug = debug + 1;
        }
    }
}
