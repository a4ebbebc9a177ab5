/*
 * Checks MTFPLocalPushIntentService end to end on Robolectric's clock. Each test schedules
 * notification data, and after(ms) moves the main looper so alarms fire and the queued service
 * intents run. The test then reads what the NotificationManager shadow has posted. @Before puts
 * this process in the background with auto-scheduled alarms; tests needing the foreground change
 * the same process object. Time adds up across after() calls, so each delay counts from its
 * schedule call.
 */
package jp.co.melvinor.android.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MTFPLocalPushIntentServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A field so a test can change its importance later and the ActivityManager shadow sees the
	 * change through the same object.
	 */
	private final ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();

	@Before
	public void inTheBackground() {
		process.pid = Process.myPid();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
		// Makes the shadow AlarmManager fire alarms when the looper clock reaches them, so idling
		// delivers them.
		ShadowAlarmManager.setAutoSchedule(true);
	}

	private static MTFPNotificationData data(String text, long delay) {
		MTFPNotificationData data = new MTFPNotificationData();
		data.setTicker("ticker " + text);
		data.setTitle("title " + text);
		data.setText(text);
		data.setDelay(delay);
		// A platform drawable, so the posted icon id can be compared exactly.
		data.setIcon(android.R.drawable.ic_dialog_info);
		return data;
	}

	/** Lets time pass, then runs the service for each intent that MTFPPushService queued, as the system would. */
	private List<Notification> after(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Robolectric.buildService(MTFPLocalPushIntentService.class, intent).create().get().onHandleIntent(intent);
		}
		// Returns every notification still posted, including earlier ones, so sizes are
		// cumulative.
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	public void postsEachScheduledNotificationWhenItsAlarmFires() {
		MTFPLocalPushIntentService.schedule(app, data("first", 5000));
		MTFPLocalPushIntentService.schedule(app, data("second", 10000));
		// At 4999 ms the first alarm is 1 ms short. One more ms, 5000 in total, fires it, and 5000
		// more, 10000 in total, fires the second, giving 2.
		assertEquals(0, after(4999).size());
		List<Notification> posted = after(1);
		assertEquals(1, posted.size());
		Notification first = posted.get(0);
		assertEquals("ticker first", first.tickerText);
		assertEquals("title first", first.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("first", first.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(android.R.drawable.ic_dialog_info, first.getSmallIcon().getResId());
		assertEquals(2, after(5000).size());
	}

	@Test
	public void postsInTheForegroundOnlyWhenAllowed() {
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		MTFPLocalPushIntentService.schedule(app, data("held back", 1000));
		// The held-back alarm fires at 1000 ms, but onHandleIntent returns early, so nothing is
		// posted.
		assertEquals(0, after(1000).size());
		MTFPNotificationData allowed = data("allowed", 1000);
		allowed.setForegroundEnable(true);
		MTFPLocalPushIntentService.schedule(app, allowed);
		// get(0) is "allowed" because the held-back notification was never posted.
		assertEquals("allowed", after(1000).get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void playsTheDefaultSoundOrTheGivenFileOrNone() {
		MTFPNotificationData byDefault = data("default", 1000);
		byDefault.setSoundDefault();
		// With both set, the default sound takes precedence, the file is ignored and sound stays
		// null.
		byDefault.setSoundFile("content://media/ignored");
		MTFPLocalPushIntentService.schedule(app, byDefault);
		Notification n = after(1000).get(0);
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
		assertNull(n.sound);

		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// Cleared so that get(0) below is the notification posted next.
		manager.cancelAll();
		MTFPNotificationData file = data("file", 1000);
		file.setSoundFile("content://media/internal/audio/media/7");
		MTFPLocalPushIntentService.schedule(app, file);
		n = after(1000).get(0);
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
		assertEquals(Uri.parse("content://media/internal/audio/media/7"), n.sound);

		manager.cancelAll();
		// With no sound setter called, neither the DEFAULT_SOUND bit nor a sound URI is set.
		MTFPLocalPushIntentService.schedule(app, data("silent", 1000));
		n = after(1000).get(0);
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
		assertNull(n.sound);
	}
}
