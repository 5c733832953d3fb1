/*
 * Keeps the default preferences in a static field set in onCreate, and answers the subscription
 * checks from it. A user counts as subscribed when the paid flag is set or premium time has not
 * yet run out.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the subscription state in the default SharedPreferences. Only a completed purchase
 * (InAppBillingActivity) writes the paid state; nothing in the app grants premium time.
 */
public class App extends Application {
    public static final String NATIVE_SPLASH = "ca-app-pub-0000000000000000/0000000001";
    public static final String NATIVE_BANNER_PREMIUM = "ca-app-pub-0000000000000000/0000000002";
    static final String PAID_SUBSCRIBED = "paidSubscribed";
    /** Premium time ends at this stored time, in milliseconds since the epoch. */
    static final String PREMIUM_UNTIL = "premiumUntil";
    /**
     * Null until onCreate runs, so the static checks below must not be called before the
     * Application is created.
     */
    private static SharedPreferences prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    public static boolean isPaidSubscribed() {
        return prefs.getBoolean(PAID_SUBSCRIBED, false);
    }

    public static boolean isPremiumTime() {
        // With nothing stored, the default 0 is always in the past, so this returns false. A
        // stored value one hour ahead gives true for that hour.
        return prefs.getLong(PREMIUM_UNTIL, 0) > System.currentTimeMillis();
    }

    public static boolean isSubscribed() {
        return isPaidSubscribed() || isPremiumTime();
    }
}
