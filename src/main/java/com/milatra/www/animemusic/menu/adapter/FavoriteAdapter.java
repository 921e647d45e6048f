/*
 * Shows the signed-in user's cards as a RecyclerView list fetched once from the server, and turns
 * taps on a row into play, edit, send or purchase actions on the hosting MainActivity. The
 * constructor fixes a reference date from the login time and starts an asynchronous request. Its
 * response is parsed into the shared card list, and then the list is refreshed. Binding and clicks
 * both branch on whether the userMaid preference is empty: without a user, four placeholder rows
 * are shown; with one, each card gets a row, followed by a trailing upgrade row. Date checks
 * against each card's end date decide whether an action runs at once, asks for confirmation or is
 * refused.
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
 * All rows use one view type and one holder class. The context passed in is cast to MainActivity
 * throughout, so it must be that activity.
 */
public class FavoriteAdapter extends RecyclerView.Adapter{
    /**
     * Cards in server order. Only parseCardList adds to this list and nothing here clears it. The
     * same list object is handed to the container through setMenuItems and HomeEntry, so later
     * changes here are seen there too.
     */
    private ArrayList<FavoriteCard> items = new ArrayList<>();
    private SwitchCallback listener;
    /**
     * Reference date for every expiry check, derived once from the stored login time. It is not
     * refreshed while the adapter lives, so a card whose end date passes later in the session
     * still compares as not expired.
     */
    private Date currentDate;
    private Context context;

    /**
     * currentDate is set before loadCards because rows bound after the response compare against
     * it. Until the response arrives, a signed-in user sees one row: items is empty, and 0 + 1
     * gives only the upgrade row.
     */
    public FavoriteAdapter(Context context, SwitchCallback listener) {
        super();
        this.context = context;
        this.listener = listener;
        String loginTime = ((MainActivity)context).getLoginValue(true);
        currentDate = ((MainActivity) this.context).getDate(true, loginTime);
        loadCards();
    }

    /**
     * Expects a JSON object whose "cdata" field holds a JSON array encoded as a string, and each
     * entry's optional "data" likewise as a string. Each entry becomes one FavoriteCard. Entries
     * with no "data", or with an empty one, use the constructor without web items.
     */
    private void parseCardList(String result){
        try {
            JSONObject responseObject = new JSONObject(result);
            JSONArray dataArray = new JSONArray(responseObject.getString("cdata"));
            for(int i = 0; i < dataArray.length(); i++) {
                ArrayList<WebItem> webItems = new ArrayList<>();

                if (dataArray.getJSONObject(i).has("data")) {
                    JSONArray webItemsArray = new JSONArray(dataArray.getJSONObject(i).getString("data"));
                    for (int j = 0; j < webItemsArray.length(); j++) {
                        // Every listed key is required. A missing one throws JSONException, which
                        // ends the whole parse at that entry.
                        WebItem webItem = new WebItem(webItemsArray.getJSONObject(j).getString("webid"),
                                webItemsArray.getJSONObject(j).getString("wtitle"),
                                webItemsArray.getJSONObject(j).getString("wtitle_tw"),
                                webItemsArray.getJSONObject(j).getString("wtitle_ch"),
                                webItemsArray.getJSONObject(j).getString("wtitle_jp"),
                                webItemsArray.getJSONObject(j).getString("path_img"),
                                webItemsArray.getJSONObject(j).getString("total"));
                        webItems.add(webItem);
                    }
                }
                FavoriteCard favoriteCard;
                if(webItems.size() == 0){
                    favoriteCard = new FavoriteCard(
                            dataArray.getJSONObject(i).getString("cid"),
                            dataArray.getJSONObject(i).getString("cname"),
                            dataArray.getJSONObject(i).getString("cgrid"),
                            dataArray.getJSONObject(i).getString("oid"),
                            dataArray.getJSONObject(i).getString("ctype"),
                            dataArray.getJSONObject(i).getString("edate"),
                            dataArray.getJSONObject(i).getString("total"),
                            dataArray.getJSONObject(i).getString("is_use"),
                            dataArray.getJSONObject(i).getString("renew"));
                    items.add(favoriteCard);
                }else {
                    items.add(new FavoriteCard(
                            dataArray.getJSONObject(i).getString("cid"),
                            dataArray.getJSONObject(i).getString("cname"),
                            dataArray.getJSONObject(i).getString("cgrid"),
                            dataArray.getJSONObject(i).getString("oid"),
                            dataArray.getJSONObject(i).getString("ctype"),
                            dataArray.getJSONObject(i).getString("edate"),
                            dataArray.getJSONObject(i).getString("total"),
                            dataArray.getJSONObject(i).getString("is_use"),
                            dataArray.getJSONObject(i).getString("renew"),
                            webItems));
                }
            }
            // Reached only when every entry parsed. After an exception, cards added before the
            // failure stay in items, but no refresh is signalled for them.
            notifyDataSetChanged();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Requests the card list for menu id X_XF_1 along with the base parameters. The HashMap copy
     * means the put does not change the map that buildParams returned.
     */
    private void loadCards() {
        Map map = new HashMap<>(ApiClient.buildParams(false, context));
        map.put("menuid", "X_XF_1");
        ApiClient.getInstance().getService().request("GetLargeAppWebidList_v1.php", map).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // On failure nothing is retried or shown, and the list keeps whatever rows it
                // already had.
                parseCardList(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Read from preferences on every call. Example: with a user and 3 cards the count is 4, with
     * positions 0–2 for cards and 3 for the upgrade row. Without a user it is always 4, whatever
     * items holds.
     */
    @Override
    public int getItemCount() {
        if(PrefsHelper.getString2(context.getApplicationContext(),"userMaid").isEmpty()) {
            return 4;
        }else{
            return this.items.size()+1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem ((FavoriteAdapter.ItemViewHolder) holder, position);
    }

    /**
     * Has three outcomes: a placeholder row (no user, positions 0–2), a card row (user, position
     * below items.size()), or the upgrade row, which the other two cases reach by falling through
     * to the end. Card and upgrade rows set each view's visibility explicitly because holders are
     * recycled between rows.
     */
    public void bindItem(ItemViewHolder holder, int position) {
        if(PrefsHelper.getString2(context, "userMaid").isEmpty()) {
            if (position != 3) {
                holder.rightImage.setVisibility(View.VISIBLE);
                holder.leftImage.setVisibility(View.VISIBLE);
                holder.countText.setVisibility(View.VISIBLE);
                holder.titleText.setText(R.string.menu_default_channel_title);
                holder.countText.setText(R.string.menu_default_channel_count);
                // The earlier VISIBLE is overridden here, so placeholder rows end with the right
                // image hidden.
                holder.rightImage.setVisibility(View.INVISIBLE);
                return;
            }
        }else{
            // position equal to items.size() is the trailing row and drops to the upgrade layout
            // below.
            if(this.items.size() != position){
                holder.rightImage.setVisibility(View.VISIBLE);
                holder.leftImage.setVisibility(View.VISIBLE);
                holder.countText.setVisibility(View.VISIBLE);
                holder.titleText.setText(items.get(position).getName());
                // Shown as use count over capacity, e.g. 3 used of 10 gives "3/10".
                String string = items.get(position).getUseCount()+"/"+items.get(position).getCapacity();
                holder.countText.setText(string);
                // The bar marks an expired card. It is visible only when currentDate is strictly
                // after the end date, so on the end date itself it stays hidden.
                if(currentDate.compareTo(((MainActivity) this.context).getDate(true, items.get(position).getEndDate())) > 0){
                    holder.barView.setVisibility(View.VISIBLE);
                }else{
                    holder.barView.setVisibility(View.GONE);
                }
                // Only the exact string "1" shows the right image; any other value hides it.
                if(items.get(position).getIsUse().equals("1")){
                    holder.rightImage.setVisibility(View.VISIBLE);
                }else{
                    holder.rightImage.setVisibility(View.INVISIBLE);
                }
                return;
            }
        }
        // Upgrade row: position 3 without a user, or position items.size() with one.
        holder.leftImage.setVisibility(View.INVISIBLE);
        holder.rightImage.setVisibility(View.INVISIBLE);
        holder.countText.setVisibility(View.INVISIBLE);
        holder.barView.setVisibility(View.GONE);
        holder.titleText.setText(R.string.menu_upgrade);
    }

    /**
     * The viewType argument is ignored. Every row inflates the same layout without attaching it to
     * the parent, leaving that to RecyclerView.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup viewGroup, int i){
        LayoutInflater inflater = LayoutInflater.from(this.context);
        return new ItemViewHolder(inflater.inflate(R.layout.item_view_holder_linear_favorite, viewGroup, false));
    }
    /**
     * Holds a row's views and handles their taps. It reads the adapter's items, currentDate and
     * context, so getAdapterPosition values index straight into items.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private ImageView leftImage;
        private ImageView rightImage;
        private TextView titleText;
        private TextView countText;
        private View barView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            leftImage = (ImageView) itemView.findViewById(R.id.imageLeftInItemViewHolderLinearFavorite);
            rightImage = (ImageView) itemView.findViewById(R.id.imageRightInItemViewHolderLinearFavorite);
            titleText = (TextView) itemView.findViewById(R.id.textTitleInItemViewHolderLinearFavorite);
            countText = (TextView) itemView.findViewById(R.id.textCountsInItemViewHolderLinearFavorite);
            barView = itemView.findViewById(R.id.viewBarTwoInItemViewHolderLinearFavorite);

            // All four views share this listener, and onClick tells them apart by id. barView is
            // not registered for clicks.
            rightImage.setOnClickListener(this);
            leftImage.setOnClickListener(this);
            titleText.setOnClickListener(this);
            countText.setOnClickListener(this);
        }

        /**
         * Shared confirmation for openPlayDialog (addToMyCard true, editMode false) and
         * handleUnownedClick (addToMyCard false, playNow false). A message containing "%@" gets
         * count substituted in and the P5 button labels; any other message uses the P7 labels. The
         * positive button records the card for continuation in both cases. The negative button
         * plays or opens the editor only when the matching flag is set, so for an expired card it
         * does nothing.
         */
        private void showConfirmDialog(String message, final String count, final int position, final boolean playNow, final boolean editMode, final boolean addToMyCard){

            String positiveBtn = "";
            String negativeBtn = "";
            // "%@" in the message stands for the number of days left
            if(message.contains("%@")){
                StringBuilder messageBuilder = new StringBuilder(message);
                // Replaces two characters starting at the first '%'. For example, "ends in %@
                // days" with count "5" becomes "ends in 5 days". The message must have no '%'
                // before the "%@".
                int index = messageBuilder.indexOf("%");
                messageBuilder.replace(index, index + 2, count);
                message = messageBuilder.toString();
                positiveBtn = ((MainActivity)context).getText("P5_b1");
                negativeBtn = ((MainActivity)context).getText("P5_b2");
            }else{
                positiveBtn = ((MainActivity)context).getText("P7_b1");
                negativeBtn = ((MainActivity)context).getText("P7_b2");
            }

            DialogHelper.showTextMessageWithTwoButtons(
                    context,
                    message,
                    positiveBtn,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Playback is stopped first only when something is playing and either
                            // the current tube list is titled X_XT_1 or the study mode is G1.
                            if(addToMyCard){
                                if(((MainActivity) context).getContainer().getTubeListParameter() != null) {
                                    if(((MainActivity) context).getContainer().getTubeListParameter().getTitle().equals("X_XT_1") || ((MainActivity) context).getContainer().getStudyMode().equals("G1")) {
                                        if(((MainActivity) context).getPlayerService().isPlayingNow()) {
                                            ((MainActivity) context).getPlayerService().stopPlayback();
                                        }
                                    }
                                }
                                // The card name fills all four title slots. The remaining values
                                // are an empty string, "0", the use count and the renew value.
                                CardInfo entry = new CardInfo(items.get(position).getCid(),
                                        items.get(position).getName(),
                                        items.get(position).getName(),
                                        items.get(position).getName(),
                                        items.get(position).getName(),
                                        "",
                                        "0",
                                        items.get(position).getUseCount(),
                                        items.get(position).getRenew());
                                ((MainActivity) context).getContainer().setPageConfig(new HomeEntry(entry, items, "X_XF_1", "", "mycard"));
                                ((MainActivity) context).getContainer().setBusy(true);
                            }else{
                                ((MainActivity) context).getContainer().setMenuItems(items, position);
                                ((MainActivity) context).getContainer().setBusy(false);
                            }
                            // continueId is the order id with as many trailing characters removed
                            // as userWsid has, e.g. "A100W7" with userWsid "W7" gives "A100". The
                            // order id must be at least as long as userWsid; otherwise delete gets
                            // a negative start and throws.
                            StringBuilder stringBuilder = new StringBuilder(items.get(position).getOrderId());
                            int end = stringBuilder.length();
                            stringBuilder.delete(end - PrefsHelper.getString2(context,"userWsid").length() , end);
                            ((MainActivity) context).getContainer().setOrderAgain(true);
                            PrefsHelper.putBoolean2(context, "continue", true);
                            PrefsHelper.putString2(context, "continueId", stringBuilder.toString());
                            ((MainActivity) context).saveLogin(stringBuilder.toString());
                        }
                    },
                    negativeBtn,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Unlike the positive button, this stop check looks only at the X_XT_1
                            // title and ignores study mode G1. setFirstLaunch(true) is applied
                            // before the player page is shown.
                            if(playNow) {
                                if(((MainActivity) context).getContainer().getTubeListParameter() != null) {
                                    if(((MainActivity) context).getContainer().getTubeListParameter().getTitle().equals("X_XT_1")){
                                        if(((MainActivity) context).getPlayerService().isPlayingNow()) {
                                            ((MainActivity) context).getPlayerService().stopPlayback();
                                        }
                                    }
                                }
                                ((MainActivity) context).getPlayerService().setFirstLaunch(true);
                                CardInfo entry = new CardInfo(items.get(position).getCid(),
                                        items.get(position).getName(),
                                        items.get(position).getName(),
                                        items.get(position).getName(),
                                        items.get(position).getName(),
                                        "",
                                        "0",
                                        items.get(position).getUseCount(),
                                        items.get(position).getRenew());
                                ((MainActivity) context).getContainer().setPageConfig(new HomeEntry(entry, items, "X_XF_1", "", "mycard"));
                                ((MainActivity) context).getContainer().showPage("player");
                            }
                            // Reached only from handleUnownedClick, where playNow is false, so at
                            // most one of these two branches runs.
                            if(editMode){
                                ((MainActivity) context).getContainer().setMenuItems(items, position);
                                ((MainActivity) context).getContainer().showPage("menuEdit");
                            }
                        }
                    });
            DialogHelper.show();
        }

        /**
         * Opens a card that is in use. currentDate is compared for exact equality with the end
         * date shifted by -7 through -1, then with the end date itself, and the first match picks
         * the message. Example: an end date on the 20th and a currentDate of the 15th match the -5
         * step, giving P5_a with "5". A date after the end date gives P6_a and disables playing.
         * Any date matching none of the steps plays at once, with no dialog.
         */
        private void openPlayDialog(final int position){
            String string = "";
            String string2 = "";
            // playNow stays true except for an expired card. Single game mode is cleared before
            // the date checks, whichever button the user later picks.
            Boolean playNow = true;
            ((MainActivity) context).getContainer().setSingleGameMode(false);

            // warn during the last seven days before the card's end date
            if (currentDate.compareTo(((MainActivity) context).computeDate(true, true, ((MainActivity) context).getDate(true,items.get(position).getEndDate()), -7)) == 0) {
                string = ((MainActivity) context).getText("P5_a");
                string2 = "7";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(true, true, ((MainActivity) context).getDate(true,items.get(position).getEndDate()), -6)) == 0) {
                string = ((MainActivity) context).getText("P5_a");
                string2 = "6";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(true, true, ((MainActivity) context).getDate(true,items.get(position).getEndDate()), -5)) == 0) {
                string = ((MainActivity) context).getText("P5_a");
                string2 = "5";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(true, true, ((MainActivity) context).getDate(true,items.get(position).getEndDate()), -4)) == 0) {
                string = ((MainActivity) context).getText("P5_a");
                string2 = "4";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(true, true, ((MainActivity) context).getDate(true,items.get(position).getEndDate()), -3)) == 0) {
                string = ((MainActivity) context).getText("P5_a");
                string2 = "3";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(true, true, ((MainActivity) context).getDate(true,items.get(position).getEndDate()), -2)) == 0) {
                string = ((MainActivity) context).getText("P5_a");
                string2 = "2";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(true, true, ((MainActivity) context).getDate(true,items.get(position).getEndDate()), -1)) == 0) {
                string = ((MainActivity) context).getText("P5_a");
                string2 = "1";
            } else if (currentDate.compareTo(((MainActivity) context).getDate(true,items.get(position).getEndDate())) == 0) {
                // On the end date itself, P7_a is used with an empty count, so the dialog shows
                // the P7 button labels.
                string = ((MainActivity) context).getText("P7_a");
                string2 = "";
            } else if (currentDate.compareTo(((MainActivity) context).getDate(true,items.get(position).getEndDate())) > 0) {
                // For an expired card the negative button does nothing, but the positive button
                // still sets the page config, marks the container busy and stores the
                // continuation.
                string = ((MainActivity) context).getText("P6_a");
                string2 = "";
                playNow = false;
            }else{
                if(((MainActivity) context).getContainer().getTubeListParameter() != null) {
                    if(((MainActivity) context).getContainer().getTubeListParameter().getTitle().equals("X_XT_1")){
                        if(((MainActivity) context).getPlayerService().isPlayingNow()) {
                            ((MainActivity) context).getPlayerService().stopPlayback();
                        }
                    }
                }
                ((MainActivity) context).getPlayerService().setFirstLaunch(true);
                // Builds the same entry as the dialog path, so playing straight away and playing
                // after confirmation start the card the same way.
                CardInfo entry = new CardInfo(items.get(position).getCid(),
                        items.get(position).getName(),
                        items.get(position).getName(),
                        items.get(position).getName(),
                        items.get(position).getName(),
                        "",
                        "0",
                        items.get(position).getUseCount(),
                        items.get(position).getRenew());
                ((MainActivity) context).getContainer().setPageConfig(new HomeEntry(entry, items, "X_XF_1", "", "mycard"));
                ((MainActivity) context).getContainer().showPage("player");
                return;
            }
            // editMode false and addToMyCard true select the player branches of the dialog.
            showConfirmDialog(string, string2, position, playNow,false, true);
        }
        /**
         * Empties a card that has not expired, using a one-element cjson array holding the name,
         * the cid and an empty webid. The local reset below runs right away, before the server
         * answers and even if building the JSON failed. The row therefore shows 0 used and a
         * not-in-use state at once. The toast appears on any response, whatever its body.
         */
        private void sendChannelToCard(final int position){
            if (currentDate.compareTo(((MainActivity) context).getDate(true, items.get(position).getEndDate())) <= 0) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("cardname", items.get(position).getName());
                    jsonObject.put("cid", items.get(position).getCid());
                    jsonObject.put("webid", "");
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(jsonObject);

                    Map map = new HashMap<>(ApiClient.buildParams(false, context));
                    map.put("cjson", jsonArray.toString());
                    ApiClient.getInstance().getService().request("SendChannelToCard_v2.php", map).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            Toast toast = Toast.makeText(context,((MainActivity) context).getText("D5_c2") , Toast.LENGTH_SHORT);
                            toast.show();
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                items.get(position).setUseCount("0");
                items.get(position).getWebItems().clear();
                items.get(position).setIsUse("0");
                notifyDataSetChanged();
            }
        }

        /**
         * Opens the editor for the card unless it has expired. An expired card's tap is ignored,
         * with no message.
         */
        private void openEditMenu(int position){
            if (currentDate.compareTo(((MainActivity) context).getDate(true, items.get(position).getEndDate())) <= 0) {
                ((MainActivity) context).getContainer().setMenuItems(items, position);
                ((MainActivity) context).getContainer().showPage("menuEdit");
            }
        }

        /**
         * Counterpart of openPlayDialog for a card that is not in use, with the same date steps. A
         * date matching none of the steps opens the editor directly, and the dialog's negative
         * button opens the editor instead of playing. An expired card clears editMode, so neither
         * button leads to the editor page.
         */
        private void handleUnownedClick(int position){
            String string = "";
            String string2 = "";
            Boolean editMode = true;
            if (currentDate.compareTo(((MainActivity) context).computeDate(true, true, ((MainActivity) context).getDate(true,items.get(position).getEndDate()), -7)) == 0) {
                string = ((MainActivity) context).getText("P5_a");
                string2 = "7";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(true, true, ((MainActivity) context).getDate(true,items.get(position).getEndDate()), -6)) == 0) {
                string = ((MainActivity) context).getText("P5_a");
                string2 = "6";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(true, true, ((MainActivity) context).getDate(true,items.get(position).getEndDate()), -5)) == 0) {
                string = ((MainActivity) context).getText("P5_a");
                string2 = "5";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(true, true, ((MainActivity) context).getDate(true,items.get(position).getEndDate()), -4)) == 0) {
                string = ((MainActivity) context).getText("P5_a");
                string2 = "4";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(true, true, ((MainActivity) context).getDate(true,items.get(position).getEndDate()), -3)) == 0) {
                string = ((MainActivity) context).getText("P5_a");
                string2 = "3";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(true, true, ((MainActivity) context).getDate(true,items.get(position).getEndDate()), -2)) == 0) {
                string = ((MainActivity) context).getText("P5_a");
                string2 = "2";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(true, true, ((MainActivity) context).getDate(true,items.get(position).getEndDate()), -1)) == 0) {
                string = ((MainActivity) context).getText("P5_a");
                string2 = "1";
            } else if (currentDate.compareTo(((MainActivity) context).getDate(true,items.get(position).getEndDate())) == 0) {
                string = ((MainActivity) context).getText("P7_a");
                string2 = "";
            } else if (currentDate.compareTo(((MainActivity) context).getDate(true,items.get(position).getEndDate())) > 0) {
                string = ((MainActivity) context).getText("P6_a");
                string2 = "";
                editMode = false;
            }else{
                ((MainActivity) context).getContainer().setMenuItems(items, position);
                ((MainActivity) context).getContainer().showPage("menuEdit");
                return;
            }
            showConfirmDialog(string, string2, position, false, editMode, false);
        }

        /**
         * The listener opens the page at the purchase index the container finds. Both the
         * signed-in and the placeholder trailing rows use this.
         */
        private void onMyCardSelected() {
            listener.openPage(((MainActivity) context).getContainer().findPurchasePageIndex(context));
        }

        /**
         * Clicks count only with a network. Without one, a one-button notice is shown
         * instead.
         */
        @Override
        public void onClick(View v) {
            if (((MainActivity)context).isNetworkAvailable()) {
                // NO_POSITION is returned while the row is being removed or laid
                // out. Such clicks are dropped.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // With a user, the left image edits and the right image empties the card. The
                    // count and title both choose between the play path and the edit path based on
                    // isUse.
                    if(!PrefsHelper.getString2(context.getApplicationContext(),"userMaid").isEmpty()) {
                        switch (v.getId()) {
                            case R.id.imageLeftInItemViewHolderLinearFavorite:
                                openEditMenu(getAdapterPosition());
                                return;

                            case R.id.imageRightInItemViewHolderLinearFavorite: // add to card
                                sendChannelToCard(getAdapterPosition());
                                return;

                            case R.id.textCountsInItemViewHolderLinearFavorite:
                                // Count text: a card whose isUse is not "0" opens the play dialog,
                                // while one with "0" goes straight to the editor without the date
                                // steps. The trailing row opens the purchase page.
                                if (getAdapterPosition() != items.size()) {
                                    if(!items.get(getAdapterPosition()).getIsUse().equals("0")) {
                                        openPlayDialog(getAdapterPosition());
                                    }else {
                                        openEditMenu(getAdapterPosition());
                                    }
                                } else {
                                    onMyCardSelected();
                                }
                                return;

                            case R.id.textTitleInItemViewHolderLinearFavorite:
                                if (getAdapterPosition() != items.size()) {
                                    // Title text: a card with isUse "0" goes through
                                    // handleUnownedClick's date checks, and any other value goes
                                    // through openPlayDialog.
                                    if(items.get(getAdapterPosition()).getIsUse().equals("0")) {
                                        handleUnownedClick(getAdapterPosition());
                                    }else {
                                        openPlayDialog(getAdapterPosition());
                                    }
                                } else {
                                    onMyCardSelected();
                                }
                                return;
                        }
                    }else{
                        // Without a user the placeholder rows lead to account settings. Only
                        // position 3, the trailing row, opens the purchase page.
                        if(getAdapterPosition() != 3) {
                            ((MainActivity) context).showAccountSettings();
                            return;
                        }
                        onMyCardSelected();
                    }
                }
            } else {
                // The notice's button listener is empty, so the tap leads to no action beyond the
                // notice itself.
                DialogHelper.showTextMessage(
                        context,
                        ((MainActivity) context).getText("X7_a"),
                        ((MainActivity) context).getText("X1_b"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                DialogHelper.show();
            }
        }
    }
}
