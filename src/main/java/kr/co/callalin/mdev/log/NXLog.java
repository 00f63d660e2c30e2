/*
 * Writes info and error messages to the Android log, all under one tag.
 */
package kr.co.callalin.mdev.log;

import android.util.Log;

public class NXLog {
    private static final String TAG = "NXLog";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
