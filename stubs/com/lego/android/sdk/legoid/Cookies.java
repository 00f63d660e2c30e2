package com.lego.android.sdk.legoid;

import android.content.Context;

import com.lego.android.sdk.legoid.Interfaces.ICookies;

/**
 * Stand-in for the LEGO ID SDK, which no registry serves: the signed-in session's cookie.
 */
public class Cookies {
    private final ICookies callback;

    public Cookies(ICookies callback) {
        this.callback = callback;
    }

    public void getAll() {
        if (LegoIdService.session == null) {
            callback.onLEGOIdCookiesNoCookieValue();
        } else {
            callback.onLEGOICookiesComplete(LegoIdService.session);
        }
    }

    public static void deleteAll(Context context) {
        LegoIdService.session = null;
    }
}
