package com.lego.android.sdk.core;

/**
 * Stand-in for the LEGO ID SDK, which no registry serves: the ways a request can fail.
 */
public enum ConnectionErrors {
    HttpConnectionTimeout, SocketTimeout, ResponseError, UnknownError
}
