/*
 * Builds and posts a local notification from the title, text, type and optional sound path carried
 * in the broadcast intent's extras. On Android O and later, it creates the notification channel
 * before building. Tapping the notification starts the app's launch activity, and the notification
 * then clears itself.
 */
package com.selnedor.game;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.selnedor.game.shared.GameActivityBase;

import java.io.File;

// Posts the local notification scheduled by GameActivityBase.fireNotification (one per notification type).
public class AlarmReceiver extends BroadcastReceiver
{
	private static final String CHANNEL_ID = "game_notifications";

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("notification_title");
		String text = intent.getStringExtra("notification_text");
		String type = intent.getStringExtra("notification_type");
		String sound_path = intent.getStringExtra("notification_sound_path");

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On each broadcast, the channel is created again under the same id, with this
			// notification's title as the channel name.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}

		Intent launch_intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// An icon id of 0 means none was set, so the app icon is used instead.
		int icon = (GameActivityBase.R_NOTIFICATION_ICON != 0) ? GameActivityBase.R_NOTIFICATION_ICON : GameActivityBase.R_ICON;
		builder.setContentTitle(title)
				.setContentText(text)
				.setSmallIcon(icon)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, launch_intent, PendingIntent.FLAG_UPDATE_CURRENT));

		if (sound_path != null && !sound_path.isEmpty()) {
			builder.setSound(sound_path.contains("://") ? Uri.parse(sound_path) : Uri.fromFile(new File(sound_path)));
		}

		// The id comes from the type, so a later notification of the same type replaces the one
		// still shown.
		manager.notify(type.hashCode(), builder.build());
	}
}
