/*
 * Shows the single-game study page in one of three modes held by the container and moves between
 * them. onFinishInflate marks the container as in single-game mode, builds one linear and one grid
 * layout manager, then calls onDone, which draws whatever mode the container reports. Each mode
 * sets the header and installs a new StudyMenuAdapter with this view as its ActionCallback. Back
 * steps down from mode three to two to one and then leaves. The refresh icon, shown in mode three,
 * is gated by a container flag and sends a reset request before drawing the mode again.
 */
package com.milatra.www.animemusic.menu.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.helper.SpacingItemDecoration;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.menu.adapter.StudyMenuAdapter;
import com.milatra.www.animemusic.menu.callback.ActionCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

public class MenuStudySingleGameView extends RelativeLayout implements View.OnClickListener, ActionCallback {

    /**
     * Both managers are built once in onFinishInflate and swapped in by the show methods: linear
     * for mode two, two-column grid for modes one and three.
     */
    private LinearLayoutManager linearManager;
    private GridLayoutManager gridManager;
    private TextView textTitle;
    private TextView textContent;
    private ImageView imageRefresh;
    private RecyclerView recyclerView;

    public MenuStudySingleGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void showModeOne() {
        textTitle.setText(((MainActivity) getContext()).getText("L6_t1"));
        textContent.setText(((MainActivity) getContext()).getText("L6_t2"));
        imageRefresh.setVisibility(INVISIBLE);
        recyclerView.setLayoutManager(gridManager);
        recyclerView.setAdapter(new StudyMenuAdapter(getContext(), this));
    }

    private void showModeTwo() {
        // Only the first "<" is handled: it and the character after it become one space. Example:
        // "Ab<cD" becomes "Ab D".
        StringBuilder sb = new StringBuilder(((MainActivity) getContext()).getPlayerService().getSubtitle());
        if (sb.toString().contains("<")) {
            int index = sb.indexOf("<");
            sb.replace(index, index + 2, " ");
        }
        textTitle.setText(sb.toString());
        textContent.setText("");
        imageRefresh.setVisibility(INVISIBLE);
        recyclerView.setLayoutManager(linearManager);
        recyclerView.setAdapter(new StudyMenuAdapter(getContext(), this));
    }

    /**
     * Mode three leaves textContent as the previous mode set it. The icon image follows the
     * container flag, so it shows as on only while a refresh is allowed.
     */
    private void showModeThree() {
        textTitle.setText(((MainActivity) getContext()).getPlayerService().getAltSubtitle());
        imageRefresh.setVisibility(VISIBLE);
        if (((MainActivity) getContext()).getContainer().getCheckCanRefreshSingleGame()) {
            imageRefresh.setImageResource(R.drawable.btn_refresh_on_v1_2x);
        } else {
            imageRefresh.setImageResource(R.drawable.btn_refresh_off_v1_2x);
        }
        recyclerView.setLayoutManager(gridManager);
        recyclerView.setAdapter(new StudyMenuAdapter(getContext(), this));
    }

    @Override
    public void onDone() {
        // A mode other than 1, 2 or 3 leaves the view unchanged.
        switch (((MainActivity) getContext()).getContainer().getSingleGameMode()) {
            case 1:
                showModeOne();
                break;
            case 2:
                showModeTwo();
                break;
            case 3:
                showModeThree();
                break;
        }
    }

    /**
     * Turns the flag back on and lights the icon. Until a caller does this after a refresh tap,
     * further taps on the icon do nothing.
     */
    public void enableRefresh() {
        ((MainActivity) getContext()).getContainer().setCheckCanRefreshSingleGame(true);
        imageRefresh.setImageResource(R.drawable.btn_refresh_on_v1_2x);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textLeftInMenuStudySingleGame:
                // In mode one, back clears the single-game flag and leaves the page. In modes two
                // and three it lowers the stored mode by one and draws it again without leaving.
                switch (((MainActivity) getContext()).getContainer().getSingleGameMode()) {
                    case 1:
                        ((MainActivity) getContext()).getContainer().setSingleGameMode(false);
                        ((MainActivity) getContext()).getContainer().handleBack();
                        break;
                    case 2:
                        ((MainActivity) getContext()).getContainer().setSingleGameMode(1);
                        showModeOne();
                        break;
                    case 3:
                        ((MainActivity) getContext()).getContainer().setSingleGameMode(2);
                        showModeTwo();
                        break;
                }
                break;
            case R.id.imageRightInMenuStudySingleGame:
                // The flag is cleared and the icon dimmed before the request goes out, so repeat
                // taps are ignored while it is pending and after it returns; onResponse does not
                // turn the flag back on.
                if (((MainActivity) getContext()).getContainer().getCheckCanRefreshSingleGame()) {
                    imageRefresh.setImageResource(R.drawable.btn_refresh_off_v1_2x);
                    ((MainActivity) getContext()).getContainer().setCheckCanRefreshSingleGame(false);
                    ((MainActivity) getContext()).getContainer().scheduleAutoReturn();
                    // Copies the shared parameters into a new map, so adding "ugsid" leaves the
                    // map returned by buildParams unchanged.
                    Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, getContext()));
                    params.put("ugsid", ((MainActivity) getContext()).getPlayerService().getAltTitle());
                    ApiClient.getInstance()
                            .getService()
                            .request("GetLargeAppGameStageChannelReset_v1.php", params)
                            .enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    // Back may have left mode three while the request was out.
                                    if (((MainActivity) getContext()).getContainer().getSingleGameMode() == 3) showModeThree();
                                }

                                // A failed request changes nothing; the icon stays off until
                                // enableRefresh runs.
                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                }
                            });
                }
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((MainActivity) getContext()).getContainer().setSingleGameMode(true);
        TextView textLeft = (TextView) findViewById(R.id.textLeftInMenuStudySingleGame);
        textTitle = (TextView) findViewById(R.id.textTitleInMenuStudySingleGame);
        textContent = (TextView) findViewById(R.id.textContentInMenuStudySingleGame);
        imageRefresh = (ImageView) findViewById(R.id.imageRightInMenuStudySingleGame);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewInMenuStudySingleGame);
        textLeft.setText(((MainActivity) getContext()).getText("X5"));
        textLeft.setOnClickListener(this);
        imageRefresh.setOnClickListener(this);
        linearManager = new LinearLayoutManager(getContext());
        gridManager = new GridLayoutManager(getContext(), 2);
        // The spacing decoration is added once here. Both layout managers share this RecyclerView,
        // and the show methods only swap the manager and the adapter, so no spacing is added
        // twice.
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), 4, 0, 4, 4));
        onDone();
    }
}
