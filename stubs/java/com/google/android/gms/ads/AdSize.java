/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that cannot be had here: it never fills,
 * so every load reports "No fill" and nothing is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }

    public int getWidth() {
        return width;
    }
}
