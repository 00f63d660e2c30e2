/*
 * Checks XigncodeAndroidCore by the marks its calls leave: alert dialogs posted to the main
 * looper, the state lines the client logs under Xigncode, and the cookie text. Each test gets a
 * new DnFUnityActivity and a new core.
 */
package com.callalin.dfmcbt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class XigncodeAndroidCoreTest {
	private final Activity activity = Robolectric.setupActivity(DnFUnityActivity.class);
	private final XigncodeAndroidCore core = new XigncodeAndroidCore();

	private AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void initShowsTheDialogOnlyWhenTheClientFails() {
		// A null activity must post no dialog at all, even though the code is empty.
		core.Init(null, "");
		assertNull(dialog());
		core.Init(activity, "code");
		assertNull(dialog());
		core.Init(activity, "");
		// Dialog text is the error code as eight uppercase hex digits, a comma and a space, then
		// the reason: here the client's empty-code error and InitFail.
		assertEquals("E0010001, InitFail", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void hackDetectedEndsTheApp() {
		core.Init(activity, "code");
		core.OnHackDetected(255, "x");
		AlertDialog dialog = dialog();
		// 255 is shown as 000000FF, so the code is zero-padded to eight digits.
		assertEquals("000000FF, x", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the click lets any work posted by the handler run before the activity and
		// process are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void lifeCycleReachesTheClient() {
		core.Init(activity, "code");
		core.Pause();
		core.Resume();
		core.Cleanup();
		StringBuilder states = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Xigncode")) {
			states.append(item.msg).append(' ');
		}
		// Init logs running, then each call logs one state; the trailing space comes from the
		// loop.
		assertEquals("running paused running stopped ", states.toString());
	}

	@Test
	public void nullUserInfoKeepsTheLastOne() {
		core.SetUserInfo("first");
		String cookie = core.GetCookie("seed");
		// Null is expected to be ignored, so the cookie for the same seed must not change.
		core.SetUserInfo(null);
		assertEquals(cookie, core.GetCookie("seed"));
		core.SetUserInfo("second");
		// The cookie depends on the user info, so a new user must give a new cookie for the same
		// seed.
		assertNotEquals(cookie, core.GetCookie("seed"));
	}
}
