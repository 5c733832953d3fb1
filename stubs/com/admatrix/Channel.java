package com.admatrix;

/** Stand-in for the AdMatrix SDK's ad network channel enum. */
public enum Channel {
    ADMOB
}
