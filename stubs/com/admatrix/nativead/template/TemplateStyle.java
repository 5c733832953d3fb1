package com.admatrix.nativead.template;

/** Stand-in for the AdMatrix SDK's native ad template styles. */
public enum TemplateStyle {
    SPLASH,
    BANNER_2
}
