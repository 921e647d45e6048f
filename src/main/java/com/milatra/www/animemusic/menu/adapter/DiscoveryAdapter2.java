/*
 * Grid adapter for the discovery page. Its constructor reads the language and country from the
 * hosting MainActivity and sends an asynchronous request for the "X_XD_1" card list. The response
 * is parsed into cardList, and refreshItems then rebuilds the shown items from the activity: the
 * last saved entry first, then each entry whose menu id does not start with "X". Binding shows a
 * placeholder at position 0, loads the other images through Glide and picks a title by locale.
 * Tapping a picture while online hands a CardInfo and cardList to the container, then switches to
 * "player".
 */
package com.milatra.www.animemusic.menu.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.helper.DialogHelper;
import com.milatra.www.animemusic.home.HomeEntry;
import com.milatra.www.animemusic.home.HomeItem2;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.menu.CardInfo;
import com.milatra.www.animemusic.menu.FavoriteCard;
import com.milatra.www.animemusic.menu.WebItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiscoveryAdapter2 extends RecyclerView.Adapter {

    /**
     * Every use casts this to MainActivity, so the adapter needs a MainActivity as its context.
     */
    private Context context;
    /**
     * These are the rows the grid shows. refreshItems clears and rebuilds them, and getItemCount
     * stays 0 until it first runs.
     */
    private ArrayList<HomeItem2> items = new ArrayList<>();
    /**
     * parseResponse only appends to this list. The whole list is passed into the HomeEntry when a
     * card is tapped.
     */
    private ArrayList<FavoriteCard> cardList = new ArrayList<>();
    /**
     * Read once in the constructor, together with region. A later locale change in the activity
     * does not reach titles already bound here.
     */
    private String language;
    private String region;
    /**
     * The options skip Glide's memory cache, center-crop the image and show the no-picture
     * drawable while it loads.
     */
    private RequestOptions imageOptions;

    public DiscoveryAdapter2(Context context) {
        this.context = context;

        language = ((MainActivity)context).getLanguage();
        region = ((MainActivity)context).getCountry();
        imageOptions = new RequestOptions().skipMemoryCache(
                true
        ).centerCrop().placeholder(R.drawable.btn_nopicture_v1_2);
        // The request is asynchronous, so the grid is empty until parseResponse or an outside
        // refreshItems call fills it.
        loadData();
    }

    /**
     * The "cdata" value and each card's "data" value are read with getString and parsed again into
     * a JSONArray.
     */
    private void parseResponse(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            if (jsonResponse.has("cdata")) {
                JSONArray jsonCdata = new JSONArray(jsonResponse.getString("cdata"));
                int cardCount = jsonCdata.length();
                for (int i = 0; i < cardCount; ++i) {
                    ArrayList<WebItem> webItems = new ArrayList<>();
                    if (jsonCdata.getJSONObject(i).has("data")) {
                        JSONArray jsonData = new JSONArray(jsonCdata.getJSONObject(i).getString("data"));
                        int itemCount = jsonData.length();
                        if (itemCount > 0) {
                            for (int j = 0; j < itemCount; ++j) {
                                webItems.add(new WebItem(
                                        jsonData.getJSONObject(j).getString("webid"),
                                        jsonData.getJSONObject(j).getString("wtitle"),
                                        jsonData.getJSONObject(j).getString("wtitle_tw"),
                                        jsonData.getJSONObject(j).getString("wtitle_ch"),
                                        jsonData.getJSONObject(j).getString("wtitle_jp"),
                                        jsonData.getJSONObject(j).getString("path_img"),
                                        jsonData.getJSONObject(j).getString("total")
                                ));
                            }
                        }
                    }
                    // A card with no "data" key, or with an empty array, uses the nine-argument
                    // FavoriteCard constructor. Otherwise its WebItems are passed as a tenth
                    // argument.
                    if (webItems.size() == 0) {
                        cardList.add(new FavoriteCard(
                                jsonCdata.getJSONObject(i).getString("cid"),
                                jsonCdata.getJSONObject(i).getString("cname"),
                                jsonCdata.getJSONObject(i).getString("cgrid"),
                                jsonCdata.getJSONObject(i).getString("oid"),
                                jsonCdata.getJSONObject(i).getString("ctype"),
                                jsonCdata.getJSONObject(i).getString("edate"),
                                jsonCdata.getJSONObject(i).getString("total"),
                                jsonCdata.getJSONObject(i).getString("is_use"),
                                jsonCdata.getJSONObject(i).getString("renew")
                        ));
                    } else {
                        cardList.add(new FavoriteCard(
                                jsonCdata.getJSONObject(i).getString("cid"),
                                jsonCdata.getJSONObject(i).getString("cname"),
                                jsonCdata.getJSONObject(i).getString("cgrid"),
                                jsonCdata.getJSONObject(i).getString("oid"),
                                jsonCdata.getJSONObject(i).getString("ctype"),
                                jsonCdata.getJSONObject(i).getString("edate"),
                                jsonCdata.getJSONObject(i).getString("total"),
                                jsonCdata.getJSONObject(i).getString("is_use"),
                                jsonCdata.getJSONObject(i).getString("renew"),
                                webItems
                        ));
                    }
                }
            }
            // This runs even when "cdata" is absent. A missing key or bad JSON in any card jumps
            // to the catch instead: the cards parsed so far stay in cardList and items are not
            // rebuilt.
            refreshItems();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadData() {
        // The base parameters from ApiClient are copied into a new map, and "menuid" is added to
        // that copy.
        HashMap params = new HashMap(ApiClient.buildParams(false, context));
        params.put("menuid", "X_XD_1");
        ApiClient.getInstance().getService().request("GetLargeAppWebidList_v1.php", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> httpCall, Response<String> httpResponse) {
                parseResponse(httpResponse.body());
            }

            // A failed request is ignored, so cardList stays empty and items stay as they were.
            @Override
            public void onFailure(Call<String> httpCall, Throwable throwable) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard((CardViewHolder)holder, position);
    }

    public void bindCard(CardViewHolder cardViewHolder, int position) {
        // Position 0 is always the saved entry that refreshItems puts first, so it gets the fixed
        // placeholder instead of a loaded image.
        if (position == 0) {
            cardViewHolder.pictureView.setImageResource(R.drawable.btn_nopicture_v1_2);
        } else {
            Glide.with(context).load(Uri.parse(items.get(position).getImagePath())).apply(imageOptions)
                    .into(cardViewHolder.pictureView);
        }

        StringBuilder titleBuilder = new StringBuilder();
        // For example, language "zh" with region "TW" uses getTitleTw and "zh" with "CN" uses
        // getTitleCn. "zh" with any other region, or any other language except "jp" and "ja",
        // falls back to getTitle.
        switch (language) {
            case "zh":
                switch (region) {
                    case "TW":
                        titleBuilder.append(items.get(position).getTitleTw());
                        break;
                    case "CN":
                        titleBuilder.append(items.get(position).getTitleCn());
                        break;
                    default:
                        titleBuilder.append(items.get(position).getTitle());
                        break;
                }
                break;
            case "jp":
            case "ja":
                titleBuilder.append(items.get(position).getTitleJp());
                break;
            default:
                titleBuilder.append(items.get(position).getTitle());
                break;
        }
        // Only the first "<" is handled, and it is replaced together with the character after it
        // by one space, so "Song<bName" becomes "Song Name". If "<" is last, StringBuilder clamps
        // the end, so "Name<" becomes "Name ".
        if (titleBuilder.toString().contains("<")) {
            int index = titleBuilder.indexOf("<");
            titleBuilder.replace(index, index + 2, " ");
        }
        cardViewHolder.titleView.setText(titleBuilder.toString());
    }

    public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        return new CardViewHolder(LayoutInflater.from(context).inflate(R.layout.item_view_holder_grid_discovery, parent, false));
    }

    /**
     * getSavedEntries must be non-empty, because its last element is taken as item 0.
     */
    public void refreshItems() {
        if (items.size() > 0) items.clear();

        ArrayList<HomeItem2> savedItems = ((MainActivity)context).getSavedEntries();
        items.add(savedItems.get(savedItems.size() - 1));

        ArrayList<HomeItem2> entries = ((MainActivity)context).getEntries();
        int itemCount = entries.size();
        StringBuilder tabBuilder = new StringBuilder();
        // The builder is emptied, refilled with the menu id and cut to its first character on each
        // pass. So "X_XD_1" gives "X" and is skipped, while an id starting with any other
        // character is kept.
        for (int i = 0; i < itemCount; ++i) {
            if (tabBuilder.length() > 0) {
                tabBuilder.delete(0, tabBuilder.length());
            }
            tabBuilder.append(entries.get(i).getMenuId());
            // keep only the first character of the id
            tabBuilder.delete(1, tabBuilder.length());
            if (!tabBuilder.toString().equals("X")) {
                items.add(entries.get(i));
            }
        }
        // The whole list is rebuilt here, so a full data-set change is signalled instead of item
        // ranges.
        notifyDataSetChanged();
    }

    /**
     * This is a non-static inner class, so the click handler reads the adapter's context, items
     * and cardList directly.
     */
    class CardViewHolder extends RecyclerView.ViewHolder {
        private ImageView pictureView;
        private TextView titleView;

        public CardViewHolder(View itemView) {
            super(itemView);
            pictureView = (ImageView)itemView.findViewById(R.id.imagePictureInItemViewHolderGridDiscovery);
            titleView = (TextView)itemView.findViewById(R.id.textTitleInItemViewHolderGridDiscovery);
            // Only the picture responds to taps; the title text does not.
            pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int position = getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION while the holder is being removed or
                    // its data is pending, and such taps are ignored.
                    if (position != RecyclerView.NO_POSITION) {
                        if (((MainActivity)context).isNetworkAvailable()) {
                            openCardContent(position);
                        } else {
                            // With no network only a message shows, whose button handler does
                            // nothing. The dialog is built first and shown by the separate show()
                            // call.
                            DialogHelper.showTextMessage(context,
                                    ((MainActivity)context).getText("X7_a"),
                                    ((MainActivity)context).getText("X1_b"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    });
                            DialogHelper.show();
                        }
                    }
                }
            });
        }

        /**
         * The tapped item's menu id, four titles and image path fill the CardInfo, and its last
         * three fields are fixed to "0".
         */
        private void openCardContent(int position) {
            // Playback is stopped only when the current entry is the "X_XT_1" one; the
            // first-launch flag is set for every card.
            if (((MainActivity)context).getContainer().getTubeListParameter() != null && ((MainActivity)context).getContainer().getTubeListParameter().getTitle().equals("X_XT_1")) {
                if (((MainActivity)context).getPlayerService().isPlayingNow()) {
                    ((MainActivity)context).getPlayerService().stopPlayback();
                }
            }
            ((MainActivity)context).getPlayerService().setFirstLaunch(true);

            CardInfo card = new CardInfo(
                    items.get(position).getMenuId(),
                    items.get(position).getTitle(),
                    items.get(position).getTitleTw(),
                    items.get(position).getTitleCn(),
                    items.get(position).getTitleJp(),
                    items.get(position).getImagePath(),
                    "0",
                    "0",
                    "0"
            );
            ((MainActivity)context).getContainer().setSingleGameMode(false);
            ((MainActivity)context).getContainer().setPageConfig(
                    new HomeEntry(
                            card,
                            cardList,
                            "X_XD_1",
                            "",
                            "discover"
                    )
            );
            ((MainActivity)context).getContainer().showPage("player");
        }
    }
}
