// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads, play-services-ads), whose ads
// come from Google's servers, which these machines can't have: only the banner size the app asks
// for.
package com.google.android.gms.ads;

/**
 * An ad's size in density-independent pixels.
 */
public final class AdSize {
    /** The standard 320x50 banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
