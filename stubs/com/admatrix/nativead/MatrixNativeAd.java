package com.admatrix.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.admatrix.Channel;
import com.admatrix.channel.admob.AdMobNativeOptions;
import com.admatrix.nativead.template.TemplateStyle;

import adstub.PlaceholderAd;

/** Stand-in for the AdMatrix SDK's native ad: shows a placeholder when the network is up. */
public class MatrixNativeAd {

    private final GenericNativeAd genericAd = new GenericNativeAd();
    private final MatrixNativeAdView adView;
    private final MatrixNativeAdViewListener viewListener;
    private final MatrixNativeAdAbsListener listener;

    private MatrixNativeAd(Builder builder) {
        this.adView = builder.adView;
        this.viewListener = builder.viewListener;
        this.listener = builder.listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adView != null && PlaceholderAd.show(adView)) {
                if (viewListener != null) {
                    viewListener.onAdShown(adView);
                }
                if (listener != null) {
                    listener.onAdLoaded(genericAd);
                }
            } else if (listener != null) {
                listener.onAdFailedToLoad(genericAd, Channel.ADMOB, "No network", 2);
            }
        });
    }

    public static class Builder {
        private MatrixNativeAdView adView;
        private MatrixNativeAdViewListener viewListener;
        private MatrixNativeAdAbsListener listener;

        public Builder(Context context) {
        }

        public Builder setAdView(MatrixNativeAdView adView, MatrixNativeAdViewListener listener) {
            this.adView = adView;
            this.viewListener = listener;
            return this;
        }

        public Builder setTemplateStyle(TemplateStyle style) {
            return this;
        }

        public Builder setAdPlacementName(String name) {
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            return this;
        }

        public Builder setAdMobOptions(AdMobNativeOptions options) {
            return this;
        }

        public Builder setListener(MatrixNativeAdAbsListener listener) {
            this.listener = listener;
            return this;
        }

        public MatrixNativeAd build() {
            return new MatrixNativeAd(this);
        }
    }
}
