/*
 * Keeps the activity only to check whether it is finishing before making the ad view visible.
 */
package com.android.shuttlevpn.free.proxy.gaming.nativeads;

import android.app.Activity;
import android.view.View;

import com.admatrix.nativead.MatrixNativeAdView;
import com.admatrix.nativead.MatrixNativeAdViewListener;

/**
 * Shows a native ad view once its ad is in it, unless the activity is already closing.
 */
public class MatrixNativeAdListener implements MatrixNativeAdViewListener {
    private final Activity activity;

    public MatrixNativeAdListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdShown(MatrixNativeAdView view) {
        // Skips the change once the activity is finishing, so a late ad does not appear on a
        // closing screen.
        if (!activity.isFinishing())
            view.setVisibility(View.VISIBLE);
    }
}
