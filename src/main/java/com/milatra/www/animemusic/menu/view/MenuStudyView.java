/*
 * Shows a paged two-column grid of study items whose header depends on the container's study mode.
 * A StudyAdapter, given this view as its BooleanCallback, loads the pages and reports back through
 * onAdjacentPageLoaded. Swipe-to-refresh and reaching the last item each ask it for a page. Back
 * resets the study mode to "G1" before leaving, and the right image opens the "cleanStudy" page.
 */
package com.milatra.www.animemusic.menu.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.helper.SpacingItemDecoration;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.menu.adapter.StudyAdapter;
import com.milatra.www.animemusic.menu.callback.BooleanCallback;

public class MenuStudyView extends RelativeLayout implements View.OnClickListener, BooleanCallback {

    private RecyclerView recyclerView;

    public MenuStudyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAdjacentPageLoaded(boolean previous) {
        if (previous) {
            // 19 after the previous page, 0 after the next one.
            recyclerView.scrollToPosition(19);
        } else {
            recyclerView.scrollToPosition(0);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textLeftInMenuStudy:
                ((MainActivity) getContext()).getContainer().setStudyMode("G1");
                ((MainActivity) getContext()).getContainer().handleBack();
                break;
            case R.id.imageRightInMenuStudy:
                ((MainActivity) getContext()).getContainer().showPage("cleanStudy");
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TextView textLeft = (TextView) findViewById(R.id.textLeftInMenuStudy);
        ImageView imageSort = (ImageView) findViewById(R.id.imageRightInMenuStudy);
        TextView textTitle = (TextView) findViewById(R.id.textTitleInMenuStudy);
        TextView textContent = (TextView) findViewById(R.id.textContentInMenuStudy);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewInMenuStudy);
        textLeft.setText(((MainActivity) getContext()).getText("X5"));
        // "T1" sets both title and content, "T2" sets only the title, and any other mode keeps the
        // layout's own text. getStudyMode must not be null, since equals is called on it.
        if (((MainActivity) getContext()).getContainer().getStudyMode().equals("T1")) {
            textTitle.setText(((MainActivity) getContext()).getText("L3_now_t"));
            textContent.setText(((MainActivity) getContext()).getText("L3_now_t2"));
        } else if (((MainActivity) getContext()).getContainer().getStudyMode().equals("T2")) {
            textTitle.setText(((MainActivity) getContext()).getText("L4_fi_t"));
        }
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), 4, 0, 4, 4));
        final StudyAdapter adapter = new StudyAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshInMenuStudy);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.loadPage(true);
                // The spinner is cleared as soon as loadPage returns, not when any load it started
                // finishes.
                refreshLayout.setRefreshing(false);
            }
        });
        // Load the next page once scrolling stops at the last item
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Compares the adapter's selected position, not the visible one, with the last
                // index. With 20 items it fires only when the selected position is 19 and
                // scrolling has gone idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        (adapter.getItemCount() - 1) == adapter.getSelectedPosition()) {
                    adapter.loadPage(false);
                }
            }
        });
        textLeft.setOnClickListener(this);
        imageSort.setOnClickListener(this);
    }
}
