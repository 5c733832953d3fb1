package com.admatrix.nativead;

/** Stand-in for the AdMatrix SDK's generic native ad object passed to listeners. */
public class GenericNativeAd {
}
