package com.greedygame.core.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.greedygame.core.adview.interfaces.AdLoadCallback;
import com.greedygame.core.adview.modals.AdRequestErrors;

import adstub.PlaceholderAd;

/** Stand-in for the GreedyGame SDK's ad view: shows a placeholder when the network is up. */
public class GGAdview extends FrameLayout {

    private int adsMaxHeight;

    public GGAdview(Context context) {
        super(context);
    }

    public void setUnitId(String unitId) {
    }

    public void setAdsMaxHeight(int px) {
        this.adsMaxHeight = px;
        requestLayout();
    }

    public void loadAd(AdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (PlaceholderAd.show(this)) {
                callback.onAdLoaded();
            } else {
                callback.onAdLoadFailed(AdRequestErrors.NO_NETWORK);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        if (adsMaxHeight > 0 && (mode == MeasureSpec.UNSPECIFIED || size > adsMaxHeight)) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(adsMaxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
