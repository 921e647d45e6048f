/*
 * Shows a grid of channels from the player service's menu list, each with an image, a localized
 * title, a count and a heart icon, and lets the user open a channel or pin it to a favorite card.
 * The adapter reads its lists and locale from the hosting MainActivity, then builds favoriteIds
 * from the in-use cards so that binding can pick the heart image. Clicks go through the inner view
 * holder. The picture opens the channel through the container and PlayerCallback, and the heart
 * either asks the user to sign in or toggles the channel on a card. Toggling changes the local
 * card and channel state first, then posts the change to the server with Retrofit without reading
 * the reply. When no cards are loaded, the heart instead fetches the card list, stores it in the
 * container and opens the channel.
 */
package com.milatra.www.animemusic.player.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.HomeEntry;
import com.milatra.www.animemusic.home.MenuPage;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.menu.CardInfo;
import com.milatra.www.animemusic.menu.FavoriteCard;
import com.milatra.www.animemusic.menu.WebItem;
import com.milatra.www.animemusic.player.callback.PlayerCallback;
import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.helper.DialogHelper;
import com.milatra.www.animemusic.helper.PrefsHelper;
import com.milatra.www.animemusic.helper.SignInDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the channel grid with a single view type; each cell is bound from channelList at the
 * same position.
 */
public class ChannelCardAdapter extends RecyclerView.Adapter {

    private Context                                                     context;
    /**
     * Receives onChannelSelected once a channel has been opened.
     */
    private PlayerCallback                                              page;
    /**
     * Locale codes read once in the constructor; bindChannel chooses the title variant from them.
     */
    private String                                                      language, country;
    /**
     * Channels shown in the grid; its size is the item count, and positions taken from the view
     * holder index into it.
     */
    private ArrayList<CardInfo>                                         channelList;
    /**
     * Favorite cards; a card with isUse "1" holds a channel as its first web item, and one with
     * "0" is a free slot.
     */
    private ArrayList<FavoriteCard>                                     cardList;
    /**
     * Web ids of channels currently held by in-use cards, kept in step with cardList by
     * toggleFavorite and read by bindChannel to choose the heart icon.
     */
    private ArrayList<String>                                           favoriteIds = new ArrayList<>();

    /**
     * context must be the MainActivity, since every value is taken through casts to it;
     * getChannelRecordList runs last because it needs cardList.
     */
    public ChannelCardAdapter(Context context, PlayerCallback page) {
        this.context       = context;
        this.page          = page;
        this.language      = ((MainActivity) context).getLanguage();
        this.country       = ((MainActivity) context).getCountry();
        this.channelList   = ((MainActivity) context).getPlayerService().getMenuList();
        this.cardList      = ((MainActivity) context).getContainer().getTubeListParameter().getItems();
        getChannelRecordList();
    }

    private void getChannelRecordList() {
        // Clearing first lets a repeated call rebuild the ids without duplicates.
        if (favoriteIds.size() > 0) favoriteIds.clear();
        // The size check guards the do-while, whose body would otherwise run once and call get(0)
        // on an empty list.
        if (cardList.size() != 0) {
            int i = 0;
            do {
                // Only cards marked "1" count, and the id is taken from the card's first web item.
                if (cardList.get(i).getIsUse().equals("1")) favoriteIds.add(cardList.get(i).getWebItems().get(0).getWebId());
                i++;
            } while (i < cardList.size());
            // Refreshes all cells so the hearts match the rebuilt ids; skipped when there are no
            // cards.
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every cell uses the same grid layout.
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder only creates ChannelViewHolder.
        bindChannel((ChannelViewHolder) holder, position);
    }

    /**
     * Fills one cell from channelList at position: the image through Glide, the title by locale,
     * the count text, and the heart state from favoriteIds.
     */
    public void bindChannel(ChannelViewHolder vh, final int position) {

        //Image
        Glide.with(context).load(Uri.parse(channelList.get(position).getImagePath())).into(vh.imagePicture);

        //Title
        switch (language) {
            // Chinese picks a title by country. For example, language "zh" with country "TW" shows
            // getTitleTw, while "zh" with "HK" falls back to getTitle.
            case "zh":
                switch (country) {
                    case "TW":
                        vh.textTitle.setText(channelList.get(position).getTitleTw());
                        break;
                    case "CN":
                        vh.textTitle.setText(channelList.get(position).getTitleCn());
                        break;
                    default:
                        vh.textTitle.setText(channelList.get(position).getTitle());
                        break;
                }
                break;
            // Both "ja" and "jp" show the Japanese title; any other language uses the default
            // title.
            case "ja":
            case "jp":
                vh.textTitle.setText(channelList.get(position).getTitleJp());
                break;
            default:
                vh.textTitle.setText(channelList.get(position).getTitle());
                break;
        }

        //Text
        vh.textCounts.setText(channelList.get(position).getCount());

        //Icon
        if (favoriteIds.contains(channelList.get(position).getWebId())) {
            // A filled heart when the channel's webId is held by an in-use card, an empty heart
            // otherwise.
            vh.imageRight.setImageResource(R.drawable.btn_love_on_2x);
        } else {
            vh.imageRight.setImageResource(R.drawable.btn_love_off_2x);
        }
    }

    /**
     * parent is passed so the layout params come from it, and attachToRoot is false so
     * RecyclerView adds the view itself.
     */
    public ChannelViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelViewHolder(LayoutInflater.from(context).inflate(R.layout.item_view_holder_grid_normal, parent, false));
    }

    @Override
    public int getItemCount() {
        return channelList.size();
    }

    /**
     * Holds one cell's views and handles its clicks; the methods below use the adapter's fields
     * directly.
     */
    class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imagePicture;
        private ImageView imageRight;
        private TextView  textTitle;
        private TextView  textCounts;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            imagePicture    = (ImageView) itemView.findViewById(R.id.imagePictureInItemViewHolderGridNormal);
            imageRight      = (ImageView) itemView.findViewById(R.id.imageRightInItemViewHolderGridNormal);
            textTitle       = (TextView)  itemView.findViewById(R.id.textTitleInItemViewHolderGridNormal);
            textCounts      = (TextView)  itemView.findViewById(R.id.textCountsInItemViewHolderGridNormal);
            // Both images share this listener, and onClick tells them apart by view id.
            imagePicture.setOnClickListener(this);
            imageRight.setOnClickListener(this);
        }

        /**
         * Builds FavoriteCard objects from the "cdata" array, each with the records from its
         * optional "data" array.
         */
        private void parseCardList(String responseBody, int position) {
            // This local list of FavoriteCard shadows the adapter's channelList field, but only
            // inside this method.
            ArrayList<FavoriteCard> channelList = new ArrayList<>();
            try {
                JSONObject jsonObject_v2 = new JSONObject(responseBody);
                // "cdata" is read as a string and then parsed again as an array.
                JSONArray cdata_v2 = new JSONArray(jsonObject_v2.getString("cdata"));
                int length = cdata_v2.length();
                for(int c_tmp = 0; c_tmp < length; c_tmp++){
                    ArrayList<WebItem> recordList = new ArrayList<>();
                    // A card without "data" keeps an empty record list and so takes the shorter
                    // constructor below.
                    if(cdata_v2.getJSONObject(c_tmp).has("data")){
                        JSONArray jsonArray_v2 = new JSONArray(cdata_v2.getJSONObject(c_tmp).getString("data"));
                        int record_length = jsonArray_v2.length();
                        for(int i = 0; i < record_length; i++){
                            // Every record needs all seven keys; a missing one throws
                            // JSONException, caught below, before the container's items are
                            // touched.
                            recordList.add(new WebItem(jsonArray_v2.getJSONObject(i).getString("webid"),
                                    jsonArray_v2.getJSONObject(i).getString("wtitle"),
                                    jsonArray_v2.getJSONObject(i).getString("wtitle_tw"),
                                    jsonArray_v2.getJSONObject(i).getString("wtitle_ch"),
                                    jsonArray_v2.getJSONObject(i).getString("wtitle_jp"),
                                    jsonArray_v2.getJSONObject(i).getString("path_img"),
                                    jsonArray_v2.getJSONObject(i).getString("total")
                            ));
                        }
                    }
                    // Empty record lists, coming from a missing or empty "data", use the
                    // constructor without records.
                    if(recordList.size() == 0){
                        channelList.add(new FavoriteCard(cdata_v2.getJSONObject(c_tmp).getString("cid"),
                                cdata_v2.getJSONObject(c_tmp).getString("cname"),
                                cdata_v2.getJSONObject(c_tmp).getString("cgrid"),
                                cdata_v2.getJSONObject(c_tmp).getString("oid"),
                                cdata_v2.getJSONObject(c_tmp).getString("ctype"),
                                cdata_v2.getJSONObject(c_tmp).getString("edate"),
                                cdata_v2.getJSONObject(c_tmp).getString("total"),
                                cdata_v2.getJSONObject(c_tmp).getString("is_use"),
                                cdata_v2.getJSONObject(c_tmp).getString("renew")
                        ));
                    }else{
                        channelList.add(new FavoriteCard(cdata_v2.getJSONObject(c_tmp).getString("cid"),
                                cdata_v2.getJSONObject(c_tmp).getString("cname"),
                                cdata_v2.getJSONObject(c_tmp).getString("cgrid"),
                                cdata_v2.getJSONObject(c_tmp).getString("oid"),
                                cdata_v2.getJSONObject(c_tmp).getString("ctype"),
                                cdata_v2.getJSONObject(c_tmp).getString("edate"),
                                cdata_v2.getJSONObject(c_tmp).getString("total"),
                                cdata_v2.getJSONObject(c_tmp).getString("is_use"),
                                cdata_v2.getJSONObject(c_tmp).getString("renew"),
                                recordList
                        ));
                    }
                }
                ((MainActivity) context).getContainer().getTubeListParameter().getItems().clear();
                ((MainActivity) context).getContainer().getTubeListParameter().getItems().addAll(channelList);
                // After the items are replaced, the channel whose heart was tapped is opened,
                // using the position from the time of the click.
                openChannel(position);
            } catch (JSONException je) {
                // On a parse error the stored card list stays as it was and no channel opens.
                je.printStackTrace();
            }
        }

        /**
         * Sets the container's page to a HomeEntry of type "channel" for the channel at position,
         * carrying the card list and the current tube list title and subtitle, then notifies the
         * callback.
         */
        private void openChannel(int position) {
            String title = ((MainActivity) context).getContainer().getTubeListParameter().getTitle();
            String subtitle = ((MainActivity) context).getContainer().getTubeListParameter().getSubtitle();
            ((MainActivity) context).getContainer().setPageConfig(new HomeEntry(channelList.get(position), cardList, title, subtitle, "channel"));
            page.onChannelSelected();
        }

        /**
         * Adds or removes the channel at position on a favorite card, depending on whether its
         * webId is in favoriteIds.
         */
        private void toggleFavorite(int position){
            // Captured once; each card's end date is compared with this moment.
            Calendar calendar = Calendar.getInstance();

            try {
                // Holds one object per change, sent to the server as "cjson".
                JSONArray jsonArray    = new JSONArray();

                // With no cards loaded there is nothing to toggle yet, so the card list is fetched
                // and the channel opened instead.
                if (cardList.size() == 0) {

                    Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
                    params.put("menuid", "X_XF_1");

                    // The call is asynchronous, so the callback runs later; a null body or a
                    // failure leaves everything unchanged.
                    Call<String> call_v2 = ApiClient.getInstance().getService().request("GetLargeAppWebidList_v1.php", params);
                    call_v2.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.body() != null) {
                                parseCardList(response.body(), position);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }
                    });
                    // Returns before notifyDataSetChanged, because nothing local has changed yet.
                    return;

                } else {
                    // Not yet a favorite, so the code looks for a free, unexpired card large
                    // enough for the channel.
                    if (!favoriteIds.contains(channelList.get(position).getWebId())) {
                        int b_tmp = 0;
                        // isChannelsLimit stays true until a suitable card is found;
                        // isChannelsEmpty records that a free, unexpired card existed but was too
                        // small.
                        boolean isChannelsLimit = true;
                        boolean isChannelsEmpty = false;

                        // The channel's count is the capacity needed; a non-numeric value throws
                        // NumberFormatException, which the JSONException handler does not catch.
                        int limit      = Integer.parseInt(channelList.get(position).getCount());
                        int NumRecords = cardList.size();
                        do {
                            // Worked case: limit 30 and cards [use "1"], [use "0", expired], [use
                            // "0", valid, capacity 20], [use "0", valid, capacity 50]. The first
                            // two are skipped, the third sets isChannelsEmpty, and the fourth
                            // stops the loop with b_tmp at 3.
                            if (cardList.get(b_tmp).getIsUse().equals("0")) {
                                // A negative compareTo means now is before the card's end date, so
                                // the card is still valid.
                                if (calendar.getTime().compareTo(((MainActivity) context).getDate(true, cardList.get(b_tmp).getEndDate())) < 0) {
                                    //確認頻道可用數
                                    if(Integer.parseInt(cardList.get(b_tmp).getCapacity()) >= limit){
                                        isChannelsLimit = false;
                                        // break skips the increment, which leaves b_tmp on the
                                        // chosen card for the steps below.
                                        break;
                                    }else{
                                        isChannelsEmpty  = true;
                                    }
                                }
                            }
                            b_tmp++;
                        } while (isChannelsLimit && b_tmp < NumRecords);

                        // When no card fits, the D3 dialog appears if a free, valid card was too
                        // small; otherwise the D4 dialog offers the purchase page.
                        if (isChannelsLimit) {
                            if(isChannelsEmpty){
                                DialogHelper.showTextMessage(context,
                                        ((MainActivity) context).getText("D3_a"),
                                        ((MainActivity) context).getText("D3_b"),
                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int i) {}
                                });
                            }else{
                                DialogHelper.showTextMessageWithTwoButtons(context,
                                        ((MainActivity) context).getText("D4_a"),
                                        ((MainActivity) context).getText("D4_b1"), new DialogInterface.OnClickListener() {
                                    // The first button sets the menu's default page to the
                                    // purchase page index and then shows the menu.
                                    @Override
                                    public void onClick(DialogInterface d, int i) {
                                        ((MainActivity) context).getContainer().setMenuDefaultPage(new MenuPage(((MainActivity) context).getContainer().findPurchasePageIndex(context), 0));
                                        ((MainActivity) context).getContainer().showPage("menu");
                                    }
                                }, ((MainActivity) context).getText("D4_b2"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int i) {}
                                });
                            }
                            // Called once after either branch has set up its dialog.
                            DialogHelper.show();
                        } else {
                            // Marks the channel and stores it as the card's only web item, so the
                            // removal search below finds it at index 0.
                            channelList.get(position).setLove("1");

                            ArrayList<WebItem> recordList = new ArrayList<>();
                            recordList.add(new WebItem(channelList.get(position).getWebId(),
                                    channelList.get(position).getTitle(),
                                    channelList.get(position).getTitleTw(),
                                    channelList.get(position).getTitleCn(),
                                    channelList.get(position).getTitleJp(),
                                    channelList.get(position).getImagePath(),
                                    channelList.get(position).getCount()
                            ));
                            cardList.get(b_tmp).setWebItems(recordList);

                            cardList.get(b_tmp).setIsUse("1");
                            // favoriteIds is updated here rather than rebuilt, which keeps it in
                            // step with the card flag.
                            favoriteIds.add(channelList.get(position).getWebId());

                            Toast.makeText(context, ((MainActivity) context).getText("D5_c1"), Toast.LENGTH_SHORT).show();

                            // The request names the card and the channel it now holds.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("cardname", cardList.get(b_tmp).getName());
                            jsonObject.put("cid", cardList.get(b_tmp).getCid());
                            jsonObject.put("webid", channelList.get(position).getWebId());
                            jsonArray.put(jsonObject);

                            Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
                            params.put("cjson", jsonArray.toString());

                            // Both callbacks are empty, so the reply is not read and the local
                            // change stands.
                            Call<String> call_v3 = ApiClient.getInstance().getService().request("SendChannelToCard_v2.php",  params);
                            call_v3.enqueue(new Callback<String>() {
                                @Override public void onResponse(Call<String> call, Response<String> response) {}
                                @Override public void onFailure(Call<String> call, Throwable t) {}
                            });
                        }
                    } else {
                        // Already a favorite, so the code finds the in-use card whose first web
                        // item has this webId; favoriteIds is built from such cards, so one is
                        // expected to exist.
                        int b_tmp = 0;
                        do {
                            if (cardList.get(b_tmp).getIsUse().equals("1"))
                                if (cardList.get(b_tmp).getWebItems().get(0).getWebId().equals(channelList.get(position).getWebId())) break;
                            b_tmp++;
                        } while (true);

                        // Undoes the add step by step: the channel flag, the card flag, the card's
                        // items and the stored id.
                        channelList.get(position).setLove("0");
                        cardList.get(b_tmp).setIsUse("0");
                        cardList.get(b_tmp).getWebItems().clear();
                        // remove with a String argument removes the matching id, not an index.
                        favoriteIds.remove(channelList.get(position).getWebId());
                        Toast.makeText(context, ((MainActivity) context).getText("D5_c2"), Toast.LENGTH_SHORT).show();

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("cardname", cardList.get(b_tmp).getName());
                        jsonObject.put("cid", cardList.get(b_tmp).getCid());
                        // An empty webid tells the server that the card no longer holds a channel.
                        jsonObject.put("webid", "");
                        jsonArray.put(jsonObject);

                        Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
                        params.put("cjson", jsonArray.toString());

                        // As with adding, the reply is not read.
                        Call<String> call_v4 = ApiClient.getInstance().getService().request("SendChannelToCard_v2.php",  params);
                            call_v4.enqueue(new Callback<String>() {
                                @Override public void onResponse(Call<String> call, Response<String> response) {}
                                @Override public void onFailure(Call<String> call, Throwable t) {}
                        });
                    }
                }
                // Rebinds every cell so the heart icons reflect favoriteIds after either change.
                notifyDataSetChanged();
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        @Override
        public void onClick(View view) {
            // Clicks are ignored when the holder has no adapter position, such as during removal,
            // or when the network is unavailable.
            if (getAdapterPosition() != RecyclerView.NO_POSITION && ((MainActivity) context).isNetworkAvailable()) {
                switch (view.getId()) {
                    case R.id.imagePictureInItemViewHolderGridNormal:
                        openChannel(getAdapterPosition());
                        break;
                    case R.id.imageRightInItemViewHolderGridNormal:
                        // An empty stored "userMaid" is treated as signed out: a shown floating
                        // player is snapped to the edge first, then the sign-in dialog opens.
                        if(PrefsHelper.getString2(context.getApplicationContext(), "userMaid").isEmpty()) {
                            if (((MainActivity) context).getPlayerService().isFloatShown()) {
                                ((MainActivity) context).getPlayerService().snapToEdge();
                            }
                            new SignInDialog(context);
                        } else{
                            // getAdapterPosition is read again here, after the NO_POSITION check
                            // above.
                            toggleFavorite(getAdapterPosition());
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
