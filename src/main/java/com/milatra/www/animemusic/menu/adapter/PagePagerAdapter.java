/*
 * Feeds a ViewPager one freshly built MenuPageView for each HomeItem2, passing the menu id, the
 * SwitchCallback and its current switch type. Each page is added to the container on instantiate
 * and removed on destroy, and the page view itself serves as the key object.
 */
package com.milatra.www.animemusic.menu.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.milatra.www.animemusic.home.HomeItem2;
import com.milatra.www.animemusic.menu.MenuPageView;
import com.milatra.www.animemusic.menu.callback.SwitchCallback;

import java.util.ArrayList;

public class PagePagerAdapter extends PagerAdapter {

    private Context context;
    private SwitchCallback listener;
    private ArrayList<HomeItem2> pageInfos;

    public PagePagerAdapter(Context context, SwitchCallback listener, ArrayList<HomeItem2> pageInfos){
        this.context = context;
        this.listener = listener;
        // Keeps the caller's list itself, so getCount follows any change to it; a ViewPager
        // expects notifyDataSetChanged after such a change.
        this.pageInfos = pageInfos;
    }

    @Override
    public int getCount() {
        return pageInfos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The switch type is read once, when the page is built, so a later change does not reach
        // existing pages.
        MenuPageView pageView = new MenuPageView(context, pageInfos.get(position).getMenuId(), listener, listener.getSwitchType());
        // The "page" + menu id tag lets other code find this page with findViewWithTag.
        pageView.setTag("page" + pageInfos.get(position).getMenuId());
        container.addView(pageView);
        return pageView;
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
