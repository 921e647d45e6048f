/*
 * Builds the one-column title list for the discovery page. The constructor reads language and
 * region from the hosting MainActivity and starts an asynchronous request. Its response is parsed
 * into category cards, and only after that are the rows rebuilt from the activity's saved and
 * current entries. Binding picks a localized title for each row. A tap with the network up packs
 * the row and all categories into a HomeEntry and opens the player page.
 */
package com.milatra.www.animemusic.menu.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiscoveryAdapter extends RecyclerView.Adapter {
    /**
     * Must be a MainActivity, since every use casts it to that class. Any other Context fails with
     * ClassCastException in the constructor.
     */
    private Context context;

    //lang + region
    private String language, region;

    /**
     * Rows shown by the list. It stays empty, and getItemCount returns 0, until refreshItems runs
     * after the discovery response has been parsed.
     */
    private ArrayList<HomeItem2> items = new ArrayList<>();
    /**
     * Category cards parsed from the discovery response. The whole list goes with every opened
     * item, so the player page gets every category, not only the one holding the tapped row.
     */
    private ArrayList<FavoriteCard> categories = new ArrayList<>();

    public DiscoveryAdapter(Context context) {
        this.context = context;

        // Read once here, so a later language or region change in the activity does not reach
        // titles bound by this adapter.
        language = ((MainActivity) context).getLanguage();
        region = ((MainActivity) context).getCountry();

        //get the data
        loadDiscovery();
    }

    /**
     * Turns the response text into FavoriteCard entries. Each element of the "cdata" array is one
     * category, and its optional "data" array holds the WebItem rows inside it. A category without
     * rows, whether "data" is missing or empty, uses the constructor without an item list. A
     * missing key or malformed text throws JSONException, which is only printed; refreshItems is
     * then skipped, so the rows stay as they were.
     */
    private void parseDiscoveryList(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            if (jsonObject.has("cdata")) {
                JSONArray jsonArray = new JSONArray(jsonObject.getString("cdata"));
                int i, arraySize = jsonArray.length();

                for (i=0; i<arraySize; i++) {
                    ArrayList<WebItem> items = new ArrayList<>();

                    if (jsonArray.getJSONObject(i).has("data")) {
                        JSONArray innerJsonArray = new JSONArray(jsonArray.getJSONObject(i).getString("data"));
                        int j, innerArraySize = innerJsonArray.length();

                        if (innerArraySize > 0) {
                            for (j=0; j<innerArraySize; j++) {
                                items.add(new WebItem(
                                        innerJsonArray.getJSONObject(j).getString("webid"),
                                        innerJsonArray.getJSONObject(j).getString("wtitle"),
                                        innerJsonArray.getJSONObject(j).getString("wtitle_tw"),
                                        innerJsonArray.getJSONObject(j).getString("wtitle_ch"),
                                        innerJsonArray.getJSONObject(j).getString("wtitle_jp"),
                                        innerJsonArray.getJSONObject(j).getString("path_img"),
                                        innerJsonArray.getJSONObject(j).getString("total")
                                ));
                            }
                        }
                    }

                    if (items.size() == 0) {
                        categories.add(new FavoriteCard(
                                jsonArray.getJSONObject(i).getString("cid"),
                                jsonArray.getJSONObject(i).getString("cname"),
                                jsonArray.getJSONObject(i).getString("cgrid"),
                                jsonArray.getJSONObject(i).getString("oid"),
                                jsonArray.getJSONObject(i).getString("ctype"),
                                jsonArray.getJSONObject(i).getString("edate"),
                                jsonArray.getJSONObject(i).getString("total"),
                                jsonArray.getJSONObject(i).getString("is_use"),
                                jsonArray.getJSONObject(i).getString("renew")
                        ));
                    } else {
                        categories.add(new FavoriteCard(
                                jsonArray.getJSONObject(i).getString("cid"),
                                jsonArray.getJSONObject(i).getString("cname"),
                                jsonArray.getJSONObject(i).getString("cgrid"),
                                jsonArray.getJSONObject(i).getString("oid"),
                                jsonArray.getJSONObject(i).getString("ctype"),
                                jsonArray.getJSONObject(i).getString("edate"),
                                jsonArray.getJSONObject(i).getString("total"),
                                jsonArray.getJSONObject(i).getString("is_use"),
                                jsonArray.getJSONObject(i).getString("renew"),
                                items
                        ));
                    }
                }
            }
            // Runs even when "cdata" is absent, so the rows from the activity are shown with no
            // categories.
            refreshItems();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends menuid X_XD_1 on top of the shared parameters from ApiClient.buildParams. Copying them
     * into a new HashMap lets the extra key be added without writing into the map that buildParams
     * returned.
     */
    private void loadDiscovery() {
        Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
        params.put("menuid", "X_XD_1"); //discovery page

        Call<String> call = ApiClient.getInstance()
                .getService()
                .request("GetLargeAppWebidList_v1.php", params);

        Callback<String> callback = new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit delivers enqueue callbacks on the Android main thread, so parsing and
                // notifyDataSetChanged run on the thread where RecyclerView reads the lists.
                parseDiscoveryList(response.body()); //parse
            }

            // Failures are ignored: the list keeps its rows and nothing is retried.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        };

        call.enqueue(callback);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDiscoveryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DiscoveryViewHolder) holder, position);
    }

    /**
     * Chooses the title by language, then by region. zh with TW uses getTitleTw and zh with CN
     * uses getTitleCn. Both jp and ja use getTitleJp. Any other zh region, and any other language,
     * uses getTitle.
     */
    public void bindItem(DiscoveryViewHolder holder, int position) {
        StringBuilder stringBuilder = new StringBuilder();
        switch (language) {
            case "zh":
                switch (region) {
                    case "TW":
                        stringBuilder.append(items.get(position).getTitleTw());
                        break;
                    case "CN":
                        stringBuilder.append(items.get(position).getTitleCn());
                        break;
                    default:
                        stringBuilder.append(items.get(position).getTitle());
                        break;
                }
                break;
            case "jp":
            case "ja":
                stringBuilder.append(items.get(position).getTitleJp());
                break;
            default:
                stringBuilder.append(items.get(position).getTitle());
                break;
        }

        // Only the first "<" is handled: it and the character after it become one space, so
        // "Tom<nJerry" shows as "Tom Jerry". A second "<" stays in the text.
        if (stringBuilder.toString().contains("<")) {
            int index = stringBuilder.indexOf("<");
            stringBuilder.replace(index, index + 2, " ");
        }

        holder.titleView.setText(stringBuilder.toString());
    }

    /**
     * Keeps only the title view, which is also the click target. The click reads the adapter
     * position at tap time rather than a bound value, so it follows rows moved by later updates.
     */
    class DiscoveryViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        DiscoveryViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.textTitleInItemViewHolderLinearDiscovery);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the holder has no current adapter position, so items must not be
                    // indexed.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    } else {
                        // With no network the item is not opened. Instead a message built from the
                        // activity texts X7_a and X1_b is shown, and its button only closes it.
                        if (((MainActivity) context).isNetworkAvailable()) {
                            openItem(getAdapterPosition());
                        } else {
                            DialogHelper.showTextMessage(context, //context
                                    ((MainActivity) context).getText("X7_a"), //title
                                    ((MainActivity) context).getText("X1_b"), //text
                                    new DialogInterface.OnClickListener() { //action
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }
                            );

                            DialogHelper.show();
                        }
                    }
                }
            });
        }

        /**
         * Stops current playback only when a tube list parameter exists and either its title is
         * X_XT_1 or the study mode is G1. Then it marks the player for a first launch and builds a
         * CardInfo from the row, with "0" in the last three fields. It leaves single-game mode and
         * hands the container a HomeEntry for menu X_XD_1 tagged "discover". The player page is
         * shown only after that.
         */
        private void openItem(int position) {
            if (((MainActivity) context).getContainer().getTubeListParameter() != null) {
                String tubeId = ((MainActivity) context).getContainer().getTubeListParameter().getTitle();
                String studyMode = ((MainActivity) context).getContainer().getStudyMode();

                if (tubeId.equals("X_XT_1") || (studyMode.equals("G1"))) {
                    if (((MainActivity) context).getPlayerService().isPlayingNow()) {
                        ((MainActivity) context).getPlayerService().stopPlayback();
                    }
                }
            }

            ((MainActivity) context).getPlayerService().setFirstLaunch(true);

            //CARD INFO
            CardInfo cardInfo = new CardInfo(
                    items.get(position).getMenuId(), items.get(position).getTitle(), //W ID + W TITLE
                    items.get(position).getTitleTw(), items.get(position).getTitleCn(), items.get(position).getTitleJp(), //W TITLE TW. + W TITLE CH. + W TITLE JP.
                    items.get(position).getImagePath(), "0", "0", "0" //W IMGPATH
            );

            //home entry
            ((MainActivity) context).getContainer().setSingleGameMode(false);

            // refreshItems is called from parseDiscoveryList after the categories have been added,
            // so rows filled that way come with the parsed categories.
            HomeEntry homeEntry = new HomeEntry(cardInfo, categories, "X_XD_1", "", "discover");

            //need to send to play list
            ((MainActivity) context).getContainer().setPageConfig(homeEntry);
            ((MainActivity) context).getContainer().showPage("player");
        }
    }

    public DiscoveryViewHolder createDiscoveryViewHolder(ViewGroup parent, int viewType) {
        return new DiscoveryViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_view_holder_linear_discovery, parent, false));
    }

    /**
     * Rebuilds the rows from the activity. It takes first the last element of getSavedEntries,
     * then each element of getEntries whose menu id does not start with "X". For example, ids
     * "X_XD_1" and "W7" give one skipped entry and one kept row after the saved one.
     */
    public void refreshItems() {
        if (items.size() > 0) {
            items.clear();
        }

        ArrayList<HomeItem2> temp = ((MainActivity) context).getSavedEntries();
        int lastPosition = temp.size() - 1;

        items.add(temp.get(lastPosition));

        temp = ((MainActivity) context).getEntries();

        int i, arraySize = temp.size();
        StringBuilder stringBuilder = new StringBuilder();
        //skip entries whose web id starts with "X"
        for (i=0; i<arraySize; i++) {
            if (stringBuilder.length() > 0) {
                stringBuilder.delete(0, stringBuilder.length());
            }
            stringBuilder.append(temp.get(i).getMenuId());
            // Cutting the builder back to its first character leaves only the leading letter to
            // compare, so "X_XD_1" becomes "X".
            stringBuilder.delete(1, stringBuilder.length());
            if (!stringBuilder.toString().equals("X")) {
                items.add(temp.get(i));
            }
        }
        // Redraws the whole list, since rows may have been replaced, added or removed anywhere.
        notifyDataSetChanged();
    }
}
