/*
 * Builds and posts a notification each time its broadcast arrives; a tap on it starts MainMenu
 * with a boolean extra set to true. The intent clears activities above an existing MainMenu and
 * may start a new task, which starting an activity from a receiver's context needs.
 */
package com.miritra.connectpipes.plumber;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that MainMenu.onStart sets and posts the bonus notification. A tap opens the
 * menu with the extra that grants the coins, and MainMenu cancels the notification by its id.
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent menuIntent = new Intent(context, MainMenu.class);
		menuIntent.putExtra("com.miritra.connectpipes.plumber.isfromnotification", true);
		menuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes each post reuse one pending intent, with
		// its extras replaced by the latest.
		PendingIntent pending = PendingIntent.getActivity(context, 0, menuIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.menu_notification_icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.notification_text))
				.setContentIntent(pending)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is fixed, so a new post replaces one still showing rather than adding a second.
		nm.notify(11101001, notification);
	}
}
