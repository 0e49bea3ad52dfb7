/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that cannot be had here: it never fills,
 * so every load reports "No fill" and nothing is shown.
 */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
