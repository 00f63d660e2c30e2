package com.lego.android.sdk.legoid;

import android.content.Context;

import com.lego.android.sdk.core.ConnectionErrors;
import com.lego.android.sdk.legoid.Interfaces.IEndpointConfigurator;

/**
 * Stand-in for the LEGO ID SDK, which no registry serves: sets the environment that later
 * requests go to.
 */
public class EndpointConfigurator {
    private final IEndpointConfigurator callback;
    private final String environment;

    public EndpointConfigurator(IEndpointConfigurator callback, Context context, String environment) {
        this.callback = callback;
        this.environment = environment;
    }

    public void executeRequest() {
        ConnectionErrors error = LegoIdService.takeFailure(false);
        if (error != null) {
            callback.onEndpointConfiguratorRequestFailed(error, "endpoint request failed");
        } else if (environment == null || environment.isEmpty()) {
            callback.onEndpointConfiguratorFailed("no environment");
        } else {
            LegoIdService.environment = environment;
            callback.onEndpointConfiguratorComplete();
        }
    }
}
