/*
 * Shows a grid of channels fetched from the server, each with an image, a localized title, a count
 * and a heart marking whether the channel sits in one of the user's favorite cards. The
 * constructor requests the channel list at once. parseChannelResponse rebuilds the three shared
 * lists (channels, cards, favoriteWebids), and for menu X_XS_1 it chains a second request whose
 * parseCardResponse rebuilds the card lists before the grid is redrawn. Tapping a picture hands
 * the channel and the card list to the host activity's player page. Tapping the heart assigns the
 * channel to a free card or frees its card, updates local state immediately, and posts the change
 * to the server without using the reply.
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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

public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ItemViewHolder> {

    /**
     * Position of the most recently bound holder, read through getSelectedPosition; it stays
     * NO_POSITION until the first bind.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Every method casts this to MainActivity, so the adapter only works when it is built with
     * that activity.
     */
    private Context context;
    /**
     * Rows of the grid; getItemCount returns its size, and each parseChannelResponse clears and
     * refills it.
     */
    private ArrayList<CardInfo> channels = new ArrayList<>();
    /**
     * Favorite cards of the user. The add path gives a card a single WebItem and sets isUse to
     * "1"; the remove path finds a card by isUse "1" and its first WebItem, so both paths rely on
     * that shape.
     */
    private ArrayList<FavoriteCard> cards = new ArrayList<>();
    /**
     * Webids of channels currently held by a card; this list drives the heart icon and the
     * add-or-remove choice in toggleCard, and it is rebuilt whenever the cards are parsed.
     */
    private ArrayList<String> favoriteWebids = new ArrayList<>();
    /**
     * Language and country are read once in the constructor, so later changes show only in a newly
     * built adapter.
     */
    private String language;
    private String country;
    /**
     * Chooses the endpoint; "X_XS_1" selects the keyword search endpoint and a follow-up card
     * request.
     */
    private String menuId;
    /**
     * Receives openPage for the purchase page and onAdjacentPageLoaded after a paging request
     * completes.
     */
    private SwitchCallback listener;

    /**
     * Shared by all rows: Glide skips its memory cache, center-crops the image and shows the
     * placeholder while loading.
     */
    private RequestOptions imageOptions;

    /**
     * Finds the row views once per holder and routes picture and heart taps through the single
     * onClick below.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ImageView picture;
        private TextView countText;
        private TextView titleText;
        private ImageView loveIcon;

        ItemViewHolder(View v){
            super(v);
            picture = (ImageView) v.findViewById(R.id.imagePictureInItemViewHolderGridNormal);
            loveIcon = (ImageView) v.findViewById(R.id.imageRightInItemViewHolderGridNormal);
            countText = (TextView) v.findViewById(R.id.textCountsInItemViewHolderGridNormal);
            titleText = (TextView) v.findViewById(R.id.textTitleInItemViewHolderGridNormal);

            // Only the picture and the heart respond to taps; the title and count views have no
            // listener.
            picture.setOnClickListener(this);
            loveIcon.setOnClickListener(this);
        }

        /**
         * Builds a HomeEntry from the tapped channel, the whole card list, the menu id, an empty
         * string and "channel", stores it as the container's page config, then switches to the
         * "player" page.
         */
        private void openPlayer(int position){
            // Current playback is stopped only when a tube list parameter exists, its title is
            // "X_XT_1" or the study mode is "G1", and the player is playing; in every other case
            // it keeps playing while the new page opens.
            if(((MainActivity) context).getContainer().getTubeListParameter() != null
                    && (((MainActivity) context).getContainer().getTubeListParameter().getTitle().equals("X_XT_1")
                    || ((MainActivity) context).getContainer().getStudyMode().equals("G1"))
                    && ((MainActivity) context).getPlayerService().isPlayingNow())
                ((MainActivity) context).getPlayerService().stopPlayback();
            ((MainActivity) context).getContainer().setSingleGameMode(false);
            ((MainActivity) context).getPlayerService().setFirstLaunch(true);
            ((MainActivity) context).getContainer().setPageConfig(new HomeEntry(
                    channels.get(position),
                    cards,
                    menuId,
                    "",
                    "channel"
            ));
            ((MainActivity) context).getContainer().showPage("player");
        }

        /**
         * Chooses add or remove by whether the channel's webid is in favoriteWebids. Either way it
         * updates the channel's love flag, the card and favoriteWebids locally, shows a toast, and
         * sends a one-entry cjson array to SendChannelToCard_v2.php. The reply is ignored, so
         * local state stays changed even if the request fails. A JSONException while building the
         * payload is only logged.
         */
        private void toggleCard(final int position){

            try{
                // The payload always holds exactly one card entry, for the card that was just
                // filled or freed.
                final JSONArray cardJson = new JSONArray();

                if(!favoriteWebids.contains(channels.get(position).getWebId())){
                    //add

                    int selectedFavoriteIndex = 0;
                    // The count arrives as a string; a non-numeric value makes parseInt throw
                    // NumberFormatException, which the JSONException handler below does not catch.
                    int selectedViewCount = Integer.parseInt(channels.get(position).getCount());
                    // isError stays true until a card fits, and it is also one of the two loop
                    // conditions.
                    boolean isError = true;
                    // set when a free, unexpired card was found whose count is too small
                    boolean showFullErrorMessage = false;
                    int searchIndex = 0;
                    int cardAmount = cards.size();
                    // The login date is the reference for expiry: a card counts as valid when this
                    // date is on or before the card's end date.
                    String loginValue = ((MainActivity) context).getLoginValue(true);
                    Date date1 = ((MainActivity) context).getDate(true, loginValue);
                    // Picks the first card that is unused ("0"), not expired against the login
                    // date, and whose count is at least the channel's count. Example: with a
                    // channel count of 120 and cards [in use], [unused, expired], [unused, valid,
                    // 100], [unused, valid, 150], index 3 is chosen.
                    while(isError && (searchIndex < cardAmount)){
                        if(cards.get(searchIndex).getIsUse().equals("0")){
                            Date date2 = ((MainActivity) context).getDate(true, cards.get(searchIndex).getEndDate());

                            // compareTo of zero or less means the login date is not after the end
                            // date, so a card that ends on the login date still qualifies.
                            if(date1.compareTo(date2) <= 0){

                                if(Integer.parseInt(cards.get(searchIndex).getCapacity()) >= selectedViewCount){
                                    selectedFavoriteIndex = searchIndex;
                                    isError = false;
                                    break;
                                }
                                // Reached only for a free, valid card whose capacity is below the
                                // count; the search then goes on to the next card.
                                showFullErrorMessage = true;
                            }
                        }
                        searchIndex++;

                    }

                    // D3 is shown when some free, valid card existed but all were too small. D4 is
                    // shown when none was free and valid, and its first button asks the listener
                    // to open the purchase page.
                    if(isError){
                        if(showFullErrorMessage)
                            DialogHelper.showTextMessage(context, ((MainActivity) context).getText("D3_a"), ((MainActivity) context).getText("D3_b"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                        else
                            DialogHelper.showTextMessageWithTwoButtons(context, ((MainActivity) context).getText("D4_a"), ((MainActivity) context).getText("D4_b1"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Opens the page index that the container reports for
                                    // purchasing, through the listener given to the constructor.
                                    ChannelListAdapter.this.listener.openPage(((MainActivity) context).getContainer().findPurchasePageIndex(context));
                                }
                            }, ((MainActivity) context).getText("D4_b2"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });

                        // Shows whichever of the two dialogs was just built; one call serves both
                        // branches.
                        DialogHelper.show();
                    }else{

                        // Marks the channel model only; bindItem draws the heart from
                        // favoriteWebids, not from this flag.
                        channels.get(position).setLove("1");

                        // The chosen card receives a new one-item list, replacing any items it
                        // held before.
                        ArrayList<WebItem> webItems = new ArrayList<WebItem>();

                        webItems.add(new WebItem(channels.get(position).getWebId(),
                                channels.get(position).getTitle(),
                                channels.get(position).getTitleTw(),
                                channels.get(position).getTitleCn(),
                                channels.get(position).getTitleJp(),
                                channels.get(position).getImagePath(),
                                channels.get(position).getCount()));

                        // After these three steps the remove path can find this card by isUse "1"
                        // and the webid of its first item.
                        cards.get(selectedFavoriteIndex).setWebItems(webItems);
                        cards.get(selectedFavoriteIndex).setIsUse("1");
                        favoriteWebids.add(channels.get(position).getWebId());

                        Toast.makeText(context, ((MainActivity) context).getText("D5_c1"), Toast.LENGTH_SHORT).show();

                        JSONObject cardItem = new JSONObject();
                        // Each entry names the card by name and cid together with the webid it
                        // should now hold.
                        cardItem.put("cardname", cards.get(selectedFavoriteIndex).getName());
                        cardItem.put("cid", cards.get(selectedFavoriteIndex).getCid());
                        cardItem.put("webid", channels.get(position).getWebId());
                        cardJson.put(cardItem);

                        Map<String, String> params = new HashMap<String, String>(ApiClient.buildParams(false, context));
                        params.put("cjson", cardJson.toString());
                        // Fire-and-forget: both callbacks are empty, so neither success nor
                        // failure changes the adapter.
                        ApiClient.getInstance().getService().request("SendChannelToCard_v2.php", params).enqueue(
                                new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {

                                    }

                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                    }
                                }
                        );

                    }
                }else{
                    //remove

                    int j = 0;
                    // found stays true while the search continues and becomes false on a match,
                    // which ends the do-while loop with j on the matching card.
                    boolean found = true;
                    do{
                        // Matches the first in-use card whose first WebItem carries this channel's
                        // webid.
                        if(cards.get(j).getIsUse().equals("1") && cards.get(j).getWebItems().get(0).getWebId().equals(channels.get(position).getWebId())){
                            found = false;
                            break;
                        }
                        j++;
                    }while(found);

                    channels.get(position).setLove("0");
                    // Frees the card: isUse "0" and an emptied item list make it a candidate for
                    // the add search again.
                    cards.get(j).setIsUse("0");
                    cards.get(j).getWebItems().clear();

                    // Removes the first entry equal to this webid, which turns the heart off on
                    // the next bind.
                    favoriteWebids.remove(channels.get(position).getWebId());

                    Toast.makeText(context, ((MainActivity) context).getText("D5_c2"), Toast.LENGTH_SHORT).show();

                    JSONObject cardItem = new JSONObject();
                    cardItem.put("cardname", cards.get(j).getName());
                    cardItem.put("cid", cards.get(j).getCid());
                    // A freed card is sent with an empty webid.
                    cardItem.put("webid", "");
                    cardJson.put(cardItem);

                    Map<String, String> params = new HashMap<String, String>(ApiClient.buildParams(false, context));
                    params.put("cjson", cardJson.toString());
                    ApiClient.getInstance().getService().request("SendChannelToCard_v2.php", params).enqueue(
                            new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {

                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                }
                            }
                    );

                }

                // Redraws every row so each heart reflects the updated favoriteWebids.
                notifyDataSetChanged();

            }catch(JSONException e){
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View view){
            // With no network only the X7_a dialog shows, and nothing else is opened.
            if(((MainActivity) context).isNetworkAvailable()){
                // getAdapterPosition returns NO_POSITION while the holder is being removed or the
                // data change is not yet laid out, so such taps do nothing.
                if(getAdapterPosition() != RecyclerView.NO_POSITION){

                    switch(view.getId()){
                        case R.id.imagePictureInItemViewHolderGridNormal:
                            openPlayer(getAdapterPosition());
                            break;
                        case R.id.imageRightInItemViewHolderGridNormal:
                            //love icon click event

                            if(PrefsHelper.getString2(ChannelListAdapter.this.context.getApplicationContext(), "userMaid").isEmpty())
                                    ((MainActivity) context).showAccountSettings();
                            else
                                toggleCard(getAdapterPosition());
                            break;

                    }

                }
            }else{
                DialogHelper.showTextMessage(context, ((MainActivity) context).getText("X7_a"), ((MainActivity) context).getText("X1_b"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                DialogHelper.show();
            }
        }
    }

    /**
     * The grid is empty (getItemCount returns 0) until the request started at the end of the
     * constructor is answered and parsed.
     */
    public ChannelListAdapter(Context context, String menuId, SwitchCallback listener){
        this.context = context;
        this.menuId = menuId;
        this.listener = listener;
        this.language = ((MainActivity) context).getLanguage();
        this.country = ((MainActivity) context).getCountry();
        // Options are built once here and reused for every image load in bindItem.
        this.imageOptions = new RequestOptions().skipMemoryCache(true).centerCrop().placeholder(R.drawable.btn_nopicture_v1_2);

        requestChannels();

    }

    /**
     * By default it calls GetLargeAppWebidList_v1.php with menuid and lang. For "X_XS_1" it
     * switches to the search endpoint and adds the container's keyword with an empty page value.
     * Failures are ignored, so the grid keeps whatever it showed.
     */
    private void requestChannels(){
        Map<String, String> params = new HashMap<String, String>(ApiClient.buildParams(false, context));
        params.put("menuid", menuId);
        params.put("lang", ((MainActivity) context).getLanguageCode());

        String method = "GetLargeAppWebidList_v1.php";

        if(menuId.equals("X_XS_1")){
            method = "GetLargeAppSearchWebidList_v1.php";
            params.put("keyword", ((MainActivity) context).getContainer().getKeyword());
            params.put("page", "");
        }

        ApiClient.getInstance().getService().request(method, params).enqueue(
            new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    // The raw body goes straight to the parser; parse errors there are only
                    // logged.
                    parseChannelResponse(response.body());

                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            }
        );
    }

    /**
     * A missing or empty NextPage or BackPage becomes "". Channels and cards are cleared before
     * parsing, so a response replaces the rows instead of appending. For example,
     * {"NextPage":"2","BackPage":""} stores "2" and "" as the page tokens, so
     * loadAdjacentPage(true) later sends nothing.
     */
    private void parseChannelResponse(String response) {
        try {

            JSONObject message = new JSONObject(response);
            String nextPage;
            String backPage;

            if (message.has("NextPage") && !message.getString("NextPage").isEmpty())
                nextPage = message.getString("NextPage");
            else
                nextPage = "";

            if (message.has("BackPage") && !message.getString("BackPage").isEmpty())
                backPage = message.getString("BackPage");
            else
                backPage = "";

            if (channels.size() > 0)
                channels.clear();

            if (cards.size() > 0)
                cards.clear();

            ((MainActivity) context).getContainer().setPages(nextPage, backPage);

            if (message.has("data")) {
                // The data value is read as a string and then parsed into an array.
                JSONArray data = new JSONArray(message.getString("data"));
                CardInfo card;
                // getString throws when a key is missing, which ends parsing here; channels then
                // keeps only the rows added so far and no notifyDataSetChanged call follows.
                for (int i = 0, lenghtGrid = data.length(); i < lenghtGrid; i++) {
                    card = new CardInfo(
                            data.getJSONObject(i).getString("webid"),
                            data.getJSONObject(i).getString("wtitle"),
                            data.getJSONObject(i).getString("wtitle_tw"),
                            data.getJSONObject(i).getString("wtitle_ch"),
                            data.getJSONObject(i).getString("wtitle_jp"),
                            data.getJSONObject(i).getString("path_img"),
                            data.getJSONObject(i).getString("love"),
                            data.getJSONObject(i).getString("count"),
                            data.getJSONObject(i).getString("renew")
                    );

                    channels.add(card);
                }
            }

            // Favorite webids are rebuilt together with the cards below.
            if(favoriteWebids.size() > 0)
                favoriteWebids.clear();

            if (message.has("cdata")) {
                JSONArray data = new JSONArray(message.getString("cdata"));

                FavoriteCard card;

                for (int i = 0, cardCount = data.length(); i < cardCount; i++) {

                    ArrayList<WebItem> webItems = new ArrayList<WebItem>();

                    if (data.getJSONObject(i).has("data")){
                        JSONArray favoriteData = new JSONArray(data.getJSONObject(i).getString("data"));

                        int itemCount = favoriteData.length();

                        if(itemCount > 0){

                            for(int j = 0; j < itemCount; j++){
                                webItems.add(new WebItem(favoriteData.getJSONObject(j).getString("webid"),
                                        favoriteData.getJSONObject(j).getString("wtitle"),
                                        favoriteData.getJSONObject(j).getString("wtitle_tw"),
                                        favoriteData.getJSONObject(j).getString("wtitle_ch"),
                                        favoriteData.getJSONObject(j).getString("wtitle_jp"),
                                        favoriteData.getJSONObject(j).getString("path_img"),
                                        favoriteData.getJSONObject(j).getString("total")));
                            }

                            // Only a card with exactly one item marks that webid as a favorite.
                            // Data [{webid "a"}] adds "a"; [{webid "a"}, {webid "b"}] keeps both
                            // items on the card but marks neither.
                            if(itemCount == 1){
                                favoriteWebids.add(favoriteData.getJSONObject(0).getString("webid"));
                            }

                        }
                    }

                    // A card with no items uses the constructor without a list; otherwise the
                    // parsed list is attached.
                    if(webItems.size() == 0){
                        card = new FavoriteCard(
                                data.getJSONObject(i).getString("cid"),
                                data.getJSONObject(i).getString("cname"),
                                data.getJSONObject(i).getString("cgrid"),
                                data.getJSONObject(i).getString("oid"),
                                data.getJSONObject(i).getString("ctype"),
                                data.getJSONObject(i).getString("edate"),
                                data.getJSONObject(i).getString("total"),
                                data.getJSONObject(i).getString("is_use"),
                                data.getJSONObject(i).getString("renew")
                        );

                        cards.add(card);

                    }else{

                        cards.add(new FavoriteCard(
                                data.getJSONObject(i).getString("cid"),
                                data.getJSONObject(i).getString("cname"),
                                data.getJSONObject(i).getString("cgrid"),
                                data.getJSONObject(i).getString("oid"),
                                data.getJSONObject(i).getString("ctype"),
                                data.getJSONObject(i).getString("edate"),
                                data.getJSONObject(i).getString("total"),
                                data.getJSONObject(i).getString("is_use"),
                                data.getJSONObject(i).getString("renew"),
                                webItems
                        ));

                    }
                }
            }


            // For the search menu, drawing waits for the second request: notifyDataSetChanged runs
            // only in parseCardResponse, so search rows appear after both replies. The cards
            // parsed above are cleared and replaced there.
            if(menuId.equals("X_XS_1")){

                /*
                ******************Get Large Card List by menuId = X_XF_1******************

                This Method's process is used when request ChannelList by keyword
                In the response, there will be a new array is defined by 'cdata'

                */

                Map<String, String> params = new HashMap<String, String>(ApiClient.buildParams(false, context));
                // This follow-up sends only the base params and menuid, without lang or keyword.
                params.put("menuid", "X_XF_1");

                ApiClient.getInstance().getService().request("GetLargeAppWebidList_v1.php", params).enqueue(
                    new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {

                            parseCardResponse(response.body());
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }
                    }
                );
            }else{
                notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses cards the same way as parseChannelResponse but leaves channels and the page tokens
     * untouched. It clears and rebuilds cards and favoriteWebids, applies the same one-item
     * favorite rule, and then redraws.
     */
    private void parseCardResponse(String response) {
        try {

            JSONObject message = new JSONObject(response);

            if(cards.size() > 0)
                cards.clear();

            if(favoriteWebids.size() > 0)
                favoriteWebids.clear();

            if (message.has("cdata")) {
                JSONArray data = new JSONArray(message.getString("cdata"));

                FavoriteCard card;

                for (int i = 0, cardCount = data.length(); i < cardCount; i++) {

                    ArrayList<WebItem> webItems = new ArrayList<WebItem>();

                    if (data.getJSONObject(i).has("data")){
                        JSONArray favoriteData = new JSONArray(data.getJSONObject(i).getString("data"));

                        int itemCount = favoriteData.length();

                        if(itemCount > 0){

                            for(int j = 0; j < itemCount; j++){
                                webItems.add(new WebItem(favoriteData.getJSONObject(j).getString("webid"),
                                        favoriteData.getJSONObject(j).getString("wtitle"),
                                        favoriteData.getJSONObject(j).getString("wtitle_tw"),
                                        favoriteData.getJSONObject(j).getString("wtitle_ch"),
                                        favoriteData.getJSONObject(j).getString("wtitle_jp"),
                                        favoriteData.getJSONObject(j).getString("path_img"),
                                        favoriteData.getJSONObject(j).getString("total")));
                            }

                            // As in parseChannelResponse, only a single-item card contributes its
                            // webid to favoriteWebids.
                            if(itemCount == 1){
                                favoriteWebids.add(favoriteData.getJSONObject(0).getString("webid"));
                            }

                        }
                    }

                    if(webItems.size() == 0){
                        card = new FavoriteCard(
                                data.getJSONObject(i).getString("cid"),
                                data.getJSONObject(i).getString("cname"),
                                data.getJSONObject(i).getString("cgrid"),
                                data.getJSONObject(i).getString("oid"),
                                data.getJSONObject(i).getString("ctype"),
                                data.getJSONObject(i).getString("edate"),
                                data.getJSONObject(i).getString("total"),
                                data.getJSONObject(i).getString("is_use"),
                                data.getJSONObject(i).getString("renew")
                        );

                        cards.add(card);

                    }else{

                        cards.add(new FavoriteCard(
                                data.getJSONObject(i).getString("cid"),
                                data.getJSONObject(i).getString("cname"),
                                data.getJSONObject(i).getString("cgrid"),
                                data.getJSONObject(i).getString("oid"),
                                data.getJSONObject(i).getString("ctype"),
                                data.getJSONObject(i).getString("edate"),
                                data.getJSONObject(i).getString("total"),
                                data.getJSONObject(i).getString("is_use"),
                                data.getJSONObject(i).getString("renew"),
                                webItems
                        ));
                    }
                }
            }

            // For the search menu, this is the only place the new results are drawn.
            notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * viewType is passed along but ignored, so every row uses the same layout.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        return createItemViewHolder(viewGroup, viewType);
    }

    @Override
    public int getItemCount(){
        // The count follows channels only; cards never appear as rows.
        return channels.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position){
        bindItem(holder, position);
    }

    /**
     * Loads the image through Glide, then chooses the title by language and country. "zh" with
     * "TW" uses the TW title, "zh" with "CN" uses the CN title, and any other "zh" uses the
     * default title. "jp" or "ja" uses the JP title, and every other language uses the default.
     * For example, "zh" with "HK" shows the default title.
     */
    public void bindItem(ItemViewHolder holder, final int position){

        Glide.with(context).load(Uri.parse(channels.get(position).getImagePath())).apply(imageOptions).into(holder.picture);

        switch(language){
            case "zh":
                switch(country){
                    case "TW":
                        holder.titleText.setText(channels.get(position).getTitleTw());
                        break;
                    case "CN":
                        holder.titleText.setText(channels.get(position).getTitleCn());
                        break;
                    default:
                        holder.titleText.setText(channels.get(position).getTitle());
                        break;
                }
            break;
            case "jp":
            case "ja":
                holder.titleText.setText(channels.get(position).getTitleJp());
            break;
            default:
                holder.titleText.setText(channels.get(position).getTitle());
            break;

        }

        // The count is shown as the raw string from the server.
        holder.countText.setText(channels.get(position).getCount());

        // The heart follows favoriteWebids, not the channel's love flag.
        if(favoriteWebids.contains(channels.get(position).getWebId()))
            holder.loveIcon.setImageResource(R.drawable.btn_love_on_2x);
        else
            holder.loveIcon.setImageResource(R.drawable.btn_love_off_2x);

        // With view recycling this records the most recently bound row, not a tapped one.
        selectedPosition = holder.getAdapterPosition();
    }

    /**
     * Sends the previous-page token when previous is true and the next-page token otherwise; an
     * empty token means no request at all. It always calls the search endpoint with menuid, lang
     * and keyword. On reply, parseChannelResponse replaces the rows and page tokens, and then the
     * listener is told which direction loaded.
     */
    public void loadAdjacentPage(final boolean previous){
        boolean ready = true;

        Map<String, String> params = new HashMap<String, String>(ApiClient.buildParams(false, context));

        params.put("menuid", menuId);
        params.put("lang", ((MainActivity) context).getLanguageCode());
        params.put("keyword", ((MainActivity) context).getContainer().getKeyword());

        if(previous)
            if(((MainActivity) context).getContainer().getPreviousPage().equals(""))
                ready = false;
            else
                params.put("page", ((MainActivity) context).getContainer().getPreviousPage());
        else
            if(((MainActivity) context).getContainer().getNextPage().equals(""))
                ready = false;
            else
                params.put("page", ((MainActivity) context).getContainer().getNextPage());

        if(ready){
            ApiClient.getInstance().getService().request("GetLargeAppSearchWebidList_v1.php", params).enqueue(
                    new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {

                            parseChannelResponse(response.body());
                            // Runs as soon as parseChannelResponse returns; for "X_XS_1" the card
                            // follow-up request may still be in flight at that point.
                            listener.onAdjacentPageLoaded(previous);

                        }
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                        }
                    }
            );
        }
    }

    /**
     * Inflates the row without attaching it to the parent (attachToRoot is false), because
     * RecyclerView attaches rows itself.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType){
        View v;
        ItemViewHolder holder;

        v = LayoutInflater.from(context).inflate(R.layout.item_view_holder_grid_normal, parent, false);
        holder = new ItemViewHolder(v);

        return holder;
    }

    /**
     * Returns the last bound position, or NO_POSITION before any bind.
     */
    public int getSelectedPosition(){
        return selectedPosition;
    }
}
