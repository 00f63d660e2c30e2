package com.lego.android.sdk.legoid;

import com.lego.android.sdk.core.ConnectionErrors;

import org.json.JSONObject;

/**
 * Stand-in for the LEGO ID sign-in service, which is not here. It keeps the configured
 * environment, the account its login page signs in, the signed-in session and the failure the
 * next request meets. Only a caller's own call sets an account or a failure.
 */
public class LegoIdService {
    static String environment;
    static JSONObject account;
    static String session;
    private static ConnectionErrors failure;

    /** The account with the service's user fields (PublicUserId, Email, ..., DateOfBirth in ms); null for none. */
    public static void setAccount(JSONObject value) {
        account = value;
    }

    public static void failNextRequest(ConnectionErrors error) {
        failure = error;
    }

    /** The failure that this request meets, or null; requests that need an environment fail without one. */
    static ConnectionErrors takeFailure(boolean needsEnvironment) {
        ConnectionErrors error = failure;
        failure = null;
        if (error == null && needsEnvironment && environment == null) {
            error = ConnectionErrors.ResponseError;
        }
        return error;
    }
}
