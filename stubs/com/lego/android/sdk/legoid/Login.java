package com.lego.android.sdk.legoid;

import android.app.Activity;

import com.lego.android.sdk.core.ConnectionErrors;
import com.lego.android.sdk.legoid.Interfaces.ILogin;

import java.util.UUID;

/**
 * Stand-in for the LEGO ID SDK, which no registry serves: its login page signs in the service's
 * account, or is dismissed when there is none.
 */
public class Login {
    private final ILogin callback;

    public Login(Activity activity, ILogin callback) {
        this.callback = callback;
    }

    public void presentLogin() {
        ConnectionErrors error = LegoIdService.takeFailure(true);
        if (error != null) {
            callback.onLEGOIdLoginConnectionError(error, "login request failed");
        } else if (LegoIdService.account == null) {
            callback.onLEGOIdLoginDismissed();
        } else {
            LegoIdService.session = "LEGOID_SESSION=" + UUID.randomUUID();
            callback.onLEGOIdLoginComplete("signed in " + LegoIdService.account.optString("UserName"));
        }
    }
}
