/*
 * Builds the playlist screen inside the main activity: a back label, a localized title, a search
 * field, a list and an ad banner that may be shown. All wiring happens in onFinishInflate, which
 * reads texts, the current menu, the list parameter and the banner items from the hosting
 * MainActivity, and then creates the PlaylistAdapter. Both search submits and refreshPlaylist go
 * to that adapter. refreshPlaylist does nothing until inflation has created it.
 */
package com.milatra.www.animemusic.player.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.helper.AdBanner;
import com.milatra.www.animemusic.home.HomeItem;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.player.adapter.PlaylistAdapter;

public class PlayerPlaylistView extends RelativeLayout {
    private PlaylistAdapter adapter;
    private Context context;
    private String language, country;

    /**
     * The context must be a MainActivity, or the cast throws. Language and country are read once
     * here and later pick the title in onFinishInflate.
     */
    public PlayerPlaylistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        MainActivity mainActivity = (MainActivity)context;
        this.language = mainActivity.getLanguage();
        this.country = mainActivity.getCountry();
    }

    public void refreshPlaylist() {
        if(this.adapter != null) {
            this.adapter.refresh(); // Refresh adapter
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TextView backView = (TextView)findViewById(R.id.textBackInLargePlaylist);
        TextView centerView = (TextView)findViewById(R.id.textCenterInLargePlaylist);
        TextView titleView = (TextView)findViewById(R.id.textTitleInLargePlaylist);
        SearchView searchView = (SearchView)findViewById(R.id.searchViewInLargePlaylist);
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerViewInLargePlaylist);
        // Label texts come from the activity's getText by key, not from Android string resources.
        backView.setText(((MainActivity)getContext()).getText("X5"));
        centerView.setText(((MainActivity)getContext()).getText("Q2"));
        String playlistTitle;
        // Unless the list is "X_XF_1", the title comes from the current card in the player
        // service's locale; otherwise it always comes from the parameter card's getTitleTw.
        if(!((MainActivity)this.context).getContainer().getTubeListParameter().getTitle().equals("X_XF_1")) {
            // Both "ja" and "jp" select the Japanese title. "zh" outside TW and CN, and every
            // other language, use the plain title. Whichever title is chosen, a null value becomes
            // a single space, so the title view is never given null from this switch.
            switch(this.language) {
                case "zh": // Mandarin
                    switch(this.country) {
                        case "TW": // Taiwan
                            if(((MainActivity)this.context).getPlayerService().getSelectedMenu().getTitleTw() != null) {
                                playlistTitle = ((MainActivity)this.context).getPlayerService().getSelectedMenu().getTitleTw();
                            } else {
                                playlistTitle = " ";
                            }
                            break;
                        case "CN": // China
                            if(((MainActivity)this.context).getPlayerService().getSelectedMenu().getTitleCn() != null) {
                                playlistTitle = ((MainActivity)this.context).getPlayerService().getSelectedMenu().getTitleCn();
                            } else {
                                playlistTitle = " ";
                            }
                            break;
                        default:
                            if(((MainActivity)this.context).getPlayerService().getSelectedMenu().getTitle() != null) {
                                playlistTitle = ((MainActivity)this.context).getPlayerService().getSelectedMenu().getTitle();
                            } else {
                                playlistTitle = " ";
                            }
                            break;
                    }
                    break;
                case "ja":
                case "jp": // Japanese
                    if(((MainActivity)this.context).getPlayerService().getSelectedMenu().getTitleJp() != null) {
                        playlistTitle = ((MainActivity)this.context).getPlayerService().getSelectedMenu().getTitleJp();
                    } else {
                        playlistTitle = " ";
                    }
                    break;
                default:
                    if(((MainActivity)this.context).getPlayerService().getSelectedMenu().getTitle() != null) {
                        playlistTitle = ((MainActivity)this.context).getPlayerService().getSelectedMenu().getTitle(); // English
                    } else {
                        playlistTitle = " ";
                    }
                    break;
            }
        } else {
            playlistTitle = ((MainActivity)this.context).getContainer().getTubeListParameter().getCategory().getTitleTw();
        }
        titleView.setText(playlistTitle);
        // The container's searched flag is cleared before handleBack runs, so handleBack already
        // sees it as false.
        backView.setOnClickListener(new OnClickListener() { // Back
            @Override
            public void onClick(View v) {
                ((MainActivity)getContext()).getContainer().setCheckSearched(false);
                ((MainActivity)getContext()).getContainer().handleBack();
            }
        });
        // The search field starts expanded instead of collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Queries shorter than two characters are ignored, but the method still returns
                // true, which marks the submit as handled. The adapter field is read at submit
                // time, after this method has assigned it.
                if(query.length() >= 2) {
                    adapter.search(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to the SearchView's default handling, so
                // searching happens only on submit.
                return false;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.adapter = new PlaylistAdapter(getContext());
        recyclerView.setAdapter(this.adapter);
        // The item decoration is taken from the player service instead of being built for this
        // list.
        recyclerView.addItemDecoration(((MainActivity)getContext()).getPlayerService().getItemDecoration());
        // Scans the banner items for the product id "animemv0ad". The ad banner is shown only when
        // that item's purchased value is "NO". Setting i to the count ends the loop at the first
        // match, so later duplicates are ignored. With no match, no banner appears.
        int homeItemCount = ((MainActivity)getContext()).getBannerItems().size();
        for(int i = 0; i < homeItemCount; i++) {
            if(((HomeItem)((MainActivity)getContext()).getBannerItems().get(i)).getProductId().equals("animemv0ad")) {
                if(((HomeItem)((MainActivity)getContext()).getBannerItems().get(i)).getPurchased().equals("NO")) {
                    AdBanner.showBanner((FrameLayout)findViewById(R.id.adViewInPlaylist), getContext());
                }
                i = homeItemCount; // kill loop
            }
        }
    }
}
