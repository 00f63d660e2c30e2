/*
 * Turns each incoming GCM broadcast into a start of GcmIntentService, passing the same intent with
 * all of its extras.
 */
package com.callalin.dfmcbt;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Takes the GCM broadcast and hands it to <code>GcmIntentService</code> while holding a wake
 * lock, which the service releases with completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Targets the service by its class name in this app's package, so the forwarded intent can
		// only reach this app's GcmIntentService.
		ComponentName comp = new ComponentName(context.getPackageName(),
				GcmIntentService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
		setResultCode(Activity.RESULT_OK);
	}
}
