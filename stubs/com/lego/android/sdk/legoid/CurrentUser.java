package com.lego.android.sdk.legoid;

import android.content.Context;

import com.lego.android.sdk.core.ConnectionErrors;
import com.lego.android.sdk.legoid.Interfaces.ICurrentUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for the LEGO ID SDK, which no registry serves: the signed-in account as the service's
 * {"Data": {...}} JSON, with "Authenticated" and the date of birth as "/Date(milliseconds)/".
 */
public class CurrentUser {
    private final ICurrentUser callback;

    public CurrentUser(ICurrentUser callback, Context context) {
        this.callback = callback;
    }

    public void executeRequest() {
        ConnectionErrors error = LegoIdService.takeFailure(true);
        if (error != null) {
            callback.onCurrentUserRequestFailed(error, "current user request failed");
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("Authenticated", LegoIdService.session != null);
            if (LegoIdService.session != null) {
                JSONObject account = LegoIdService.account;
                for (Iterator<String> keys = account.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, account.get(key));
                }
                if (account.has("DateOfBirth")) {
                    data.put("DateOfBirth", "/Date(" + account.getLong("DateOfBirth") + ")/");
                }
            }
            callback.onCurrentUserRequestComplete(new JSONObject().put("Data", data).toString());
        } catch (JSONException e) {
            callback.onCurrentUserRequestFailed(ConnectionErrors.UnknownError, e.toString());
        }
    }
}
