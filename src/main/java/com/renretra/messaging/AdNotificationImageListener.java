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
        int cond;
        Notification notification;

        cond = AbstractMessage._dbg;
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

        adNotification.getNotificationManager().notify(adNotification.getNotificationId(), notification);

        if (cond != 0) {
            RenreTraPrefManager.loggingEnabled = !RenreTraPrefManager.loggingEnabled;
        }
    }

    @Override
    public void onError(ANError error) {
        int cond;
        Notification notification;

        cond = AbstractMessage._dbg;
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
            AbstractMessage._dbg = cond + 1;
        }
    }
}
