/*
 * Builds an editable list of web items for the card selected in MainActivity's container. It lets
 * the user check and uncheck items within that card's capacity and turns the checked ones into a
 * ";"-joined id string. loadCards runs once from the constructor: it fills cardItems and the
 * parallel checkedFlags, then sends "used/capacity" text through the StringCallback. Each toggle
 * rewrites the selected card's use count and sends the new text. Callers read the result with
 * buildSelectedIds, and only after that with findSelectedCardName, which depends on the count and
 * ids that method stores.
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
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.menu.FavoriteCard;
import com.milatra.www.animemusic.menu.WebItem;
import com.milatra.www.animemusic.menu.callback.StringCallback;
import com.milatra.www.animemusic.helper.DialogHelper;

import java.util.ArrayList;
import java.util.Date;

public class EditAdapter extends RecyclerView.Adapter<EditAdapter.EditViewHolder>{

    private Context context;
    private ArrayList<WebItem> cardItems = new ArrayList<>();
    /**
     * Parallel to cardItems by index, holding "1" for checked and "0" for unchecked rather than
     * booleans.
     */
    private ArrayList<String> checkedFlags = new ArrayList<>();
    private ArrayList<FavoriteCard> cards;
    private FavoriteCard selectedCard;
    private StringCallback callback;
    private StringBuilder selectedIds;
    private int selectedCount = 0;
    private String language, country;
    private RequestOptions imageOptions;

    public EditAdapter(Context context, StringCallback callback){
        this.context = context;
        this.callback = callback;
        language = ((MainActivity)context).getLanguage();
        country = ((MainActivity)context).getCountry();
        imageOptions = new RequestOptions().skipMemoryCache(true).centerCrop().placeholder(R.drawable.btn_nopicture_v1_2);
        // callback must already be assigned here, because loadCards calls it.
        loadCards();
    }

    private void loadCards(){
        // loading my favorite cards
        cards = ((MainActivity)context).getContainer().getArrayListMyFavoriteContent();

        // locates the selected card
        selectedCard = cards.get(((MainActivity)context).getContainer().getSelectedCard());

        // finds out the items in the selected card and register them to be the first card items in card story list
        int cardItemsLength = selectedCard.getWebItems().size();
        // cardItemIds collects every id already listed, so a later card whose first item is
        // already present is skipped and no id appears in two rows.
        ArrayList<String> cardItemIds = new ArrayList<>();
        // Every item of the selected card starts checked.
        for(int i = 0; i < cardItemsLength; i++){
            cardItems.add(selectedCard.getWebItems().get(i));
            checkedFlags.add("1");
            cardItemIds.add(selectedCard.getWebItems().get(i).getWebId());
        }
        // updates the selected card's learned count and total number onto its top title
        String cardNameAndNumber = selectedCard.getUseCount() + "/" + selectedCard.getCapacity();
        // For example, a use count of "6" and a capacity of "10" give "6/10".
        callback.onText(cardNameAndNumber);

        // finds out the selectable cards
        int cardsLength = cards.size();
        String accountCreated = ((MainActivity)context).getLoginValue(true);
        Date cDate = ((MainActivity)context).getDate(true, accountCreated);
        // Another card adds only its first web item, and only when all of these hold: its name
        // differs from the selected card's, its isUse is "1", that item's id is new, and the date
        // from getLoginValue(true) is on or before the card's end date. Such a card needs at least
        // one web item, since get(0) is read. Items added here start unchecked.
        for(int i = 0; i < cardsLength; i++){
            if(!cards.get(i).getName().equals(selectedCard.getName())) {
                if (cards.get(i).getIsUse().equals("1")) {
                    if (!cardItemIds.contains(cards.get(i).getWebItems().get(0).getWebId())) {
                        // card must be earned and card's items need to be different with selected card items
                        Date fDate = ((MainActivity) context).getDate(true, cards.get(i).getEndDate());
                        if (cDate.compareTo(fDate) <= 0) {
                            cardItems.add(cards.get(i).getWebItems().get(0));
                            this.checkedFlags.add("0");
                            cardItemIds.add(cards.get(i).getWebItems().get(0).getWebId());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(EditViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return cardItems.size();
    }

    @Override
    public EditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public EditViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new EditViewHolder(LayoutInflater.from(context).inflate(R.layout.item_view_holder_edit_in_menu, parent, false));
    }

    public void bindItem(EditViewHolder holder, int position){
        // Images skip Glide's memory cache and show a placeholder until they load.
        Glide.with(context).load(Uri.parse(cardItems.get(position).getImagePath())).apply(imageOptions).into(holder.imageView);
        // For "zh", the country picks the TW or CN title and falls back to getTitle for any other
        // country. "ja" and "jp" both give the Japanese title. The count text below is the same
        // for every language.
        switch (language) {
            case "zh":
                switch (country) {
                    case "TW":
                        //繁中
                        holder.titleView.setText(cardItems.get(position).getTitleTw());
                        break;
                    case "CN":
                        //簡中
                        holder.titleView.setText(cardItems.get(position).getTitleCn());
                        break;
                    default:
                        holder.titleView.setText(cardItems.get(position).getTitle());
                        break;
                }
                break;
            case "ja":
            case "jp":
                //日文
                holder.titleView.setText(cardItems.get(position).getTitleJa());
                break;
            default:
                //英文或什麼其它語言
                holder.titleView.setText(cardItems.get(position).getTitle());
                break;
        }
        holder.countView.setText(cardItems.get(position).getCounts());
        // The check image is restored from checkedFlags on every bind, so the state survives view
        // recycling.
        if(checkedFlags.get(position).equals("1")){
            holder.checkView.setImageResource(R.drawable.btn_select_on_v2_1);
        }else{
            holder.checkView.setImageResource(R.drawable.btn_select_off_v2_1);
        }
    }

    class EditViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageView, checkView;
        private TextView titleView, countView;

        public EditViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.imagePictureInItemViewHolderEdit);
            checkView = (ImageView) itemView.findViewById(R.id.imageRightInItemViewHolderEdit);
            titleView = (TextView)itemView.findViewById(R.id.textTitleInItemViewHolderEdit);
            countView = (TextView)itemView.findViewById(R.id.textCountsInItemViewHolderEdit);
            // The check icon and the image both toggle the same row.
            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getAdapterPosition() != RecyclerView.NO_POSITION){
                        toggleItem(getAdapterPosition());
                    }
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getAdapterPosition() != RecyclerView.NO_POSITION){
                        toggleItem(getAdapterPosition());
                    }
                }
            });
        }

        private void toggleItem(int pos){
            int cardItemsLength = cardItems.size();
            // Capacity and counts are parsed as ints, so a non-numeric value throws
            // NumberFormatException.
            int selectedCardTotalNumber = Integer.parseInt(selectedCard.getCapacity());
            int selectedCardLearnedCount;
            // Checking is refused when the card's stored use count plus this item's count would
            // pass capacity. With use count 6, capacity 10 and item count 5, the sum 11 > 10 shows
            // the dialog and the row stays unchecked. An item count of 4 gives 10 and is accepted.
            // Unchecking is always allowed.
            if(checkedFlags.get(pos).equals("0")){
                selectedCardLearnedCount = Integer.parseInt(selectedCard.getUseCount());
                selectedCardLearnedCount += Integer.parseInt(cardItems.get(pos).getCounts());
                if(selectedCardLearnedCount > selectedCardTotalNumber){
                    // your selection is invalid because your learned count will surpass the total number of the selected card
                    String title = ((MainActivity)context).getText("D3_a");
                    String message = ((MainActivity)context).getText("D3_b");
                    DialogHelper.showTextMessage(context, title, message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    DialogHelper.show();
                }else{
                    // your selection is valid
                    checkedFlags.set(pos, "1");
                    // Only this holder's icon is changed, and no notify call is made.
                    checkView.setImageResource(R.drawable.btn_select_on_v2_1);
                }
            }else{
                checkedFlags.set(pos, "0");
                checkView.setImageResource(R.drawable.btn_select_off_v2_1);
            }

            // updates the selected card's data onto its top title
            int totalLearnedCount = 0;
            for(int i = 0; i < cardItemsLength; i++){
                if(checkedFlags.get(i).equals("1")){
                    totalLearnedCount += Integer.parseInt(cardItems.get(i).getCounts());
                }
            }
            selectedCard.setUseCount(String.valueOf(totalLearnedCount));
            String allCardsNameAndNumber = String.valueOf(totalLearnedCount) + "/" + String.valueOf(selectedCardTotalNumber);
            callback.onText(allCardsNameAndNumber);
        }

    }

    /**
     * Joins checked ids in list order, so checked ids "a" and "c" give "a;c", and nothing checked
     * gives "". selectedCount is never reset, so it totals checked rows over every call.
     */
    public String buildSelectedIds(){
        selectedIds = new StringBuilder();
        boolean firstOne = true;
        int checkedFlagsLength = checkedFlags.size();
        for(int i = 0; i < checkedFlagsLength; i++){
            if (checkedFlags.get(i).equals("1")) {
                selectedCount++;
                if (firstOne) {
                    selectedIds.append(cardItems.get(i).getWebId());
                    firstOne = false;
                } else {
                    selectedIds.append(";").append(cardItems.get(i).getWebId());
                }
            }
        }
        return selectedIds.toString();
    }

    /**
     * Only when exactly one row was counted does it scan the cards in order for the first card
     * with isUse "1" whose first item id equals the stored id string, and return that card's name.
     * In every other case, including no match, it returns "". It must follow buildSelectedIds,
     * which sets selectedIds and selectedCount.
     */
    public String findSelectedCardName(){
        String cardName = "";
        if(selectedCount == 1){
            int cardsLength = cards.size();
            boolean highlightFound = false;
            int i = 0;
            // The do-while reads cards.get(0) before testing the bound; cards is non-empty here,
            // because loadCards already took the selected card from it.
            do{
                if(cards.get(i).getIsUse().equals("1")){
                    // card must be earned
                    if(cards.get(i).getWebItems().get(0).getWebId().equals(selectedIds.toString())){
                        // corresponding card's item's id is the highlight card item
                        cardName = cards.get(i).getName();
                        highlightFound = true;
                    }
                }
                i++;
            }while(i < cardsLength && !highlightFound);
        }
        return cardName;
    }

}
