/*
 * Pages a fixed set of ready-made views, copied into the adapter's own list at construction. Each
 * view is added to the container when the pager instantiates it and removed when the pager
 * destroys it.
 */
package com.milatra.www.animemusic.menu.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewListPagerAdapter extends PagerAdapter {
    private ArrayList<View> views = new ArrayList<>();

    public ViewListPagerAdapter(ArrayList<View> views){
        this.views.addAll(views);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // addView throws if the view still has another parent, so each view must be removed, as
        // destroyItem does, before it is instantiated again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
