package com.lego.android.sdk.core;

/**
 * Stand-in for the LEGO ID SDK, which no registry serves: its settings. The stand-in makes no
 * connection, so the timeouts are only kept.
 */
public class CoreSettings {
    public static String EXPERIENCE;
    public static int TIME_OUT_CONNECTION;
    public static int TIME_OUT_SOCKET;
}
