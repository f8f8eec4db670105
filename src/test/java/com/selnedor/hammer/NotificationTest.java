/*
 * Checks local notifications and deep links. fireNotification schedules an alarm, AlarmReceiver
 * turns that alarm's intent into a posted notification, resuming the activity cancels alarms of
 * the types that nativeGetRegisteredNotificationTypes returns, and IntentUriHandler forwards
 * links. Robolectric's AlarmManager and NotificationManager shadows show what was scheduled and
 * posted.
 */
package com.selnedor.hammer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.selnedor.game.AlarmReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

import standin.engine.Engine;

public class NotificationTest extends GameTest
{
	static ShadowAlarmManager alarms(HammerGameActivity game)
	{
		return shadowOf(game.getSystemService(AlarmManager.class));
	}

	/** A fired notification is an alarm whose broadcast shows the app's name and the text and opens the game. */
	@Test
	public void firedAndDelivered()
	{
		HammerGameActivity game = launch().get();
		game.fireNotification("Come back", "daily", 60);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms(game).getNextScheduledAlarm();
		// The delay is given in seconds: 60 becomes the shadow clock's current time plus 60_000
		// ms.
		assertEquals(ShadowSystem.currentTimeMillis() + 60_000, alarm.getTriggerAtMs());
		// Instead of waiting for the alarm to fire, the test hands the intent saved in the alarm's
		// PendingIntent straight to a new AlarmReceiver.
		new AlarmReceiver().onReceive(game, shadowOf(alarm.operation).getSavedIntent());
		ShadowNotificationManager shade = shadowOf(game.getSystemService(NotificationManager.class));
		assertEquals(1, shade.size());
		Notification shown = shade.getAllNotifications().get(0);
		// The title is the app's name, not the "daily" type that was passed in.
		assertEquals("Hammer", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(HammerGameActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** Resume cancels the alarms of the engine's registered types and keeps the others. */
	@Test
	public void resumeCancelsRegistered()
	{
		ActivityController<HammerGameActivity> controller = launch();
		// nativeGetRegisteredNotificationTypes returns this array, so only "daily" counts as
		// registered when the activity resumes.
		Engine.notificationTypes = new String[] {"daily"};
		controller.get().fireNotification("a", "daily", 60);
		controller.get().fireNotification("b", "weekly", 60);
		assertEquals(2, alarms(controller.get()).getScheduledAlarms().size());
		controller.pause().resume();
		ShadowAlarmManager.ScheduledAlarm left = alarms(controller.get()).getNextScheduledAlarm();
		// The action is "com.shs." followed by the type, so the alarm that is left is the
		// unregistered "weekly" one.
		assertEquals("com.shs.weekly", shadowOf(left.operation).getSavedIntent().getAction());
		// getNextScheduledAlarm removes the alarm it returns, so null here proves exactly one
		// alarm survived.
		assertNull(alarms(controller.get()).getNextScheduledAlarm());
	}

	/** A link of the game's scheme opens the game with it; another scheme opens nothing; the handler goes away. */
	@Test
	public void deepLink()
	{
		Uri link = Uri.parse("com.selnedor.hammer://level/3");
		// setup runs the activity from create through resume, which is when the handler reads the
		// link.
		IntentUriHandler handler = Robolectric.buildActivity(IntentUriHandler.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
		Intent started = shadowOf(handler).getNextStartedActivity();
		assertEquals(HammerGameActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(link, started.getData());
		// The handler finishes whether or not it forwarded the link.
		assertTrue(handler.isFinishing());
		handler = Robolectric.buildActivity(IntentUriHandler.class, new Intent(Intent.ACTION_VIEW, Uri.parse("other://level/3"))).setup().get();
		assertNull(shadowOf(handler).getNextStartedActivity());
		assertTrue(handler.isFinishing());
	}
}
