package com.greedygame.core.adview.modals;

/** Stand-in for the GreedyGame SDK's ad request error enum. */
public enum AdRequestErrors {
    NO_NETWORK
}
