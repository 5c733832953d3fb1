/*
 * Sends four fixed analytics events, each without parameters, through one helper that looks up the
 * Firebase Analytics instance for the given context on every call.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's analytics events, logged through Firebase Analytics.
 */
public class Analytics {
    public static void logShare(Context context) {
        log(context, "share_app");
    }

    public static void logRating(Context context) {
        log(context, "rate_app");
    }

    public static void logClickedConnectBtn(Context context) {
        log(context, "clicked_connect");
    }

    public static void logClickedDisconnect(Context context) {
        log(context, "clicked_disconnect");
    }

    /**
     * Passes null as the parameter bundle, so each event carries only its name.
     */
    private static void log(Context context, String event) {
        FirebaseAnalytics.getInstance(context).logEvent(event, null);
    }
}
