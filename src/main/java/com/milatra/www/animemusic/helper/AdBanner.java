/*
 * Adds a banner ad view to the given layout and starts loading it. The ad unit id is the stored
 * "adKey" preference, which reads as an empty string if it was never saved. The view is built on
 * the application context.
 */
package com.milatra.www.animemusic.helper;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

 public class AdBanner {
     public static void showBanner(FrameLayout layout, Context context){
         AdView adView = new AdView(context.getApplicationContext());
         String adKey = PrefsHelper.getString2(context.getApplicationContext(), "adKey");
         adView.setAdUnitId(adKey);
         adView.setAdSize(AdSize.BANNER);
         AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
         layout.addView(adView);
         adView.loadAd(adRequestBuilder.build());
     }
 }
