package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' ad size: the placeholder ad has one size of its own. */
public class AdSize {

    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
