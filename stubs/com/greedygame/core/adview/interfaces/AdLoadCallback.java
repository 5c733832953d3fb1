package com.greedygame.core.adview.interfaces;

import com.greedygame.core.adview.modals.AdRequestErrors;

/** Stand-in for the GreedyGame SDK's ad load callback. */
public interface AdLoadCallback {
    void onReadyForRefresh();

    void onUiiClosed();

    void onUiiOpened();

    void onAdLoadFailed(AdRequestErrors adRequestErrors);

    void onAdLoaded();
}
