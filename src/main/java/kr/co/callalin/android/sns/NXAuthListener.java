/*
 * Callback through which the sign-in manager reports each request's code, message and result
 * bundle.
 */
package kr.co.callalin.android.sns;

import android.os.Bundle;

/**
 * Receives the outcome of a sign-in request: code 0 is success, any other code a failure.
 */
public interface NXAuthListener {
    public void onResult(int code, String message, Bundle result);
}
