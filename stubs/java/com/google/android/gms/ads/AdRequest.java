/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that cannot be had here: it never fills,
 * so every load reports "No fill" and nothing is shown.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
