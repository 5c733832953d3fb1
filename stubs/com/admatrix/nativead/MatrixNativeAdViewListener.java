package com.admatrix.nativead;

/** Stand-in for the AdMatrix SDK's native ad view listener. */
public interface MatrixNativeAdViewListener {
    void onAdShown(MatrixNativeAdView view);
}
