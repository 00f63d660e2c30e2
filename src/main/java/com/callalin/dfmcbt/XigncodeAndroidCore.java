/*
 * Wraps the XigncodeClient singleton for the game. Init stores the activity and initializes the
 * client with the given code, and a nonzero result is routed through OnHackDetected with the
 * message InitFail. The client also calls OnHackDetected through the Callback interface. It
 * formats the code and message and shows an OK dialog on the UI thread, and that button moves the
 * task back, finishes the activity and kills the process. The remaining methods forward lifecycle,
 * user info and cookie calls to the singleton.
 */
package com.callalin.dfmcbt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.wellbia.xigncode.XigncodeClient;
import com.wellbia.xigncode.XigncodeClientSystem;

public class XigncodeAndroidCore implements XigncodeClientSystem.Callback {
	private Activity _unityActivity = null;
	private String _msgError = null;

	public void Init(Activity mainActivity, String code) {
		
		_unityActivity = mainActivity;
		
		if(_unityActivity != null) {
			XigncodeClient xClient = XigncodeClient.getInstance();
			int result = xClient.initialize(_unityActivity, code, "", this);
			if( result!=0 )
			{
				OnHackDetected( result, "InitFail" );
			}
		}
	}
	
	@Override
	public void OnHackDetected(int code, String message) {
		if(_unityActivity != null) {
			// The code is printed as eight uppercase hex digits; for example, code 255 with
			// InitFail gives "000000FF, InitFail".
			_msgError = String.format("%08X, %s", code, message);
			_unityActivity.runOnUiThread( new Runnable(){
				public void run(){
					AlertDialog.Builder alert = new AlertDialog.Builder(_unityActivity);
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
							_unityActivity.moveTaskToBack(true);
							_unityActivity.finish();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					});
					alert.setMessage(_msgError);
					alert.show();
				}
		   });
		}
	}

	@Override
	public void OnLog(String message) {
	}
	
	@Override
	public int SendPacket(byte[] packet) {
		return 0;
	}

	public void Cleanup() {
		XigncodeClient.getInstance().cleanup();
	}

	public void Pause() {
		XigncodeClient.getInstance().onPause();
	}

	public void Resume() {
		XigncodeClient.getInstance().onResume();
	}

	/**
	 * Null values are dropped here and are not forwarded to the client.
	 */
	public void SetUserInfo(String value) {
		if(value != null) {
			XigncodeClient.getInstance().setUserInfo(value);
		}
	}

	public String GetCookie(String seed) {
		return XigncodeClient.getInstance().getCookie2(seed);
	}
}
