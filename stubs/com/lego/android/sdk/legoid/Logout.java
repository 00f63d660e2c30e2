package com.lego.android.sdk.legoid;

import android.content.Context;

import com.lego.android.sdk.core.ConnectionErrors;
import com.lego.android.sdk.legoid.Interfaces.ILogout;

/**
 * Stand-in for the LEGO ID SDK, which no registry serves: ends the signed-in session.
 */
public class Logout {
    private final ILogout callback;

    public Logout(Context context, ILogout callback) {
        this.callback = callback;
    }

    public void executeRequest() {
        ConnectionErrors error = LegoIdService.takeFailure(true);
        if (error != null) {
            callback.onLEGOIdLogOutRequestFailed(error, "logout request failed");
        } else {
            LegoIdService.session = null;
            callback.onLEGOIdLogOutComplete(true);
        }
    }
}
