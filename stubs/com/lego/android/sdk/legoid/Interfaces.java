package com.lego.android.sdk.legoid;

import com.lego.android.sdk.core.ConnectionErrors;

/**
 * Stand-in for the LEGO ID SDK, which no registry serves: the callbacks of its requests.
 */
public class Interfaces {
    public interface ICookies {
        void onLEGOIdCookiesNoCookieValue();

        void onLEGOICookiesComplete(String cookies);
    }

    public interface ICurrentUser {
        void onCurrentUserRequestFailed(ConnectionErrors error, String errorMsg);

        void onCurrentUserRequestCancelled(Boolean isSuccessed);

        void onCurrentUserRequestComplete(String jsonString);
    }

    public interface IEndpointConfigurator {
        void onEndpointConfiguratorFailed(String errorMsg);

        void onEndpointConfiguratorRequestFailed(ConnectionErrors error, String errorMsg);

        void onEndpointConfiguratorRequestCancelled(Boolean isSuccessed);

        void onEndpointConfiguratorComplete();
    }

    public interface ILogin {
        void onLEGOIdLoginLoadUrlErrorReceived(int errorCode, String failingUrl);

        void onLEGOIdLoginDismissed();

        void onLEGOIdLoginConnectionError(ConnectionErrors error, String errorMsg);

        void onLEGOIdLoginComplete(String loginResult);
    }

    public interface ILogout {
        void onLEGOIdLogOutRequestFailed(ConnectionErrors error, String errorMsg);

        void onLEGOIdLogOutRequestCancelled(Boolean isSuccessed);

        void onLEGOIdLogOutComplete(boolean isSuccessed);
    }
}
