/*
 * Gives every RecyclerView item the same fixed outer spacing on all four sides. The values come
 * into the constructor in dp and are converted to pixels once, using the screen density.
 */
package com.milatra.www.animemusic.helper;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

 public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

     private int top, bottom, left, right;

     public SpacingItemDecoration(Context context, int top, int bottom, int left, int right) {
         // The cast truncates. At density 2.625, 8 dp gives exactly 21 pixels, while 5 dp gives
         // 13.125, which becomes 13.
         this.top = (int)(top * context.getResources().getDisplayMetrics().density);
         this.bottom = (int)(bottom * context.getResources().getDisplayMetrics().density);
         this.left = (int)(left * context.getResources().getDisplayMetrics().density);
         this.right = (int)(right * context.getResources().getDisplayMetrics().density);
     }


     @Override
     public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
         // Rect.set takes left, top, right, bottom in that order. Since each item gets both
         // margins, two neighbouring items are separated by the bottom value plus the top value.
         outRect.set(left, top, right, bottom);
     }
 }
