/*
 * Shows a two-column grid of study items and lets the user confirm or cancel clearing them. The
 * constructor gives a TrainPresenter this view as its PageRefreshable. Confirm passes the
 * adapter's selected ids and their count to the presenter. refresh, whether cancel or something
 * else calls it, just goes back through the container.
 */
package com.milatra.www.animemusic.menu.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.helper.SpacingItemDecoration;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.menu.adapter.StudyGridAdapter;
import com.milatra.www.animemusic.menu.presenter.TrainPresenter;

public class MenuStudyCleanView extends RelativeLayout implements PageRefreshable {

    private TrainPresenter presenter;

    public MenuStudyCleanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created in the constructor, before onFinishInflate, so the presenter exists by the time
        // the confirm listener can fire.
        presenter = new TrainPresenter(this);
    }

    @Override
    public void refresh() {
        ((MainActivity) getContext()).getContainer().handleBack();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TextView textTitle = (TextView) findViewById(R.id.textTitleInMenuStudyClean);
        TextView textConfirm = (TextView) findViewById(R.id.textCleanInMenuStudyClean);
        TextView textCancel = (TextView)findViewById(R.id.textCancelInMenuStudyClean);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewInMenuStudyClean);
        textTitle.setText(((MainActivity) getContext()).getText("L5_t"));
        textCancel.setText(((MainActivity) getContext()).getText("L5_b2"));
        textConfirm.setText(((MainActivity) getContext()).getText("L5_b1"));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), 4, 0, 4, 4));
        StudyGridAdapter adapter = new StudyGridAdapter(getContext());
        recyclerView.setAdapter(adapter);

        textConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count passed is the size of the same id selection sent with it.
                presenter.sendTrainIds(getContext(), adapter.getSelectedIds().size(), adapter.getSelectedIds());
            }
        });
        textCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reuses refresh, so cancelling and any other refresh both close this page
                // with handleBack.
                refresh();
            }
        });
    }
}
