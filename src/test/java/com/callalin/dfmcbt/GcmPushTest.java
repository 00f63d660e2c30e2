/*
 * Drives push messages end to end under Robolectric. deliver sends a GCM broadcast, idles the main
 * looper so the receiver runs, and then runs the started service by hand. The assertions read the
 * notification manager, the "Unity" log tag that UnityPlayer writes, and the latest wake lock.
 * setTopActivity chooses the path: with DnFUnityActivity on top and the screen on, a message is
 * expected to reach Unity as JSON; otherwise it is expected as a notification. Each test fills the
 * task list before delivering, because the outcome depends on it.
 */
package com.callalin.dfmcbt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GcmPushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Sends a GCM message to the manifest's receiver and runs the service that it started. */
	static void deliver(Application app, Bundle extras) {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory("com.callalin.dfmcbt").putExtras(extras));
		// The broadcast is dispatched on the main looper, so idling it runs
		// GcmBroadcastReceiver.onReceive and records the service start.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// Robolectric only records started services, so the test builds GcmIntentService and calls
		// onHandleIntent on this thread. It passes the same intent so that the service can release
		// the receiver's wake lock, which wakeLockHeld checks.
		Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
	}

	/** The device's task list, with this activity on top. */
	static void setTopActivity(Application app, Class<? extends Activity> activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The singleton list replaces whatever tasks an earlier call set, so only the newest top
		// activity counts.
		task.topActivity = new ComponentName(app, activity);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	static Bundle message(String text) {
		Bundle extras = new Bundle();
		extras.putString("message", text);
		return extras;
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private JSONObject lastUnityMessage() throws Exception {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		// Reads only the newest Unity log line, so a test with several deliveries checks the last
		// one.
		String msg = logs.get(logs.size() - 1).msg;
		assertTrue(msg.startsWith("NPAccount.OnReceiveNotification "));
		// The JSON payload is everything after the first space, which follows the object and
		// method names.
		return new JSONObject(msg.substring(msg.indexOf(' ') + 1));
	}

	private boolean wakeLockHeld() {
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// Fails the test if no wake lock was ever created, so a false result means one was taken
		// and then released.
		assertNotNull(lock);
		return lock.isHeld();
	}

	@Test
	public void backgroundMessagesBecomeNotificationsWithNewIds() {
		// The first notification is expected under NOTIFICATION_BAR_ID and the next under that id
		// plus one, so ids must not repeat.
		int id = GcmIntentService.NOTIFICATION_BAR_ID;
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// With some other activity on top, the game is not in front, so the first message must
		// become a notification.
		setTopActivity(app, Activity.class);
		deliver(app, message("first"));
		// The service is expected to release the wake lock once it has handled the message.
		assertFalse(wakeLockHeld());
		setTopActivity(app, DnFUnityActivity.class);
		// With the game on top but the screen off, the second message is still expected as a
		// notification and not as a Unity message.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
		deliver(app, message("second"));

		Notification first = shadowOf(manager).getNotification(id);
		assertEquals("DnF", first.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("first", first.extras.getString(Notification.EXTRA_TEXT));
		// The presence of big text shows that the full message is also kept for the expanded view.
		assertEquals("first", first.extras.getString(Notification.EXTRA_BIG_TEXT));
		// Tapping the notification is expected to open DnFUnityActivity.
		assertEquals(DnFUnityActivity.class.getName(),
				shadowOf(first.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("second", shadowOf(manager).getNotification(id + 1).extras.getString(Notification.EXTRA_TEXT));
		assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
	}

	@Test
	public void foregroundMessagesReachUnityAsJson() throws Exception {
		setTopActivity(app, DnFUnityActivity.class);
		Bundle extras = message("hi");
		// meta holds JSON text, which is expected to appear nested in the Unity payload as an
		// object.
		extras.putString("meta", "{\"event\":7}");
		deliver(app, extras);
		JSONObject json = lastUnityMessage();
		assertEquals("hi", json.getString("message"));
		// A message without msgType is expected to carry it as an empty string.
		assertEquals("", json.getString("msgType"));
		assertEquals(7, json.getJSONObject("meta").getInt("event"));

		// Text that is not JSON is expected to pass through as a plain string.
		extras.putString("meta", "plain");
		deliver(app, extras);
		assertEquals("plain", lastUnityMessage().getString("meta"));
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void messagesFromGoogleAreOnlyLogged() {
		setTopActivity(app, DnFUnityActivity.class);
		Bundle extras = message("sync");
		extras.putString("CMD", "RST_FULL");
		// A message from google.com/iid with CMD RST_FULL is expected to reach neither Unity nor
		// the notification bar, and still to release the wake lock.
		extras.putString("from", "google.com/iid");
		deliver(app, extras);
		assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
		assertTrue(notifications().isEmpty());
		assertFalse(wakeLockHeld());
	}

	@Test
	public void localPushTakesTheForegroundPath() throws Exception {
		setTopActivity(app, DnFUnityActivity.class);
		Bundle extras = message("local");
		extras.putBoolean("isLocalPush", true);
		// onLocalPush is called directly, with no broadcast or service, and is expected to take
		// the same foreground path and keep the isLocalPush flag in the JSON.
		GcmIntentService.onLocalPush(app, extras);
		assertTrue(lastUnityMessage().getBoolean("isLocalPush"));
	}
}
