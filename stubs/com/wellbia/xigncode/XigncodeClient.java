package com.wellbia.xigncode;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the anti-cheat engine's client, which is not here: it detects nothing. It keeps its
 * state, writing each change to the log under the tag "Xigncode", keeps the user info, and
 * computes its cookie from the seed and the user info.
 */
public class XigncodeClient {
	private static final int ERROR_NO_CODE = 0xE0010001;
	private static final XigncodeClient instance = new XigncodeClient();
	private String state = "stopped";
	private String userInfo = "";

	public static XigncodeClient getInstance() {
		return instance;
	}

	public int initialize(Activity activity, String code, String param, XigncodeClientSystem.Callback callback) {
		if (code == null || code.isEmpty()) {
			return ERROR_NO_CODE;
		}
		setState("running");
		return 0;
	}

	public void onPause() {
		setState("paused");
	}

	public void onResume() {
		setState("running");
	}

	public void cleanup() {
		setState("stopped");
	}

	public void setUserInfo(String value) {
		userInfo = value;
	}

	public String getCookie2(String seed) {
		return String.format("%08X", (seed + "|" + userInfo).hashCode());
	}

	private void setState(String value) {
		state = value;
		Log.i("Xigncode", state);
	}
}
