// Stand-in for com.google.android.gms.ads.AdRequest and its Builder (Google Mobile Ads,
// play-services-ads), whose ads come from Google's servers, which these machines can't have: a
// request carries nothing.
package com.google.android.gms.ads;

/**
 * What AdView.loadAd asks for; the stand-in's requests are all alike.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
