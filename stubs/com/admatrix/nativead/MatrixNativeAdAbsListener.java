package com.admatrix.nativead;

import android.util.Log;

import com.admatrix.Channel;

/** Stand-in for the AdMatrix SDK's native ad load listener. */
public abstract class MatrixNativeAdAbsListener {

    private static final String TAG = "MatrixNativeAd";

    public void onAdLoaded(GenericNativeAd nativeAd) {
        Log.d(TAG, "onAdLoaded");
    }

    public void onAdFailedToLoad(GenericNativeAd ad, Channel adNetwork, String error, int code) {
        Log.d(TAG, "onAdFailedToLoad: " + adNetwork + " " + error + " (" + code + ")");
    }
}
