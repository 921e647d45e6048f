/*
 * Builds one menu page: a FrameLayout that wraps an inflated layout holding a SwipeRefreshLayout
 * and a RecyclerView, with the layout manager and adapter chosen by the page code. Pages "X_XT_1"
 * and "X_XP_1" get fixed linear adapters. Every other page goes through setupAdapter, which can
 * later swap between grid and list adapters and records layoutMode. For "X_XS_1", pulling to
 * refresh calls loadAdjacentPage(true), and idling on the last item calls loadAdjacentPage(false),
 * on whichever adapter layoutMode selects.
 */
package com.milatra.www.animemusic.menu;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.helper.SpacingItemDecoration;
import com.milatra.www.animemusic.menu.adapter.BillingAdapter;
import com.milatra.www.animemusic.menu.adapter.ChannelAdapter;
import com.milatra.www.animemusic.menu.adapter.ChannelListAdapter;
import com.milatra.www.animemusic.menu.adapter.DiscoveryAdapter;
import com.milatra.www.animemusic.menu.adapter.DiscoveryAdapter2;
import com.milatra.www.animemusic.menu.adapter.FavoriteAdapter;
import com.milatra.www.animemusic.menu.adapter.FavoriteGridAdapter;
import com.milatra.www.animemusic.menu.adapter.StudyAdapter2;
import com.milatra.www.animemusic.menu.callback.SwitchCallback;

public class MenuPageView extends FrameLayout {

    /**
     * Set once in the constructor. It picks the adapter family in both the constructor and
     * setupAdapter, and it gates the refresh and scroll handlers to "X_XS_1".
     */
    private String pageCode;

    /**
     * "grid" selects the two-column grid; any other value selects the linear list. Each adapter
     * field below is assigned only in the setupAdapter branch for its mode and page code. So the
     * handlers read only the field that matches the current layoutMode.
     */
    private String layoutMode;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    /**
     * This is assigned only when the page code is "X_XP_1", and markPurchased reads it.
     */
    private BillingAdapter pageAdapter;
    private ChannelAdapter listAdapter;
    private DiscoveryAdapter listDiscoveryAdapter;
    private ChannelListAdapter gridAdapter;
    private DiscoveryAdapter2 discoveryAdapter;
    private SwitchCallback dataSource;

    public MenuPageView(Context context, String page, SwitchCallback source, String mode) {
        super(context);
        pageCode = page;
        dataSource = source;
        layoutMode = mode;
        linearLayoutManager = new LinearLayoutManager(getContext());
        // Both managers are created once and reused, so setupAdapter can switch modes repeatedly
        // without building new ones.
        gridLayoutManager = new GridLayoutManager(getContext(), 2);

        // The decoration is added once here, not in setupAdapter, so swapping adapters or modes
        // does not stack extra spacing.
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(
                getContext(),4, 0, 4, 4);

        // The layout is inflated with attachToRoot false, so it becomes a child of this view only
        // through the addView call at the end.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_view_pager_content, this, false);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerViewInItemViewPager);
        recyclerView.addItemDecoration(itemDecoration);

        switch (pageCode) {
            case "X_XT_1":
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(new StudyAdapter2(getContext()));
                break;
            case "X_XP_1":
                recyclerView.setLayoutManager(linearLayoutManager);
                pageAdapter = new BillingAdapter(getContext());
                recyclerView.setAdapter(pageAdapter);
                break;
            default:
                // The constructor passes isKeyword false, so the adapter is not notified right
                // after it is created.
                setupAdapter(false, mode);
                break;
        }

        swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshInItemViewPager);
        // Only "X_XS_1" loads anything. The spinner is switched off right after the call on every
        // page, so it never stays visible while the load runs.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (pageCode.equals("X_XS_1")) {
                    if (layoutMode.equals("grid")) {
                        gridAdapter.loadAdjacentPage(true);
                    } else {
                        listAdapter.loadAdjacentPage(true);
                    }
                }
                swipeRefresh.setRefreshing(false);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling settles on the last item, loadAdjacentPage(false) runs; with 20
                // items that means selected position 19. layoutMode follows the last
                // setupAdapter, so it decides which adapter field is read here.
                if (pageCode.equals("X_XS_1")) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (layoutMode.equals("grid")) {
                            if (gridAdapter.getItemCount() - 1 == gridAdapter.getSelectedPosition()) {
                                gridAdapter.loadAdjacentPage(false);
                            }
                        } else {
                            if (listAdapter.getItemCount() - 1 == listAdapter.getSelectedPosition()) {
                                listAdapter.loadAdjacentPage(false);
                            }
                        }
                    }
                }
            }
        });

        addView(rootView);
    }

    /**
     * Only for the "X_XD_1" page. The adapter field read depends on the layoutMode of the last
     * setupAdapter.
     */
    public void refreshDiscovery() {
        if (layoutMode.equals("grid")) {
            discoveryAdapter.refreshItems();
        } else {
            listDiscoveryAdapter.refreshItems();
        }
    }

    /**
     * Position 19 is the last index when the list holds 20 rows. So true lands at the bottom and
     * false at the top, position 0.
     */
    public void updateRecyclerPosition(boolean previous) {
        if (previous) {
            recyclerView.scrollToPosition(19);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Each call creates a new adapter and replaces the current one, which drops its items and
     * state. For "X_XD_1" in grid mode, DiscoveryAdapter2's constructor also sends its network
     * request. layoutMode is updated first, so the handlers then read the field assigned here.
     */
    public void setupAdapter(boolean isKeyword, String mode) {
        layoutMode = mode;
        if (mode.equals("grid")) {
            recyclerView.setLayoutManager(gridLayoutManager);
            switch (pageCode) {
                case "X_XD_1":
                    discoveryAdapter = new DiscoveryAdapter2(getContext());
                    recyclerView.setAdapter(discoveryAdapter);
                    break;
                case "X_XF_1":
                    recyclerView.setAdapter(new FavoriteGridAdapter(getContext(), dataSource));
                    break;
                default:
                    gridAdapter = new ChannelListAdapter(getContext(), pageCode, dataSource);
                    recyclerView.setAdapter(gridAdapter);
                    break;
            }
        } else {
            recyclerView.setLayoutManager(linearLayoutManager);
            switch (pageCode) {
                case "X_XD_1":
                    listDiscoveryAdapter = new DiscoveryAdapter(getContext());
                    recyclerView.setAdapter(listDiscoveryAdapter);
                    break;
                case "X_XF_1":
                    recyclerView.setAdapter(new FavoriteAdapter(getContext(), dataSource));
                    break;
                default:
                    listAdapter = new ChannelAdapter(getContext(), pageCode, dataSource);
                    recyclerView.setAdapter(listAdapter);
                    break;
            }
        }
        // The adapter was just set, so this notifies the new adapter and not the one it replaced.
        if (isKeyword) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * This delegates to the BillingAdapter, which exists only on the "X_XP_1" page.
     */
    public void markPurchased() {
        pageAdapter.markPurchased();
    }
}
