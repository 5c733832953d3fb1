package com.androidsx.rateme;

import android.content.Context;
import android.preference.PreferenceManager;

/** Stand-in for the RateMe library's dialog timer: keeps the opt-out flag in preferences. */
public class RateMeDialogTimer {

    private static final String KEY_OPT_OUT = "rateme_opt_out";

    private RateMeDialogTimer() {
    }

    public static void setOptOut(Context context, boolean optOut) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_OPT_OUT, optOut)
                .apply();
    }

    public static boolean wasRated(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_OPT_OUT, false);
    }
}
