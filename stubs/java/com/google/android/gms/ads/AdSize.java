package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdSize (the SDK is not served here). Only what
 * A9AdSize uses: the three fixed sizes and the width/height constructor.
 */
public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);

    public AdSize(int width, int height) {
    }
}
