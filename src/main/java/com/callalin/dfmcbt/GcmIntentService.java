/*
 * Routes incoming push payloads either into the running Unity game or into the status bar.
 * onHandleIntent takes a GCM intent delivered through GcmBroadcastReceiver, ignores non-message
 * types, and only logs messages whose extras carry CMD and a from value containing "google". Every
 * other message goes through the same foreground check that onLocalPush uses. When the screen is
 * on and the top task's activity is the package's launch activity, the extras are flattened to
 * JSON by convertBundleToJsonString and sent to the NPAccount Unity object. Otherwise
 * sendNotification posts a notification whose id comes from the shared static counter
 * NOTIFICATION_BAR_ID.
 */
package com.callalin.dfmcbt;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This service is the real
 * handler for broadcasted intents that have been passed to
 * <code>GcmBroadcastReceiver</code>.
 * 
 * <p>
 * This service uses the wake lock acquired by
 * <code>GcmBroadcastReceiver</code>.
 */
public class GcmIntentService extends IntentService {
	/**
	 * Next notification id. Each sendNotification call takes the current value and then increments
	 * it, so successive notifications get ids 1, 2, 3 and stack instead of replacing each other.
	 * The same value also serves as the PendingIntent request code.
	 */
	public static int NOTIFICATION_BAR_ID = 1;
	public static final String TAG = "GCM Demo";
	NotificationCompat.Builder builder;
	
	public GcmIntentService() {
		super("GcmIntentService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
	
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/**
			 * Only regular GCM messages are handled; any other message
			 * type is ignored.
			 **/
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// If it's a regular GCM message, do some work.
				
				if(isFromGoogle(intent)){
					Log.i(TAG, "Messsage from google");
				} else {
					// Foreground here means the game itself is visible, so the payload goes
					// straight to Unity and no status bar notification is posted.
					if(isRunningForeground(this)){
						UnityPlayer.UnitySendMessage("NPAccount", "OnReceiveNotification", convertBundleToJsonString(extras));
					} else {
						sendNotification(this, extras);
					}
				}
				
				Log.i(TAG, "Received: " + extras.toString());
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Entry point for locally scheduled pushes. It applies the same foreground-or-notification
	 * choice as remote messages, so the bundle should carry the same keys that
	 * convertBundleToJsonString and sendNotification read, such as message and msgType.
	 */
	public static void onLocalPush(Context ctx, Bundle bundle){
		if(isRunningForeground(ctx)){
			UnityPlayer.UnitySendMessage("NPAccount", "OnReceiveNotification", convertBundleToJsonString(bundle));
		} else {
			sendNotification(ctx, bundle);
		}
	}
	
	/**
	 * Android status bar notification push.
	 * 		android는 Local Push와 Remote Push의 전시방법을 동일하게 한다.
	 */
	private static void sendNotification(Context ctx, Bundle bundle) {
		NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Post-increment: the first call gets id 1 and leaves 2 for the next call.
		int curNotiID = NOTIFICATION_BAR_ID++;
		
		Intent intent = new Intent(ctx, DnFUnityActivity.class);
		
		// A distinct request code per notification keeps the PendingIntents separate even though
		// they all wrap the same activity intent.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, curNotiID,
				intent, 0);
		String mDrawableName = "ic_launcher";
		// Icon and title are looked up by name in the com.callalin.dfmcbt package rather than through
		// R constants.
		int resID = ctx.getResources().getIdentifier(mDrawableName,
				"drawable", "com.callalin.dfmcbt");
		// The bundle's message string is used both as the collapsed content text and as the
		// expanded BigTextStyle body.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				ctx)
				.setSmallIcon(resID)
				.setContentTitle(
						ctx.getResources().getString(
								ctx.getResources().getIdentifier("app_name",
										"string", "com.callalin.dfmcbt")))
				.setStyle(
						new NotificationCompat.BigTextStyle().bigText(bundle
								.getString("message")))
				.setContentText(bundle.getString("message"));
		
		mBuilder.setContentIntent(contentIntent);
		
		mNotificationManager.notify(curNotiID, mBuilder.build());
		
	}
	
	/**
	 * Builds the JSON that is handed to Unity. Missing strings become empty strings, a missing
	 * notificationID becomes 0 and missing booleans become false, which are the Bundle getter
	 * defaults. meta is embedded as a nested object when it parses as JSON, kept as a raw string
	 * when parsing throws JSONException, and set to an empty string on any other exception.
	 */
	private static String convertBundleToJsonString(Bundle bundle) {
		JSONObject jsonObject = new JSONObject();
		
		String meta = bundle.getString("meta");
		String msgType = bundle.getString("msgType");
		String senderNPSN = bundle.getString("senderNPSN");
		String message = bundle.getString("message");
		int notificationID = bundle.getInt("notificationID");
		boolean repeat = bundle.getBoolean("repeat");
		boolean isLocalPush = bundle.getBoolean("isLocalPush");
		
		try {

			jsonObject.put("msgType", msgType == null ? "" : msgType);
			jsonObject.put("senderNPSN", senderNPSN == null ? "" : senderNPSN);
			jsonObject.put("message", message == null ? "" : message);
			jsonObject.put("notificationID", notificationID);
			jsonObject.put("repeat", repeat);
			jsonObject.put("isLocalPush", isLocalPush);
			
			try {
				JSONObject jsonMeta = new JSONObject(meta);
				jsonObject.put("meta", jsonMeta);
			} catch (JSONException e) {
				jsonObject.put("meta", meta);
			} catch (Exception e) {
				jsonObject.put("meta", "");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject.toString();
		
	}
		
	/**
	 * Foreground requires both that the screen is on and that the top task's top activity class
	 * equals this package's launch activity class. Any other activity of the game on top counts as
	 * background.
	 */
	private static boolean isRunningForeground(Context context) {
        return isScreenOn(context) && getMainActivity(context).equals(getTopActivity(context));

    }
    private static boolean isScreenOn(Context context) {
        PowerManager pm=(PowerManager)context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }
	
	private static String getTopActivityPackageName(Context con) {
		ComponentName topActivity = ((ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;        
		return topActivity.getPackageName();
    }

	/**
	 * Looks only at the single most recent task (getRunningTasks(1)) and returns the class name of
	 * its top activity.
	 */
	private static String getTopActivity(Context con) {
		ComponentName topActivity = ((ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;        
		return topActivity.getClassName();
	}
	
	/**
	 * Resolves the launcher activity class through the package's launch intent;
	 * isRunningForeground compares against this value.
	 */
	private static String getMainActivity(Context ctx){
		String pName = ctx.getPackageName();
		Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(pName);
		return launchIntent.getComponent().getClassName();
	}

	/**
	 * Returns true only when extras exist, contain both the CMD and from keys, and the from string
	 * contains the substring "google". onHandleIntent only logs such messages and never delivers
	 * them.
	 */
	public static boolean isFromGoogle(Intent intent) {
		Bundle extra = intent.getExtras();

		if (extra != null) {
			if (extra.containsKey("CMD")
					&& extra.containsKey("from")) {
				if (extra
						.getString("from")
						.contains("google")) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
