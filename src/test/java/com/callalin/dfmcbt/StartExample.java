/*
 * Runs the app's pieces once, in order, and prints what each produced instead of asserting. It
 * covers two push deliveries and a local push, the anti-cheat wrapper through its life cycle, and
 * the LEGO ID manager through configure, login, cookie, user and logout. It reuses GcmPushTest's
 * helpers and reads its results from the Unity log tag, the notification manager and the latest
 * alert dialog.
 */
package com.callalin.dfmcbt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.lego.android.sdk.legoid.LegoIdService;

import kr.co.callalin.android.sns.NXAuthListener;
import kr.co.callalin.android.sns.legoid.request.NPLegoIdReqeustManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the app under Robolectric, its Android host here, and plays the parts of
 * the hosts that are not here (GCM's broadcast, the device's task list, the game's Unity scripts).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Built from the launch intent so the activity starts as the launcher starts it; setup
		// takes it through create, start and resume.
		Activity activity = Robolectric.buildActivity(DnFUnityActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();

		System.out.println("== push messages");
		// With the game on top the first message goes to Unity; with another activity on top the
		// second becomes a notification.
		GcmPushTest.setTopActivity(app, DnFUnityActivity.class);
		GcmPushTest.deliver(app, GcmPushTest.message("Welcome back"));
		GcmPushTest.setTopActivity(app, Activity.class);
		GcmPushTest.deliver(app, GcmPushTest.message("Your energy is full"));
		GcmIntentService.onLocalPush(app, GcmPushTest.message("Daily reward ready"));
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("to Unity: " + item.msg);
		}
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " | " + n.extras.get(Notification.EXTRA_TEXT));
		}

		System.out.println("== anti-cheat client");
		XigncodeAndroidCore core = new XigncodeAndroidCore();
		// A non-empty code lets the client start; an empty one would post the InitFail dialog that
		// is printed below.
		core.Init(activity, "example-code");
		core.SetUserInfo("player-1");
		System.out.println("cookie: " + core.GetCookie("seed-42"));
		// These calls take the client through paused, running and stopped, each logged under the
		// tag Xigncode.
		core.Pause();
		core.Resume();
		core.Cleanup();
		// Dialogs are posted to the main looper, so it must be idled before the latest dialog is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + (dialog == null ? "none" : shadowOf(dialog).getMessage()));

		System.out.println("== LEGO ID sign-in");
		NXAuthListener listener = (code, message, bundle) ->
				System.out.println("onResult " + code + " " + message + " " + bundle);
		// The account must be set before login, because the login page signs in whatever account
		// LegoIdService holds; DateOfBirth is in milliseconds.
		LegoIdService.setAccount(new JSONObject().put("PublicUserId", "u-1001").put("Email", "player@example.com")
				.put("Gender", "Female").put("Avatar", "avatar.png").put("UserName", "brickfan")
				.put("Age", 12).put("DateOfBirth", 1267704000000L));
		NPLegoIdReqeustManager manager = NPLegoIdReqeustManager.getInstance();
		// Configuring the environment comes first; without it, login, user and logout requests
		// fail with ResponseError.
		manager.executeEndpointConfigurator(app, "venice", "production", listener);
		manager.login(activity, listener);
		manager.requestCookie(listener);
		manager.getCurrentUser(app, listener);
		// The logout listener is set before logout so that it is told when logout completes.
		manager.setLegoIdLogoutListener(() -> System.out.println("LegoIdLogoutListener told"));
		manager.logout(app, listener);
	}
}
