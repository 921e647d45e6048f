/*
 * Loads a server list of channels and a list of favourite cards, then shows each channel as a row
 * with a localized title, a count and a love icon. The constructor starts the load, and
 * parseChannelList fills the three shared lists: channels, categories and favoriteWebids. For the
 * "X_XS_1" menu, parseChannelList also fires a second request whose cdata replaces the cards
 * through parseCategoryData. Tapping a title opens the player page for that channel. Tapping the
 * love icon puts the channel on a free card or takes it off the card that holds it, then posts
 * that change to the server. loadAdjacentPage reloads the list from the page tokens that
 * parseChannelList stored on the container.
 */
package com.milatra.www.animemusic.menu.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.helper.DialogHelper;
import com.milatra.www.animemusic.helper.PrefsHelper;
import com.milatra.www.animemusic.home.HomeEntry;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.menu.CardInfo;
import com.milatra.www.animemusic.menu.FavoriteCard;
import com.milatra.www.animemusic.menu.WebItem;
import com.milatra.www.animemusic.menu.callback.SwitchCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every cast of context to MainActivity means this adapter works only when it is built with a
 * MainActivity. The number of rows comes from channels alone. categories and favoriteWebids only
 * drive the love icon and the favourite toggling.
 */
public class ChannelAdapter extends RecyclerView.Adapter {
    /**
     * Read once in the constructor, these decide which title field bindChannel shows. Later
     * changes in the activity are not seen here.
     */
    private String language, region;
    /**
     * Sent as "menuid" on the list requests. The value "X_XS_1" switches the first load to the
     * search endpoint with a keyword and adds a second request for the cards.
     */
    private String menuId;
    private SwitchCallback listener;
    private Context context;
    /**
     * Stays -1 until the first bind. After that it holds the adapter position of the holder that
     * was bound most recently.
     */
    private int selectedPosition = -1;

    /**
     * One entry per row, in server order. Each parse clears and rebuilds it, so paging replaces
     * the rows rather than appending to them.
     */
    private ArrayList<CardInfo> channels = new ArrayList<>();
    /**
     * Cards that can hold a channel. A card with isUse "1" holds one channel as its first web
     * item, and toggleFavorite relies on this when it looks for the card to free.
     */
    private ArrayList<FavoriteCard> categories = new ArrayList<>();
    /**
     * Webids of channels that sit on a card, built only from cards whose data array has exactly
     * one item. It decides both the love icon and whether a tap adds or removes.
     */
    private ArrayList<String> favoriteWebids = new ArrayList<>();

    /**
     * The load is asynchronous, so getItemCount returns 0 until the response has been parsed and
     * notifyDataSetChanged has run.
     */
    public ChannelAdapter(Context context, String menuId, SwitchCallback listener) {
        this.context = context;
        this.menuId = menuId;
        this.listener = listener;

        language = ((MainActivity) context).getLanguage();
        region = ((MainActivity) context).getCountry();

        loadList();
    }

    private void loadList() {
        // The parameters are copied into a new HashMap, so the puts below do not write into the
        // map that buildParams returned.
        Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
        params.put("menuid", menuId);
        params.put("lang", ((MainActivity) context).getLanguageCode());
        String url;
        // Search menu: the keyword comes from the container, and an empty "page" asks for the
        // first page. Other menus use the plain list endpoint without a keyword.
        if (menuId.equals("X_XS_1")) {
            url = "GetLargeAppSearchWebidList_v1.php";
            params.put("keyword", ((MainActivity) context).getContainer().getKeyword());
            params.put("page", "");
        } else {
            url = "GetLargeAppWebidList_v1.php";
        }
        // The response is handled asynchronously. A failure is ignored, so the lists and rows keep
        // whatever they held before.
        ApiClient.getInstance().getService().request(url, params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                parseChannelList(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Turns one list response into rows. It reads the page tokens, rebuilds channels from "data",
     * and rebuilds categories and favoriteWebids from "cdata". It then refreshes the rows, and for
     * the search menu it starts the card request.
     */
    private void parseChannelList(String content) {
        try {
            JSONObject json = new JSONObject(content);
            // An empty string means there is no page in that direction, and loadAdjacentPage
            // checks for "" to skip the request. For example, NextPage "2" with no BackPage key
            // gives setPages("2", "").
            String nextPage = "", backPage = "";

            //check if content has next page
            if (json.has("NextPage"))
                if (!json.getString("NextPage").isEmpty())
                    nextPage = json.getString("NextPage");
            //check if content has back page
            if (json.has("BackPage"))
                if (!json.getString("BackPage").isEmpty())
                    backPage = json.getString("BackPage");

            // Both lists are cleared before filling, so that repeated calls such as paging replace
            // the contents rather than add to them.
            if (channels.size() > 0) {
                channels.clear();
            }
            if (categories.size() > 0) {
                categories.clear();
            }

            ((MainActivity) context).getContainer().setPages(nextPage, backPage);

            if (json.has("data")) {
                // "data" is read as a string and parsed again. Each element needs all nine keys,
                // or getString throws a JSONException and the rest of the parse is skipped.
                JSONArray dataArray = new JSONArray(json.getString("data"));
                int length = dataArray.length();

                for (int i = 0; i < length; i++) {
                    CardInfo item = new CardInfo(
                            dataArray.getJSONObject(i).getString("webid"),
                            dataArray.getJSONObject(i).getString("wtitle"),
                            dataArray.getJSONObject(i).getString("wtitle_tw"),
                            dataArray.getJSONObject(i).getString("wtitle_ch"),
                            dataArray.getJSONObject(i).getString("wtitle_jp"),
                            dataArray.getJSONObject(i).getString("path_img"),
                            dataArray.getJSONObject(i).getString("love"),
                            dataArray.getJSONObject(i).getString("count"),
                            dataArray.getJSONObject(i).getString("renew"));
                    channels.add(item);
                }
            }

            // Cleared only after the channels are built, and rebuilt below from the cards in
            // cdata.
            if (favoriteWebids.size() > 0) {
                favoriteWebids.clear();
            }

            // Each cdata entry becomes one FavoriteCard. Its own "data" array, if present, becomes
            // the card's web items.
            if (json.has("cdata")) {
                JSONArray categoryArray = new JSONArray(json.getString("cdata"));
                int length = categoryArray.length();

                for (int i = 0; i < length; i++) {
                    ArrayList<WebItem> items = new ArrayList<>();
                    if (categoryArray.getJSONObject(i).has("data")) {
                        JSONArray itemArray = new JSONArray(categoryArray.getJSONObject(i).getString("data"));
                        int itemLength = itemArray.length();
                        // Only a card with exactly one item adds its webid to favoriteWebids. A
                        // card listing two items adds none, and one listing zero items adds none
                        // either.
                        if (itemLength > 0) {
                            for (int j = 0; j < itemLength; j++) {
                                items.add(new WebItem(
                                        itemArray.getJSONObject(j).getString("webid"),
                                        itemArray.getJSONObject(j).getString("wtitle"),
                                        itemArray.getJSONObject(j).getString("wtitle_tw"),
                                        itemArray.getJSONObject(j).getString("wtitle_ch"),
                                        itemArray.getJSONObject(j).getString("wtitle_jp"),
                                        itemArray.getJSONObject(j).getString("path_img"),
                                        itemArray.getJSONObject(j).getString("total")));
                            }
                            //appear in favorites
                            if (itemLength == 1)
                                favoriteWebids.add(itemArray.getJSONObject(0).getString("webid"));
                        }
                    }
                    // The nine-argument constructor is used for a card with no items, and the
                    // ten-argument one, which also takes the item list, otherwise. Both read the
                    // same nine fields.
                    if (items.size() == 0) {
                        categories.add(new FavoriteCard(
                                categoryArray.getJSONObject(i).getString("cid"),
                                categoryArray.getJSONObject(i).getString("cname"),
                                categoryArray.getJSONObject(i).getString("cgrid"),
                                categoryArray.getJSONObject(i).getString("oid"),
                                categoryArray.getJSONObject(i).getString("ctype"),
                                categoryArray.getJSONObject(i).getString("edate"),
                                categoryArray.getJSONObject(i).getString("total"),
                                categoryArray.getJSONObject(i).getString("is_use"),
                                categoryArray.getJSONObject(i).getString("renew")));
                    } else {
                        categories.add(new FavoriteCard(
                                categoryArray.getJSONObject(i).getString("cid"),
                                categoryArray.getJSONObject(i).getString("cname"),
                                categoryArray.getJSONObject(i).getString("cgrid"),
                                categoryArray.getJSONObject(i).getString("oid"),
                                categoryArray.getJSONObject(i).getString("ctype"),
                                categoryArray.getJSONObject(i).getString("edate"),
                                categoryArray.getJSONObject(i).getString("total"),
                                categoryArray.getJSONObject(i).getString("is_use"),
                                categoryArray.getJSONObject(i).getString("renew"),
                                items));
                    }
                }
            }

            // For the search menu, the cards parsed above are replaced by the cards from an
            // "X_XF_1" list request, and the rows are refreshed again in parseCategoryData.
            if (menuId.equals("X_XS_1")) {
                // Rows are refreshed now, so the search results show before the card request
                // returns.
                notifyDataSetChanged();
                // This second request carries no "lang", keyword or page. Its cdata replaces
                // categories and favoriteWebids in parseCategoryData, and channels and the page
                // tokens are left unchanged.
                Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
                params.put("menuid", "X_XF_1");
                ApiClient.getInstance().getService().request("GetLargeAppWebidList_v1.php", params).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        parseCategoryData(response.body());
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
            } else {
                // For other menus, one refresh covers both the channels and the cards parsed
                // above.
                notifyDataSetChanged();
            }
        } catch (JSONException e) {
            // Any JSONException stops the parse where it happened. Lists that were already cleared
            // or partly filled stay that way, and no refresh is posted.
            e.printStackTrace();
        }
    }

    /**
     * Repeats the cdata part of parseChannelList. It rebuilds only categories and favoriteWebids,
     * with the same exactly-one-item rule for favourites.
     */
    private void parseCategoryData(String content) {
        try {
            JSONObject json = new JSONObject(content);

            // Both lists are cleared so the cards from this response fully replace the ones parsed
            // from the search response.
            if (categories.size() > 0) {
                categories.clear();
            }
            if (favoriteWebids.size() > 0) {
                favoriteWebids.clear();
            }

            if (json.has("cdata")) {
                JSONArray categoryArray = new JSONArray(json.getString("cdata"));
                int length = categoryArray.length();

                for (int i = 0; i < length; i++) {
                    ArrayList<WebItem> items = new ArrayList<>();
                    if (categoryArray.getJSONObject(i).has("data")) {
                        JSONArray itemArray = new JSONArray(categoryArray.getJSONObject(i).getString("data"));
                        int itemLength = itemArray.length();
                        if (itemLength > 0) {
                            for (int j = 0; j < itemLength; j++) {
                                items.add(new WebItem(
                                        itemArray.getJSONObject(j).getString("webid"),
                                        itemArray.getJSONObject(j).getString("wtitle"),
                                        itemArray.getJSONObject(j).getString("wtitle_tw"),
                                        itemArray.getJSONObject(j).getString("wtitle_ch"),
                                        itemArray.getJSONObject(j).getString("wtitle_jp"),
                                        itemArray.getJSONObject(j).getString("path_img"),
                                        itemArray.getJSONObject(j).getString("total")));
                            }
                            //appear in favorites
                            if (itemLength == 1)
                                favoriteWebids.add(itemArray.getJSONObject(0).getString("webid"));
                        }
                    }
                    if (items.size() == 0) {
                        categories.add(new FavoriteCard(
                                categoryArray.getJSONObject(i).getString("cid"),
                                categoryArray.getJSONObject(i).getString("cname"),
                                categoryArray.getJSONObject(i).getString("cgrid"),
                                categoryArray.getJSONObject(i).getString("oid"),
                                categoryArray.getJSONObject(i).getString("ctype"),
                                categoryArray.getJSONObject(i).getString("edate"),
                                categoryArray.getJSONObject(i).getString("total"),
                                categoryArray.getJSONObject(i).getString("is_use"),
                                categoryArray.getJSONObject(i).getString("renew")));
                    } else {
                        categories.add(new FavoriteCard(
                                categoryArray.getJSONObject(i).getString("cid"),
                                categoryArray.getJSONObject(i).getString("cname"),
                                categoryArray.getJSONObject(i).getString("cgrid"),
                                categoryArray.getJSONObject(i).getString("oid"),
                                categoryArray.getJSONObject(i).getString("ctype"),
                                categoryArray.getJSONObject(i).getString("edate"),
                                categoryArray.getJSONObject(i).getString("total"),
                                categoryArray.getJSONObject(i).getString("is_use"),
                                categoryArray.getJSONObject(i).getString("renew"),
                                items));
                    }
                }
            }

            // The refresh lets bindChannel redraw the love icons from the new favoriteWebids.
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Only channels is counted. Cards never appear as rows.
        return channels.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever makes ChannelViewHolder instances.
        bindChannel((ChannelViewHolder) holder, position);
    }

    /**
     * One row. Its click handler routes taps on the love icon and on the title, and its two
     * private methods change the adapter's shared lists.
     */
    class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView loveButton;
        private TextView titleView, countView;

        ChannelViewHolder(View itemView) {
            super(itemView);
            loveButton = (ImageView) itemView.findViewById(R.id.imageLeftInItemViewHolderLinearNormal);
            titleView = (TextView) itemView.findViewById(R.id.textTitleInItemViewHolderLinearNormal);
            countView = (TextView) itemView.findViewById(R.id.textCountsInItemViewHolderLinearNormal);

            // Only the love image and the title get this listener, so a tap on the count does
            // nothing.
            loveButton.setOnClickListener(this);
            titleView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The network is checked before any tap is handled. Without a network, neither the
            // account screen nor the player nor a card change is reached.
            if (((MainActivity) context).isNetworkAvailable()) {
                // NO_POSITION means the holder's position is not known after a data change before
                // layout, and the tap is ignored.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    switch (view.getId()) {
                        case R.id.imageLeftInItemViewHolderLinearNormal:
                            // An empty "userMaid" preference sends the user to account settings
                            // instead of changing any card.
                            if (PrefsHelper.getString2(context.getApplicationContext(), "userMaid").isEmpty())
                                ((MainActivity) context).showAccountSettings();
                            else
                                toggleFavorite(getAdapterPosition());
                            break;
                        case R.id.textTitleInItemViewHolderLinearNormal:
                            openChannel(getAdapterPosition());
                            break;
                    }
                }
            } else {
                // With no network, either tap only shows this message.
                DialogHelper.showTextMessage(context, ((MainActivity) context).getText("X7_a"), ((MainActivity) context).getText("X1_b"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // The dialog is set up by the call above and shown here.
                DialogHelper.show();
            }
        }

        /**
         * Playback stops first only when the current tube list menu is "X_XT_1" or the study mode
         * is "G1", and something is playing. The first-launch flag is set in every case. The entry
         * carries the chosen channel along with the whole card list.
         */
        private void openChannel(int position) {
            // With no tube list parameter, the stop check is skipped and playback goes on.
            if (((MainActivity) context).getContainer().getTubeListParameter() != null) {
                // Both conditions read the container at tap time, so the check depends on what was
                // playing before this channel was chosen.
                if ((((MainActivity) context).getContainer().getTubeListParameter().getTitle().equals("X_XT_1") || ((MainActivity) context).getContainer().getStudyMode().equals("G1"))
                        && ((MainActivity) context).getPlayerService().isPlayingNow())
                    ((MainActivity) context).getPlayerService().stopPlayback();
            }
            ((MainActivity) context).getContainer().setSingleGameMode(false);
            ((MainActivity) context).getPlayerService().setFirstLaunch(true);
            ((MainActivity) context).getContainer().setPageConfig(new HomeEntry(channels.get(position), categories, menuId, "", "channel"));
            ((MainActivity) context).getContainer().showPage("player");
        }

        /**
         * Adds or removes the tapped channel on a card, depending on whether its webid is in
         * favoriteWebids. Local state is changed first. The change is then sent as "cjson", a JSON
         * array holding one object with cardname, cid and webid. Both branches end by redrawing
         * every row.
         */
        private void toggleFavorite(int position) {
            try {
                JSONArray jsonArray = new JSONArray();
                int categoryIndex = 0, len;
                //check if it's in favorites
                boolean flag = favoriteWebids.contains(channels.get(position).getWebId());
                if (!flag) {
                    flag = false; //no fitting card found yet
                    boolean flag2 = false; //a usable card was found whose total is too low
                    // The channel count is parsed as an int. A value that is not numeric throws
                    // NumberFormatException, which the JSONException handler below does not catch.
                    int price = Integer.parseInt(channels.get(position).getCount());
                    len = categories.size();
                    // The current date comes from the login value through getDate, and each card's
                    // end date is parsed by the same getDate. A compareTo result of 0 or less
                    // means today is on or before the card's end date.
                    String esubjectLogin = ((MainActivity) context).getLoginValue(true);
                    Date dateNow = ((MainActivity) context).getDate(true, esubjectLogin);
                    //look for an unused, unexpired card whose total covers the channel's count
                    while (!flag && categoryIndex < len) {
                        // Example with a count of 30 and cards [isUse "1", isUse "0" but expired,
                        // isUse "0" with capacity 20, isUse "0" with capacity 50]. Card 2 sets
                        // flag2, and card 3 matches, so it is chosen.
                        if (categories.get(categoryIndex).getIsUse().equals("0")) {
                            //card not expired
                            if (dateNow.compareTo(((MainActivity) context).getDate(true, categories.get(categoryIndex).getEndDate())) <= 0) {
                                //channel price <= card total
                                if (Integer.parseInt(categories.get(categoryIndex).getCapacity()) >= price) {
                                    flag = true;
                                    // The decrement cancels the increment below, so when the loop
                                    // exits categoryIndex points at the matching card. For
                                    // example, a match at 3 goes to 2 and back to 3.
                                    categoryIndex--;
                                } else flag2 = true;
                            }
                        }
                        categoryIndex++;
                    }
                    //no fitting card: show a message
                    if (!flag) {
                        // If a usable card existed but was too small, the D3 message is shown. If
                        // no usable card existed, a two-button dialog appears, and its first
                        // button asks the listener to open the purchase page.
                        if (flag2) {
                            // A single OK dialog whose button does nothing.
                            DialogHelper.showTextMessage(context, ((MainActivity) context).getText("D3_a"), ((MainActivity) context).getText("D3_b"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        } else {
                            DialogHelper.showTextMessageWithTwoButtons(context, ((MainActivity) context).getText("D4_a"), ((MainActivity) context).getText("D4_b1"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The first button hands the listener the index that the
                                    // container finds for the purchase page.
                                    listener.openPage(((MainActivity) context).getContainer().findPurchasePageIndex(context));
                                }
                            }, ((MainActivity) context).getText("D4_b2"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        }
                        // Shows whichever of the two dialogs was built above.
                        DialogHelper.show();
                    } else {
                        // The chosen card receives a one-item list built from the channel, with
                        // the count as its total, and is marked as used. This is the same shape
                        // that parsing gives a card that holds a favourite.
                        channels.get(position).setLove("1");
                        ArrayList<WebItem> items = new ArrayList<>();
                        items.add(new WebItem(
                                channels.get(position).getWebId(),
                                channels.get(position).getTitle(),
                                channels.get(position).getTitleTw(),
                                channels.get(position).getTitleCn(),
                                channels.get(position).getTitleJp(),
                                channels.get(position).getImagePath(),
                                channels.get(position).getCount()));
                        categories.get(categoryIndex).setWebItems(items);
                        categories.get(categoryIndex).setIsUse("1");

                        // Adding the webid makes the love icon draw as on, and a second tap goes
                        // to the removal branch.
                        favoriteWebids.add(channels.get(position).getWebId());

                        // The toast confirms the add before the server has answered.
                        Toast.makeText(context, ((MainActivity) context).getText("D5_c1"), Toast.LENGTH_SHORT).show();

                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("cardname", categories.get(categoryIndex).getName());
                        jsonObj.put("cid", categories.get(categoryIndex).getCid());
                        jsonObj.put("webid", channels.get(position).getWebId());
                        jsonArray.put(jsonObj);

                        Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
                        params.put("cjson", jsonArray.toString());

                        // Both the server reply and any failure are ignored, so the local change
                        // stays even if the server does not store it.
                        ApiClient.getInstance().getService().request("SendChannelToCard_v2.php", params).enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                            }
                        });
                    }
                } else {
                    // Removal scans from card 0 for a used card whose first web item has this
                    // webid. The decrement keeps categoryIndex on that card once flag2 turns
                    // false.
                    boolean flag2 = true; //card holding this channel not found yet
                    do {
                        if (categories.get(categoryIndex).getIsUse().equals("1")) {
                            if (categories.get(categoryIndex).getWebItems().get(0).getWebId().equals(channels.get(position).getWebId())) {
                                flag2 = false;
                                categoryIndex--;
                            }
                        }
                        categoryIndex++;
                    } while (flag2);

                    // The card is freed: it is marked unused, its items are cleared, and the webid
                    // leaves favoriteWebids so the icon turns off.
                    channels.get(position).setLove("0");
                    categories.get(categoryIndex).setIsUse("0");
                    categories.get(categoryIndex).getWebItems().clear();

                    favoriteWebids.remove(channels.get(position).getWebId());

                    Toast.makeText(context, ((MainActivity) context).getText("D5_c2"), Toast.LENGTH_SHORT).show();

                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("cardname", categories.get(categoryIndex).getName());
                    jsonObj.put("cid", categories.get(categoryIndex).getCid());
                    // An empty webid tells the server that this card is now empty.
                    jsonObj.put("webid", "");
                    jsonArray.put(jsonObj);

                    Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
                    params.put("cjson", jsonArray.toString());

                    ApiClient.getInstance().getService().request("SendChannelToCard_v2.php", params).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                        }
                    });
                }
                // Runs after an add, after a removal, and also when only a dialog was shown.
                notifyDataSetChanged();
            } catch (JSONException e) {
                // A JSONException while building the request body stops here. Any local changes
                // made before it stay in place.
                e.printStackTrace();
            }
        }
    }

    /**
     * Example titles: language "zh" with region "TW" uses the TW title, and "zh" with "CN" uses
     * the CN title. "zh" with "HK" falls back to the default title. "jp" and "ja" both use the JP
     * title, and every other language uses the default.
     */
    public void bindChannel(ChannelViewHolder holder, final int position) {
        switch (language) {
            case "zh":
                switch (region) {
                    case "TW":
                        holder.titleView.setText(channels.get(position).getTitleTw());
                        break;
                    case "CN":
                        holder.titleView.setText(channels.get(position).getTitleCn());
                        break;
                    default:
                        holder.titleView.setText(channels.get(position).getTitle());
                }
                break;
            case "jp":
            case "ja":
                holder.titleView.setText(channels.get(position).getTitleJp());
                break;
            default:
                holder.titleView.setText(channels.get(position).getTitle());
        }
        // The count is shown as the raw string from the server.
        holder.countView.setText(channels.get(position).getCount());

        // The icon follows favoriteWebids, not the love value stored on the CardInfo.
        if (favoriteWebids.contains(channels.get(position).getWebId()))
            holder.loveButton.setImageResource(R.drawable.btn_love_on_2x);
        else
            holder.loveButton.setImageResource(R.drawable.btn_love_off_2x);

        // This is overwritten on every bind, so it tracks the last row that was bound, not the
        // last row that was tapped.
        selectedPosition = holder.getAdapterPosition();
    }

    public ChannelViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new ChannelViewHolder(LayoutInflater.from(context).inflate(R.layout.item_view_holder_linear_normal, parent, false));
    }

    /**
     * Always calls the search endpoint with the container's keyword, whatever menuId is. If the
     * needed page token is "", no request is sent and the listener is not called. On success,
     * parseChannelList replaces the rows and the tokens before the listener hears which direction
     * was loaded.
     */
    public void loadAdjacentPage(final boolean previous) {
        Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
        params.put("menuid", menuId);
        params.put("lang", ((MainActivity) context).getLanguageCode());
        params.put("keyword", ((MainActivity) context).getContainer().getKeyword());
        // isExist turns false when the chosen direction has no stored token.
        boolean isExist = true;
        if (previous) {
            if (((MainActivity) context).getContainer().getPreviousPage().equals(""))
                isExist = false;
            else
                params.put("page", ((MainActivity) context).getContainer().getPreviousPage());
        } else {
            if (((MainActivity) context).getContainer().getNextPage().equals(""))
                isExist = false;
            else
                params.put("page", ((MainActivity) context).getContainer().getNextPage());
        }
        if (isExist) {
            ApiClient.getInstance().getService().request("GetLargeAppSearchWebidList_v1.php", params).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // For "X_XS_1", parseChannelList has started the card request by this point,
                    // so the listener may run before the cards are replaced.
                    parseChannelList(response.body());
                    listener.onAdjacentPageLoaded(previous);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
        }
    }

    public int getSelectedPosition() {
        // Returns -1 until the first row has been bound.
        return selectedPosition;
    }
}
