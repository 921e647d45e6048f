/*
 * Shows a grid of favorite cards loaded from the server, followed by one extra cell that leads to
 * a purchase page. The constructor starts an asynchronous request, and its response passes through
 * parseCards into the shared items list before the grid is refreshed. When the stored "userMaid"
 * preference is empty, the grid instead shows four fixed cells: three default placeholders and a
 * buy cell at index 3. Tapping a placeholder opens account settings. Otherwise each cell binds one
 * card's name, counts, images and expiry bar, and the holder's onClick sends taps to play, edit,
 * send or menu actions. Those actions compare the card's end date with currentDate, may show a
 * two-button dialog, and then drive MainActivity's container.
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
import com.milatra.www.animemusic.home.HomeEntry;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.menu.CardInfo;
import com.milatra.www.animemusic.menu.FavoriteCard;
import com.milatra.www.animemusic.menu.WebItem;
import com.milatra.www.animemusic.menu.callback.SwitchCallback;
import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.helper.DialogHelper;
import com.milatra.www.animemusic.helper.PrefsHelper;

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
 * Every method casts context to MainActivity, so the adapter must be built with a MainActivity;
 * any other Context fails with a ClassCastException on first use.
 */
public class FavoriteGridAdapter extends RecyclerView.Adapter {
    private Context context;
    private SwitchCallback listener;
    /**
     * Only parseCards fills this list, and it appends without clearing. sendToCard changes entries
     * in place, and the same list reference is passed to the container through setMenuItems and
     * HomeEntry.
     */
    private ArrayList<FavoriteCard> items = new ArrayList<>();
    private RequestOptions requestOptions;
    /**
     * Read once in the constructor and never updated, so every expiry check for the adapter's
     * lifetime compares against the same date.
     */
    private Date currentDate;

    public FavoriteGridAdapter(Context context, SwitchCallback listener) {
        this.context = context;
        this.listener = listener;
        // Skipping the memory cache makes every bind load the image again through Glide's other
        // caches. The placeholder shows until a load finishes, and centerCrop fills each image
        // view.
        requestOptions = new RequestOptions().skipMemoryCache(true)
                .centerCrop()
                .placeholder(R.drawable.btn_nopicture_v1_2);
        // Uses the same MainActivity getDate conversion that the expiry checks later apply to each
        // card's end date, so both sides of each compareTo come from one method.
        currentDate = ((MainActivity) context).getDate(true, ((MainActivity) context).getLoginValue(true));
        // The request runs asynchronously. Until it answers, the grid shows only the buy cell, or
        // the four fixed cells when userMaid is empty.
        requestCardList();
    }

    /**
     * Expects a JSON object whose "cdata" holds the card array. Every card needs the nine keys
     * read below, and each web item in its "data" needs the seven keys read below. If any required
     * key is missing, a JSONException stops parsing: cards added before it stay in items, but
     * notifyDataSetChanged is skipped.
     */
    private void parseCards(String data) {
        try {
            JSONObject json = new JSONObject(data);

            if (json.has("cdata")) {
                // Reading the value with getString and parsing it again accepts either a JSON
                // array or a string that contains one, because getString returns an array's JSON
                // text.
                JSONArray array = new JSONArray(json.getString("cdata"));
                int length = array.length();

                for (int i = 0; i < length; i++) {
                    // A new list is made for each card, so web items never carry over from one
                    // card to the next.
                    ArrayList<WebItem> webInfos = new ArrayList<>();

                    if (array.getJSONObject(i).has("data")) {
                        JSONArray webArray = new JSONArray(array.getJSONObject(i).getString("data"));
                        int size = webArray.length();

                        for (int j = 0; j < size; j++) {
                            webInfos.add(new WebItem(webArray.getJSONObject(j).getString("webid"),
                                    webArray.getJSONObject(j).getString("wtitle"),
                                    webArray.getJSONObject(j).getString("wtitle_tw"),
                                    webArray.getJSONObject(j).getString("wtitle_ch"),
                                    webArray.getJSONObject(j).getString("wtitle_jp"),
                                    webArray.getJSONObject(j).getString("path_img"),
                                    webArray.getJSONObject(j).getString("total")));
                        }
                    }

                    // A card whose "data" is missing or empty uses the constructor without a web
                    // item list; any other card receives the list parsed above.
                    if (webInfos.size() == 0) {
                        items.add(new FavoriteCard(array.getJSONObject(i).getString("cid"),
                                array.getJSONObject(i).getString("cname"),
                                array.getJSONObject(i).getString("cgrid"),
                                array.getJSONObject(i).getString("oid"),
                                array.getJSONObject(i).getString("ctype"),
                                array.getJSONObject(i).getString("edate"),
                                array.getJSONObject(i).getString("total"),
                                array.getJSONObject(i).getString("is_use"),
                                array.getJSONObject(i).getString("renew")));
                    } else {
                        items.add(new FavoriteCard(array.getJSONObject(i).getString("cid"),
                                array.getJSONObject(i).getString("cname"),
                                array.getJSONObject(i).getString("cgrid"),
                                array.getJSONObject(i).getString("oid"),
                                array.getJSONObject(i).getString("ctype"),
                                array.getJSONObject(i).getString("edate"),
                                array.getJSONObject(i).getString("total"),
                                array.getJSONObject(i).getString("is_use"),
                                array.getJSONObject(i).getString("renew"),
                                webInfos));
                    }
                }
            }

            // Runs after a successful parse even when "cdata" is absent, which rebinds the grid
            // with whatever items now holds.
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestCardList() {
        // The common parameters come from ApiClient and are copied into a new HashMap before
        // menuid is added. The same copy-then-put pattern is used again in sendToCard.
        Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));

        params.put("menuid", "X_XF_1");

        ApiClient.getInstance().getService()
                .request("GetLargeAppWebidList_v1.php", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The body is passed on whatever the HTTP status; parseCards then handles the
                // content or fails inside its JSONException catch.
                parseCards(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // With no userMaid there are always four cells. Otherwise there is one cell per card plus
        // a trailing buy cell; for example, 5 cards give 6 cells, and the buy cell is at position
        // 5.
        if (PrefsHelper.getString2(context.getApplicationContext(), "userMaid").isEmpty()) {
            return 4;
        } else {
            return items.size() + 1;
        }
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard((FavoriteViewHolder) holder, position);
    }

    /**
     * Has three outcomes: a guest placeholder, a card cell, or the buy cell. Holders are recycled,
     * so each outcome sets the visibility of every view it depends on instead of relying on the
     * holder's previous state.
     */
    public void bindCard(FavoriteViewHolder holder, int position) {
        if (PrefsHelper.getString2(context, "userMaid").isEmpty()) {
            // The last of the four guest cells. It skips the placeholder block and reaches the
            // buy-cell setup at the end of the method.
            final int ITEM_TO_BUY = 3;

            if (position != ITEM_TO_BUY) {
                holder.imageToBuy.setVisibility(View.GONE);
                holder.textTitle.setVisibility(View.VISIBLE);
                holder.textCounts.setVisibility(View.VISIBLE);
                holder.imageRight.setVisibility(View.VISIBLE);
                holder.imageLeft.setVisibility(View.VISIBLE);
                // Guest placeholders show fixed title and count strings with the empty-picture
                // image and never read items, so they work before the request answers.
                holder.textTitle.setText(R.string.menu_default_channel_title);
                holder.textCounts.setText(R.string.menu_default_channel_count);
                holder.imageRight.setVisibility(View.GONE);
                holder.imageEmptyPicture.setVisibility(View.VISIBLE);

                return;
            }
        } else {
            // Valid positions run from 0 to items.size(), and only the last one, equal to
            // items.size(), is the buy cell.
            if (items.size() != position) {
                holder.imageToBuy.setVisibility(View.GONE);
                holder.textTitle.setVisibility(View.VISIBLE);
                holder.textCounts.setVisibility(View.VISIBLE);
                holder.imageRight.setVisibility(View.VISIBLE);
                holder.imageLeft.setVisibility(View.VISIBLE);
                holder.textTitle.setText(items.get(position).getName());
                // Shown as used count slash capacity. For example, used count "3" and capacity "4"
                // display "3/4".
                String picCountsByWebItems = items.get(position).getUseCount() + "/" + items.get(position).getCapacity();
                holder.textCounts.setText(picCountsByWebItems);

                // The type code selects the layout: "0" shows the empty picture, "1" shows one
                // large image, and any other value shows four small image slots.
                switch (items.get(position).getType()) {
                    case "0":
                        holder.imageRight.setVisibility(View.GONE);
                        holder.imageEmptyPicture.setVisibility(View.VISIBLE);
                        break;
                    case "1":
                        holder.imageRight.setVisibility(View.VISIBLE);
                        holder.imageEmptyPicture.setVisibility(View.GONE);
                        holder.imageSmallOne.setVisibility(View.INVISIBLE);
                        holder.imageSmallTwo.setVisibility(View.INVISIBLE);
                        holder.imageSmallThree.setVisibility(View.INVISIBLE);
                        holder.imageSmallFour.setVisibility(View.INVISIBLE);
                        holder.imagePicture.setVisibility(View.VISIBLE);

                        // The single large image always comes from web item 0, so a card of type
                        // "1" must have at least one web item.
                        Glide.with(context).load(Uri.parse(
                                items.get(position).getWebItems().get(0).getImagePath()))
                                .apply(requestOptions)
                                .into(holder.imagePicture);

                        break;
                    default:
                        holder.imageRight.setVisibility(View.GONE);
                        holder.imageEmptyPicture.setVisibility(View.GONE);
                        holder.imagePicture.setVisibility(View.INVISIBLE);
                        holder.imageSmallOne.setVisibility(View.VISIBLE);
                        holder.imageSmallTwo.setVisibility(View.VISIBLE);
                        holder.imageSmallThree.setVisibility(View.VISIBLE);
                        holder.imageSmallFour.setVisibility(View.VISIBLE);

                        // A count of 2 fills slots one and two, and 3 fills slots one to three; the
                        // slots left are cleared. Any other count fills all four, from web item
                        // indexes 0 to 3.
                        switch (items.get(position).getWebItems().size()) {
                            case 2:
                                Glide.with(context).load(Uri.parse(
                                        items.get(position).getWebItems().get(0).getImagePath()))
                                        .apply(requestOptions)
                                        .into(holder.imageSmallOne);

                                Glide.with(context).load(Uri.parse(
                                        items.get(position).getWebItems().get(1).getImagePath()))
                                        .apply(requestOptions)
                                        .into(holder.imageSmallTwo);
                                // Clearing cancels any pending load and empties the slot, so a
                                // recycled holder does not keep showing an image from the card it
                                // held before.
                                Glide.with(context).clear(holder.imageSmallThree);
                                Glide.with(context).clear(holder.imageSmallFour);

                                break;
                            case 3:
                                Glide.with(context).load(Uri.parse(
                                        items.get(position).getWebItems().get(0).getImagePath()))
                                        .apply(requestOptions)
                                        .into(holder.imageSmallOne);

                                Glide.with(context).load(Uri.parse(
                                        items.get(position).getWebItems().get(1).getImagePath()))
                                        .apply(requestOptions)
                                        .into(holder.imageSmallTwo);

                                Glide.with(context).load(Uri.parse(
                                        items.get(position).getWebItems().get(2).getImagePath()))
                                        .apply(requestOptions)
                                        .into(holder.imageSmallThree);
                                Glide.with(context).clear(holder.imageSmallFour);

                                break;
                            default:
                                // Reads web items 0 to 3. A card with 6 web items therefore shows
                                // only the first four, and any count that reaches this branch must
                                // be at least four.
                                Glide.with(context).load(Uri.parse(
                                        items.get(position).getWebItems().get(0).getImagePath()))
                                        .apply(requestOptions)
                                        .into(holder.imageSmallOne);

                                Glide.with(context).load(Uri.parse(
                                        items.get(position).getWebItems().get(1).getImagePath()))
                                        .apply(requestOptions)
                                        .into(holder.imageSmallTwo);

                                Glide.with(context).load(Uri.parse(
                                        items.get(position).getWebItems().get(2).getImagePath()))
                                        .apply(requestOptions)
                                        .into(holder.imageSmallThree);

                                Glide.with(context).load(Uri.parse(
                                        items.get(position).getWebItems().get(3).getImagePath()))
                                        .apply(requestOptions)
                                        .into(holder.imageSmallFour);

                                break;
                        }

                }

                // Expired cards show the bar
                if (currentDate.compareTo(((MainActivity) context).
                        getDate(true, items.get(position).getEndDate())) > 0) {

                    // compareTo is positive only when currentDate is after the end date; on the
                    // end date itself the result is 0 and the bar stays hidden.
                    holder.viewBar.setVisibility(View.VISIBLE);
                } else {
                    // Must be hidden explicitly, or a recycled holder would keep the bar from an
                    // expired card it showed earlier.
                    holder.viewBar.setVisibility(View.GONE);
                }

                return;
            } else {
                // The buy cell hides the title, counts and side icons so only imageToBuy shows and
                // can be tapped.
                holder.imageToBuy.setVisibility(View.VISIBLE);
                holder.textTitle.setVisibility(View.INVISIBLE);
                holder.textCounts.setVisibility(View.INVISIBLE);
                holder.imageRight.setVisibility(View.GONE);
                holder.imageLeft.setVisibility(View.GONE);
                holder.viewBar.setVisibility(View.GONE);

                return;
            }
        }

        // Reached only in guest mode at position 3. It applies the same buy-cell setup as the
        // signed-in branch above.
        holder.imageToBuy.setVisibility(View.VISIBLE);
        holder.textTitle.setVisibility(View.INVISIBLE);
        holder.textCounts.setVisibility(View.INVISIBLE);
        holder.imageRight.setVisibility(View.GONE);
        holder.imageLeft.setVisibility(View.GONE);
        holder.viewBar.setVisibility(View.GONE);
    }

    public FavoriteViewHolder createHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every cell, whether buy, placeholder or card, uses this one
        // layout and bindCard toggles its views. attachToRoot is false because RecyclerView
        // attaches the view itself.
        return new FavoriteViewHolder(LayoutInflater
                .from(context)
                .inflate(R.layout.item_view_holder_grid_favorite, parent, false)
        );
    }

    /**
     * As an inner class, the holder reads and changes the adapter's items, currentDate and context
     * directly, so its actions affect the grid and the container at once.
     */
    class FavoriteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageBasePicture, imageLeft, imageEmptyPicture, imageRight, imagePicture,
                imageSmallOne, imageSmallTwo, imageSmallThree, imageSmallFour, imageToBuy;
        private TextView textCounts, textTitle;
        private View viewBar;

        FavoriteViewHolder(View itemView) {
            super(itemView);
            imageBasePicture = itemView.findViewById(R.id.imageBasePictureInItemViewHolderGridFavorite);
            imageLeft = itemView.findViewById(R.id.imageLeftInItemViewHolderGridFavorite);
            imageEmptyPicture = itemView.findViewById(R.id.imageEmptyPictureInItemViewHolderGridFavorite);
            imageRight = itemView.findViewById(R.id.imageRightInItemViewHolderGridFavorite);
            imagePicture = itemView.findViewById(R.id.imagePictureInItemViewHolderGridFavorite);
            imageSmallOne = itemView.findViewById(R.id.imageSmallOneInItemViewHolderGridFavorite);
            imageSmallTwo = itemView.findViewById(R.id.imageSmallTwoInItemViewHolderGridFavorite);
            imageSmallThree = itemView.findViewById(R.id.imageSmallThreeInItemViewHolderGridFavorite);
            imageSmallFour = itemView.findViewById(R.id.imageSmallFourInItemViewHolderGridFavorite);
            imageToBuy = itemView.findViewById(R.id.imageToBuyInItemViewHolderGridFavorite);
            textCounts = itemView.findViewById(R.id.textCountsInItemViewHolderGridFavorite);
            textTitle = itemView.findViewById(R.id.textTitleInItemViewHolderGridFavorite);
            viewBar = itemView.findViewById(R.id.viewBarInItemViewHolderGridFavorite);

            // Only these five views send taps to onClick. The small images, the large picture and
            // the text views have no listener here, and onClick's switch maps each of the five ids
            // to one action.
            imageBasePicture.setOnClickListener(this);
            imageLeft.setOnClickListener(this);
            imageRight.setOnClickListener(this);
            imageEmptyPicture.setOnClickListener(this);
            imageToBuy.setOnClickListener(this);
        }

        /**
         * i is the text placed into a "%@" placeholder. The three flags choose what the buttons
         * do: continueRequested drives the positive button, and playRequested or editRequested
         * drives the negative one. playCard passes continueRequested true, and openCardMenu passes
         * false.
         */
        private void showCardDialog(String message,
                                    String i,
                                    final int position,
                                    final boolean playRequested,
                                    final boolean editRequested,
                                    final boolean continueRequested) {
            String pos, neg;

            if (message.contains("%@")) {
                // Fill the %@ placeholder with the given value
                StringBuilder sb = new StringBuilder(message);
                // Replaces the two characters starting at the first '%' with i; for example, "ab
                // %@ cd" with i = "3" becomes "ab 3 cd".
                int pzPosition = sb.indexOf("%");
                sb.replace(pzPosition, pzPosition + 2, i);
                message = sb.toString();
                // Messages with a placeholder get the P5 button labels and all others get the P7
                // labels; every label is looked up by key through MainActivity.getText.
                pos = ((MainActivity) context).getText("P5_b1");
                neg = ((MainActivity) context).getText("P5_b2");
            } else {
                pos = ((MainActivity) context).getText("P7_b1");
                neg = ((MainActivity) context).getText("P7_b2");
            }

            DialogHelper.showTextMessageWithTwoButtons(
                    context, message, pos, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Positive button, reached only from playCard. It sets the page
                            // configuration for this card and marks the container busy. From
                            // openCardMenu the positive button instead hands the container the
                            // items and position and clears busy.
                            if (continueRequested) {
                                // Playback is stopped only when a tube list is set, its title is
                                // "X_XT_1", and the player reports it is playing.
                                if (((MainActivity) context).getContainer().getTubeListParameter() != null) {
                                    if (((MainActivity) context).getContainer().getTubeListParameter().getTitle().equals("X_XT_1")) {
                                        if (((MainActivity) context).getPlayerService().isPlayingNow()) {
                                            ((MainActivity) context).getPlayerService().stopPlayback();
                                        }
                                    }
                                }

                                // The card name fills all four name slots, with "" and "0" as
                                // fixed values and the use count and renew value taken from the
                                // card. playCard builds the same CardInfo and HomeEntry for its
                                // direct-play path.
                                CardInfo cardInfo = new CardInfo(items.get(position).getCid(), items.get(position).getName(),
                                        items.get(position).getName(), items.get(position).getName(), items.get(position).getName(), "", "0",
                                        items.get(position).getUseCount(), items.get(position).getRenew());
                                ((MainActivity) context).getContainer().setPageConfig(new HomeEntry(cardInfo,
                                        items, "X_XF_1", "", "mycard"));
                                ((MainActivity) context).getContainer().setBusy(true);
                            } else {
                                ((MainActivity) context).getContainer().setMenuItems(items, position);
                                ((MainActivity) context).getContainer().setBusy(false);
                            }

                            // Strip the user's wsid suffix from the order id
                            String orderId = items.get(position).getOrderId();
                            // Removes as many trailing characters as the stored userWsid has; for
                            // example, order id "A1234XY" with wsid "XY" gives "A1234". The order
                            // id must be at least as long as the wsid.
                            StringBuilder builder = new StringBuilder(orderId);
                            int length = builder.length();
                            builder.delete(length - PrefsHelper.getString2(context, "userWsid")
                                    .length(), length);

                            ((MainActivity) context).getContainer().setOrderAgain(true);
                            // The continue flag and the trimmed id are stored in preferences, and
                            // the same id is then passed to saveLogin, after setOrderAgain(true)
                            // on the container.
                            PrefsHelper.putBoolean2(context, "continue", true);
                            PrefsHelper.putString2(context, "continueId", builder.toString());
                            ((MainActivity) context).saveLogin(builder.toString());
                        }
                    }, neg,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Negative button. When the card has expired, both playRequested and
                            // editRequested are false, so this listener performs no action of its
                            // own.
                            if (playRequested) {
                                if (((MainActivity) context).getContainer().getTubeListParameter() != null) {
                                    if (((MainActivity) context).getContainer().getTubeListParameter().getTitle().equals("X_XT_1")) {
                                        if (((MainActivity) context).getPlayerService().isPlayingNow()) {
                                            ((MainActivity) context).getPlayerService().stopPlayback();
                                        }
                                    }
                                }

                                ((MainActivity) context).getPlayerService().setFirstLaunch(true);

                                CardInfo cardInfo = new CardInfo(items.get(position).getCid(), items.get(position).getName(),
                                        items.get(position).getName(), items.get(position).getName(), items.get(position).getName(), "", "0",
                                        items.get(position).getUseCount(), items.get(position).getRenew());
                                ((MainActivity) context).getContainer().setPageConfig(new HomeEntry(cardInfo,
                                        items, "X_XF_1", "", "mycard"));
                                ((MainActivity) context).getContainer().showPage("player");
                            }
                            // Only openCardMenu can set editRequested. It then opens the edit page
                            // for this card, as editCard does.
                            if (editRequested) {
                                ((MainActivity) context).getContainer().setMenuItems(items, position);
                                ((MainActivity) context).getContainer().showPage("menuEdit");
                            }
                        }
                    });
            DialogHelper.show();
        }

        /**
         * Compares currentDate for exact equality with the dates computeDate derives from the end
         * date using offsets -7 to -1. The first match shows message P5_a with that count; for
         * example, a match at offset -3 sets n to "3". Equality with the end date shows P7_a, a
         * later date shows P6_a with play disabled, and any other date plays at once with no
         * dialog.
         */
        private void playCard(final int position) {
            ((MainActivity) context).getContainer().setSingleGameMode(false);

            String msg;
            String n = "";
            // Becomes false only in the expired branch, which leaves the dialog's negative button
            // without an action.
            boolean play = true;

            if (currentDate.compareTo(((MainActivity) context).computeDate(
                    true,
                    true,
                    ((MainActivity) context).getDate(true, items.get(position).getEndDate()), -7)) == 0) {

                msg = ((MainActivity) context).getText("P5_a");
                n = "7";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(
                    true,
                    true,
                    ((MainActivity) context).getDate(true, items.get(position).getEndDate()), -6)) == 0) {

                msg = ((MainActivity) context).getText("P5_a");
                n = "6";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(
                    true,
                    true,
                    ((MainActivity) context).getDate(true, items.get(position).getEndDate()), -5)) == 0) {

                msg = ((MainActivity) context).getText("P5_a");
                n = "5";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(
                    true,
                    true,
                    ((MainActivity) context).getDate(true, items.get(position).getEndDate()), -4)) == 0) {

                msg = ((MainActivity) context).getText("P5_a");
                n = "4";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(
                    true,
                    true,
                    ((MainActivity) context).getDate(true, items.get(position).getEndDate()), -3)) == 0) {

                msg = ((MainActivity) context).getText("P5_a");
                n = "3";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(
                    true,
                    true,
                    ((MainActivity) context).getDate(true, items.get(position).getEndDate()), -2)) == 0) {

                msg = ((MainActivity) context).getText("P5_a");
                n = "2";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(
                    true,
                    true,
                    ((MainActivity) context).getDate(true, items.get(position).getEndDate()), -1)) == 0) {

                msg = ((MainActivity) context).getText("P5_a");
                n = "1";
            } else if (currentDate.compareTo(((MainActivity) context).
                    getDate(true, items.get(position).getEndDate())) == 0) {

                msg = ((MainActivity) context).getText("P7_a");
            } else if (currentDate.compareTo(((MainActivity) context).
                    getDate(true, items.get(position).getEndDate())) > 0) {

                msg = ((MainActivity) context).getText("P6_a");
                play = false;
            } else {
                // Unlike the dialog path, this direct path also stops playback when the study mode
                // is "G1", not only when the tube list title is "X_XT_1".
                if (((MainActivity) context).getContainer().getTubeListParameter() != null) {
                    if (((MainActivity) context).getContainer().getTubeListParameter().getTitle().equals("X_XT_1") ||
                            ((MainActivity) context).getContainer().getStudyMode().equals("G1")) {
                        if (((MainActivity) context).getPlayerService().isPlayingNow()) {
                            ((MainActivity) context).getPlayerService().stopPlayback();
                        }
                    }
                }

                ((MainActivity) context).getPlayerService().setFirstLaunch(true);

                CardInfo cardInfo = new CardInfo(items.get(position).getCid(), items.get(position).getName(),
                        items.get(position).getName(), items.get(position).getName(), items.get(position).getName(), "", "0",
                        items.get(position).getUseCount(), items.get(position).getRenew());
                ((MainActivity) context).getContainer().setPageConfig(new HomeEntry(cardInfo,
                        items, "X_XF_1", "", "mycard"));
                ((MainActivity) context).getContainer().showPage("player");

                return;
            }

            // The P7_a message contains no "%@" in this code path only if its text lacks one; n
            // stays "" in that case and in the expired case.
            showCardDialog(msg, n, position, play, false, true);
        }

        /**
         * Works only on or before the end date; for an expired card a tap does nothing. It sends a
         * one-entry array with the card name, cid and an empty webid. The local card is reset
         * before the response arrives.
         */
        private void sendToCard(final int position) {
            if (currentDate.compareTo(((MainActivity) context).
                    getDate(true, items.get(position).getEndDate())) <= 0) {

                JSONObject obj = new JSONObject();

                try {
                    obj.put("cardname", items.get(position).getName());
                    obj.put("cid", items.get(position).getCid());
                    obj.put("webid", "");

                    JSONArray sendArray = new JSONArray();
                    sendArray.put(obj);

                    Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));

                    params.put("cjson", sendArray.toString());

                    ApiClient.getInstance().getService()
                            .request("SendChannelToCard_v2.php", params).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // Any HTTP response, success or error, shows the D5_c2 toast; a
                            // network failure shows nothing.
                            Toast.makeText(context, ((MainActivity) context).getText("D5_c2"), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The reset happens regardless of the server's result, and even when building the
                // JSON failed and no request was sent.
                items.get(position).setUseCount("0");
                items.get(position).getWebItems().clear();
                items.get(position).setType("0");

                // On rebind the card takes the type "0" branch, with the empty picture and counts
                // shown as "0/" followed by the capacity.
                notifyDataSetChanged();
            }
        }

        private void editCard(final int position) {
            // Same expiry rule as sendToCard: on or before the end date it opens the edit page,
            // and after it a tap does nothing.
            if (currentDate.compareTo(((MainActivity) context).
                    getDate(true, items.get(position).getEndDate())) <= 0) {

                ((MainActivity) context).getContainer().setMenuItems(items, position);
                ((MainActivity) context).getContainer().showPage("menuEdit");
            }
        }

        /**
         * Uses the same date sequence as playCard. Dates with no warning open the edit page
         * directly, warning dates show a dialog whose negative button opens the edit page, and an
         * expired card gets P6_a with editing disabled.
         */
        private void openCardMenu(final int position) {
            String msg;
            String n = "";
            boolean edit = true;

            if (currentDate.compareTo(((MainActivity) context).computeDate(
                    true,
                    true,
                    ((MainActivity) context).getDate(true, items.get(position).getEndDate()), -7)) == 0) {

                msg = ((MainActivity) context).getText("P5_a");
                n = "7";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(
                    true,
                    true,
                    ((MainActivity) context).getDate(true, items.get(position).getEndDate()), -6)) == 0) {

                msg = ((MainActivity) context).getText("P5_a");
                n = "6";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(
                    true,
                    true,
                    ((MainActivity) context).getDate(true, items.get(position).getEndDate()), -5)) == 0) {

                msg = ((MainActivity) context).getText("P5_a");
                n = "5";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(
                    true,
                    true,
                    ((MainActivity) context).getDate(true, items.get(position).getEndDate()), -4)) == 0) {

                msg = ((MainActivity) context).getText("P5_a");
                n = "4";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(
                    true,
                    true,
                    ((MainActivity) context).getDate(true, items.get(position).getEndDate()), -3)) == 0) {

                msg = ((MainActivity) context).getText("P5_a");
                n = "3";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(
                    true,
                    true,
                    ((MainActivity) context).getDate(true, items.get(position).getEndDate()), -2)) == 0) {

                msg = ((MainActivity) context).getText("P5_a");
                n = "2";
            } else if (currentDate.compareTo(((MainActivity) context).computeDate(
                    true,
                    true,
                    ((MainActivity) context).getDate(true, items.get(position).getEndDate()), -1)) == 0) {

                msg = ((MainActivity) context).getText("P5_a");
                n = "1";
            } else if (currentDate.compareTo(((MainActivity) context).
                    getDate(true, items.get(position).getEndDate())) == 0) {

                msg = ((MainActivity) context).getText("P7_a");
            } else if (currentDate.compareTo(((MainActivity) context).
                    getDate(true, items.get(position).getEndDate())) > 0) {

                msg = ((MainActivity) context).getText("P6_a");
                edit = false;
            } else {
                ((MainActivity) context).getContainer().setMenuItems(items, position);
                ((MainActivity) context).getContainer().showPage("menuEdit");

                return;
            }

            // continueRequested is false here, so the positive button hands items to the container
            // and clears busy rather than setting up play.
            showCardDialog(msg, n, position, false, edit, false);
        }

        private void openBuyPage() {
            // The container finds the purchase page's index, and the SwitchCallback given to the
            // constructor opens it.
            listener.openPage(((MainActivity) context).getContainer().findPurchasePageIndex(context));
        }

        /**
         * With no network the X7_a message shows, whose button does nothing else.
         * NO_POSITION is skipped because a holder can receive a tap while it is not bound to a
         * position.
         */
        @Override
        public void onClick(View view) {
            if (((MainActivity) context).isNetworkAvailable()) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // In guest mode, positions 0 to 2 open account settings, and position 3 skips
                    // the switch and falls through to openBuyPage.
                    if (PrefsHelper.getString2(context.getApplicationContext(), "userMaid").isEmpty()) {
                        final int ITEM_TO_BUY = 3;

                        if (getAdapterPosition() != ITEM_TO_BUY) {
                            ((MainActivity) context).showAccountSettings();

                            return;
                        }
                    } else {
                        // Each card action returns after running. Only the imageToBuy id breaks
                        // out to openBuyPage, and bindCard makes that view visible only on the buy
                        // cell.
                        switch (view.getId()) {
                            case R.id.imageBasePictureInItemViewHolderGridFavorite:
                                playCard(getAdapterPosition());
                                return;
                            case R.id.imageLeftInItemViewHolderGridFavorite:
                                editCard(getAdapterPosition());
                                return;
                            case R.id.imageRightInItemViewHolderGridFavorite:
                                sendToCard(getAdapterPosition());
                                return;
                            case R.id.imageEmptyPictureInItemViewHolderGridFavorite:
                                openCardMenu(getAdapterPosition());
                                return;
                            case R.id.imageToBuyInItemViewHolderGridFavorite:
                                break;
                            default:
                                return;
                        }
                    }

                    openBuyPage();
                }
            } else {
                DialogHelper.showTextMessage(context, ((MainActivity) context).getText("X7_a"),
                        ((MainActivity) context).getText("X1_b"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                DialogHelper.show();
            }
        }
    }
}
