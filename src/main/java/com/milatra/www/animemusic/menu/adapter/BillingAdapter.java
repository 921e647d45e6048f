/*
 * Shows a billing list in a RecyclerView: the first rows are purchasable products and the later
 * rows are menu links, with text picked by the activity's language and country. The constructor
 * reads every list and locale value from the hosting MainActivity. It also starts a network load
 * that refills the invite list used by the invite dialog. A row tap passes a network check and
 * reaches onItemClick, which hands a product's id to the activity or, for a menu row, opens a link
 * or the invite dialog. The dialog's choice is stored as a mission number on the activity's
 * container and read back by handleInviteChoice when Go is pressed.
 */
package com.milatra.www.animemusic.menu.adapter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.helper.DialogHelper;
import com.milatra.www.animemusic.helper.PrefsHelper;
import com.milatra.www.animemusic.home.HomeItem;
import com.milatra.www.animemusic.home.LayerItem;
import com.milatra.www.animemusic.home.view.MainActivity;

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
 * Row positions are split at purchaseCount. With 3 products and 2 menu items, totalCount is 5:
 * positions 0 to 2 bind products, and positions 3 and 4 bind menuItems entries 0 and 1. Invite
 * items never become rows; they only feed the dialog.
 */
public class BillingAdapter extends RecyclerView.Adapter {

    /**
     * Cast to MainActivity throughout, so the adapter only works when it is built with that
     * activity; any other context throws ClassCastException in the constructor.
     */
    private Context context;
    /**
     * Must be non-null: a Java switch on a null String throws NullPointerException, and every
     * localized lookup switches on this value.
     */
    private String lang;
    private String region;
    private ArrayList<HomeItem> purchaseItems;
    private ArrayList<LayerItem> menuItems;
    private ArrayList<LayerItem> inviteItems;
    /**
     * Both counts are taken once in the constructor, so getItemCount keeps the same value even if
     * the lists change size later.
     */
    private int purchaseCount;
    private int totalCount;
    /**
     * Product position of the last accepted product tap, or -1 when none is pending. A menu row
     * tap resets it to -1, so markPurchased then does nothing.
     */
    private int selectedPosition = -1;

    public BillingAdapter(Context context) {
        this.context = context;
        MainActivity activity = (MainActivity)context;
        lang = activity.getLanguage();
        region = activity.getCountry();
        purchaseItems = activity.getBannerItems();
        menuItems = activity.getLayerItems();
        // parseInviteItems later clears and refills this same list object in place.
        inviteItems = activity.getLayerSubItems();
        purchaseCount = purchaseItems.size();
        totalCount = (purchaseCount + menuItems.size());

        // The load finishes later through a Retrofit callback, so until a response arrives
        // inviteItems holds whatever the activity supplied.
        loadMenu();
    }

    /**
     * Expects a JSON object whose "tdata" holds an array of layers, each with an optional "data"
     * array of invite entries, and every entry needs all fifteen string keys read below. A missing
     * key or malformed text throws JSONException; that skips notifyDataSetChanged and keeps the
     * entries already added. When "tdata" is absent or empty, the current list is kept.
     */
    private void parseInviteItems(String inviteResult) {
        try {
            JSONObject object = new JSONObject(inviteResult);
            if (object.has("tdata")) {
                // getString returns the array's JSON text, which is then parsed again as a
                // JSONArray; "data" is read the same way.
                JSONArray jsonArray = new JSONArray(object.getString("tdata"));
                int length = jsonArray.length();
                if (length > 0) {
                    // The items of every layer, in order, replace the list, as the home data has them.
                    inviteItems.clear();
                    for(int i = 0; i < length; i++) {
                        if (jsonArray.getJSONObject(i).has("data")) {
                            JSONArray inviteArray = new JSONArray(jsonArray.getJSONObject(i).getString("data"));
                            int inviteLength = inviteArray.length();
                            if (inviteLength > 0) {
                                for(int j = 0; j < inviteLength; j++) {
                                    inviteItems.add(new LayerItem(
                                            inviteArray.getJSONObject(j).getString("layer"),
                                            inviteArray.getJSONObject(j).getString("title"),
                                            inviteArray.getJSONObject(j).getString("title_tw"),
                                            inviteArray.getJSONObject(j).getString("title_ch"),
                                            inviteArray.getJSONObject(j).getString("title_jp"),
                                            inviteArray.getJSONObject(j).getString("detail"),
                                            inviteArray.getJSONObject(j).getString("detail_tw"),
                                            inviteArray.getJSONObject(j).getString("detail_ch"),
                                            inviteArray.getJSONObject(j).getString("detail_jp"),
                                            inviteArray.getJSONObject(j).getString("img_path"),
                                            inviteArray.getJSONObject(j).getString("excel_en"),
                                            inviteArray.getJSONObject(j).getString("excel_tw"),
                                            inviteArray.getJSONObject(j).getString("excel_ch"),
                                            inviteArray.getJSONObject(j).getString("excel_jp"),
                                            inviteArray.getJSONObject(j).getString("lttype")
                                    ));
                                }
                            }
                        }
                    }
                }
            }
            // Redraws the rows after a successful parse. Invite items are not counted in
            // totalCount, so the number of rows stays the same.
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadMenu() {
        Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
        // The raw response body goes to parseInviteItems as a string. A failed call leaves
        // inviteItems unchanged.
        ApiClient.getInstance().getService().request("GetLargeAppMenu_v1.php", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                parseInviteItems(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * viewType is ignored because every row uses the same layout and holder; bindItem chooses the
     * content by position instead.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because newViewHolder is the only source of holders for this adapter.
        bindItem((BillingViewHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return totalCount;
    }

    /**
     * Holds one row's views. The click listener is attached once per holder, so it reads
     * getAdapterPosition at tap time instead of keeping a bound position.
     */
    class BillingViewHolder extends RecyclerView.ViewHolder {

        private ImageView leftImage;
        private ImageView rightImage;
        private TextView titleView;
        private TextView contentView;
        private TextView priceView;
        private ImageView inviteImage;
        private View actionBar;
        /**
         * Kept per holder, not per product. Because holders are recycled, the two-second lock
         * follows the row view rather than the item it currently shows.
         */
        private boolean canClick = true;

        public BillingViewHolder(View view) {
            super(view);
            leftImage = view.findViewById(R.id.imageLeftInItemViewHolderBilling);
            rightImage = view.findViewById(R.id.imageRightInItemViewHolderBilling);
            titleView = view.findViewById(R.id.textTitleInItemViewHolderBilling);
            contentView = view.findViewById(R.id.textContentInItemViewHolderBilling);
            priceView = view.findViewById(R.id.textPriceInItemViewHolderBilling);
            inviteImage = view.findViewById(R.id.imageInviteInItemViewHolderBilling);
            actionBar = view.findViewById(R.id.viewBarInItemViewHolderBilling);
            actionBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap while offline shows a message whose button does nothing, and the row
                    // action does not run.
                    if (((MainActivity)context).isNetworkAvailable()) {
                        // NO_POSITION is returned while the adapter has pending changes or the row
                        // is being removed; the tap is then dropped.
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            onItemClick(getAdapterPosition());
                        }
                    } else {
                        DialogHelper.showTextMessage(context, ((MainActivity)context).getText("X7_a"), ((MainActivity)context).getText("X1_b"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        DialogHelper.show();
                    }
                }
            });
        }

        /**
         * Shown after the verification request returns. Its button reopens the invite dialog, so
         * the user lands back on the choice list.
         */
        private void showVerifyDialog() {
            DialogHelper.showTextMessage(context, ((MainActivity) context).getText("P8_a2"), ((MainActivity) context).getText("P8_b2"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showInviteDialog();
                }
            });
            DialogHelper.show();
        }

        /**
         * Picks the localized base URL, then appends the query. Lang "zh" with region "TW" uses
         * getUrlTw and lang=tw, and with region "CN" uses getUrlCh and lang=ch. "ja" and "jp" both
         * use getUrlJp and lang=jp. Any other combination, such as "zh" with "HK" or "en", uses
         * getUrlEn and lang=en. The result looks like
         * base?appname=...&serialid=...&pattern=BRAND_MODEL&maid=...&lang=xx.
         */
        private String buildPurchaseUrl(LayerItem layerItem) {
            StringBuilder purchaseUrl = new StringBuilder();
            String langNo = null;
            switch (lang) {
                case "zh":
                    switch (region) {
                        case "TW":
                            purchaseUrl.append(layerItem.getUrlTw());
                            langNo = "tw";
                            break;
                        case "CN":
                            purchaseUrl.append(layerItem.getUrlCh());
                            langNo = "ch";
                            break;
                        default:
                            purchaseUrl.append(layerItem.getUrlEn());
                            langNo = "en";
                            break;
                    }
                    break;
                case "ja":
                case "jp":
                    purchaseUrl.append(layerItem.getUrlJp());
                    langNo = "jp";
                    break;
                default:
                    purchaseUrl.append(layerItem.getUrlEn());
                    langNo = "en";
                    break;
            }
            purchaseUrl.append("?appname=").append("animemv");
            purchaseUrl.append("&serialid=");

            // From Android O the serial number needs the phone state permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Without the permission, serialid stays empty in this URL, which is returned at
                // once. The rationale dialog appears only when the system says a rationale should
                // be shown, and a grant given there does not rebuild this URL.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale((MainActivity)context, Manifest.permission.READ_PHONE_STATE)) {
                        DialogHelper.showMessageWithTwoButtons(context, R.string.permission_phone, R.string.permission_allow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Request code 100 identifies this request in the activity's
                                // permission-result callback.
                                ActivityCompat.requestPermissions((MainActivity)context, new String[]{ Manifest.permission.READ_PHONE_STATE }, 100);
                            }
                        }, R.string.permission_deny, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        DialogHelper.show();
                    }
                }
                else {
                    // Build.getSerial needs READ_PHONE_STATE, which the check above has confirmed
                    // is granted.
                    purchaseUrl.append(Build.getSerial());
                }
            }
            else {
                // Below API 26 the serial comes from the Build.SERIAL field, with no permission
                // check.
                purchaseUrl.append(Build.SERIAL);
            }

            // Brand and model are joined with an underscore, so the pattern value looks like
            // BRAND_MODEL.
            purchaseUrl.append("&pattern=").append(Build.BRAND).append("_").append(Build.MODEL);
            purchaseUrl.append("&maid=").append(PrefsHelper.getString2(context.getApplicationContext(), "userMaid"));
            purchaseUrl.append("&lang=").append(langNo);
            return purchaseUrl.toString();
        }

        /**
         * Expects a JSON object with an integer "renew". When it is 1, the current login value is
         * stored under "emailLocked", which case "5" of handleInviteChoice later parses with
         * getDate to start its lock check. Any other number stores nothing. A missing key or bad
         * JSON is logged and ignored.
         */
        private void handleRenewResponse(String result) {
            try {
                JSONObject renewObj = new JSONObject(result);
                int renewNumber = renewObj.getInt("renew");
                if (renewNumber == 1) {
                    PrefsHelper.putString2(context.getApplicationContext(), "emailLocked", ((MainActivity)context).getLoginValue(false));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * On product rows, a user with no stored "userMaid" is sent to account settings first. An
         * unpurchased product starts a purchase only while this holder is unlocked, and a product
         * whose flag is not "NO" ignores taps. On menu rows the item's link type decides: "0"
         * opens the built URL, "1" opens the invite dialog, "2" opens the app's market page, and
         * "3", "4" or any other value does nothing.
         */
        private void onItemClick(int position) {
            if (position < purchaseCount) {
                if (PrefsHelper.getString2(context.getApplicationContext(), "userMaid").equals("")) {
                    ((MainActivity)context).showAccountSettings();
                } else if(purchaseItems.get(position).getPurchased().equals("NO") && canClick) {
                    // Saved before the purchase starts so that markPurchased can later flag this
                    // row.
                    selectedPosition = position;
                    canClick = false;
                    ((MainActivity)context).getContainer().setOrderAgain(false);
                    ((MainActivity)context).saveLogin(purchaseItems.get(position).getProductId());
                    // Ignore repeated taps for two seconds
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            canClick = true;
                        }
                    }, 2000);
                }
            } else {
                // Clearing the selection stops a later markPurchased call from flagging a product
                // after a menu action.
                selectedPosition = -1;
                Intent intent = new Intent();
                // The menu index is position minus purchaseCount; with 3 products, position 4
                // reads menuItems entry 1.
                switch (menuItems.get(position - purchaseCount).getLinkType()) {
                    case "0":
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(buildPurchaseUrl(menuItems.get(position - purchaseCount))));
                        context.startActivity(intent);
                        break;
                    case "1":
                        showInviteDialog();
                        break;
                    case "2":
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.milatra.www.animemusic"));
                        context.startActivity(intent);
                        break;
                    case "3":
                        break;
                    case "4":
                        break;
                }
            }
        }

        /**
         * Builds matching title and link-type lists from inviteItems, using the same language rule
         * as the rows, and shows them through a BillingSelectorAdapter inside an AlertDialog. The
         * dialog title is the first entry's title, so at least one invite item must exist: with an
         * empty list, get(0) throws IndexOutOfBoundsException.
         */
        private void showInviteDialog() {
            ArrayList<String> titleList = new ArrayList<>();
            ArrayList<String> linkList = new ArrayList<>();
            int length = inviteItems.size();
            for (int i = 0; i < length; i++) {
                switch (lang) {
                    case "zh":
                        switch (region) {
                            case "TW":
                                titleList.add(inviteItems.get(i).getTitleTw());
                                break;
                            case "CN":
                                titleList.add(inviteItems.get(i).getTitleCh());
                                break;
                            default:
                                titleList.add(inviteItems.get(i).getTitle());
                                break;
                        }
                        break;
                    case "ja":
                    case "jp":
                        titleList.add(inviteItems.get(i).getTitleJp());
                        break;
                    default:
                        titleList.add(inviteItems.get(i).getTitle());
                        break;
                }
                linkList.add(inviteItems.get(i).getLinkType());
            }
            // A throwaway RelativeLayout is passed as the parent so the root's layout parameters
            // are resolved without attaching the view anywhere.
            View dialogView = LayoutInflater.from(context).inflate(R.layout.item_dialog_invite_in_billing, new RelativeLayout(context), false);
            RecyclerView equityView = dialogView.findViewById(R.id.recyclerViewInItemDialogSelector);
            equityView.setLayoutManager(new LinearLayoutManager(context));
            BillingSelectorAdapter billingSelectorAdapter = new BillingSelectorAdapter(context, titleList, linkList);
            equityView.setAdapter(billingSelectorAdapter);
            TextView titleView = dialogView.findViewById(R.id.textTitleInItemDialogSelector);
            titleView.setText(titleList.get(0));
            // 100 means no mission has been chosen yet
            ((MainActivity)context).getContainer().setMissionNumber(100);
            // Pressing Go with no stored "userMaid" opens account settings instead of acting on
            // the choice.
            new AlertDialog.Builder(context)
                    .setView(dialogView)
                    .setPositiveButton("Go", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (PrefsHelper.getString2(context.getApplicationContext(), "userMaid").equals("")) {
                                ((MainActivity)context).showAccountSettings();
                            }
                            else {
                                handleInviteChoice();
                            }
                        }
                    })
                    .create().show();
        }

        /**
         * Reads the chosen index back from the container; if it is still 100 when Go is pressed,
         * nothing happens. Otherwise the index selects an entry of inviteItems, and its link type
         * picks the action. "0" opens the built URL, "2" the market page, "3" checks the
         * "fbLocked" date, "4" shows the container's "invite" page, and "5" runs the email
         * verification flow. "1" and any other value do nothing here.
         */
        private void handleInviteChoice() {
            Intent intent = new Intent();
            if (((MainActivity)context).getContainer().getMissionNumber() != 100) {
                switch (inviteItems.get(((MainActivity) context).getContainer().getMissionNumber()).getLinkType()) {
                    case "0":
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(buildPurchaseUrl(inviteItems.get(((MainActivity)context).getContainer().getMissionNumber()))));
                        context.startActivity(intent);
                        break;
                    case "2":
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.milatra.www.animemusic"));
                        context.startActivity(intent);
                        break;
                    case "3":
                        // When "fbLocked" holds a value, the date derived from it with an offset
                        // of 30 is compared with now. While now is earlier, a message is shown
                        // whose button reopens the invite dialog. Once that date has passed, or
                        // when nothing is stored, this case does nothing more.
                        if (!PrefsHelper.getString2(context.getApplicationContext(), "fbLocked").equals("")) {
                            Date fbDate = ((MainActivity)context).computeDate(true, true, ((MainActivity)context).getDate(true, PrefsHelper.getString2(context.getApplicationContext(), "fbLocked")), 30);
                            Date nowDate = ((MainActivity)context).computeDate(false, false, null, 0);
                            if (nowDate.before(fbDate)) {
                                DialogHelper.showTextMessage(context, ((MainActivity)context).getText("P13_inid_a1"), ((MainActivity)context).getText("P13_inid_a1_b"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showInviteDialog();
                                    }
                                });
                                DialogHelper.show();
                            }
                        }
                        break;
                    case "4":
                        ((MainActivity)context).getContainer().showPage("invite");
                        break;
                    case "5":
                        // emailDate is also set when nothing is stored, but the check below tests
                        // the stored value again, so that fallback date never blocks.
                        Date emailDate;
                        if (!PrefsHelper.getString2(context.getApplicationContext(), "emailLocked").equals("")) {
                            emailDate = ((MainActivity)context).computeDate(true, false, ((MainActivity)context).getDate(false, PrefsHelper.getString2(context.getApplicationContext(), "emailLocked")), 1);
                        }
                        else {
                            emailDate = ((MainActivity)context).computeDate(false, false, null, 0);
                        }
                        Date currentDate = ((MainActivity)context).computeDate(false, false, null, 0);
                        // A stored "emailLocked" value whose derived date (offset 1) is still
                        // ahead shows the locked message. Otherwise the user is offered a new
                        // verification mail to the stored "userEmail", and the other button
                        // reopens the invite dialog.
                        if (!PrefsHelper.getString2(context.getApplicationContext(), "emailLocked").equals("") && currentDate.before(emailDate)) {
                            DialogHelper.showTextMessage(context, ((MainActivity)context).getText("P8_a3"), ((MainActivity)context).getText("P8_b2"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showInviteDialog();
                                }
                            });
                            DialogHelper.show();
                        } else {
                            final String dialogText = ((MainActivity)context).getText("P8_a1") + "\n\n" +
                                    "Email:" + PrefsHelper.getString2(context.getApplicationContext(), "userEmail");
                            DialogHelper.showTextMessageWithTwoButtons(context, dialogText, ((MainActivity)context).getText("P8_b2"), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showInviteDialog();
                                        }
                                    }, ((MainActivity)context).getText("P8_b1"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only the stored email is sent, as "accid"; unlike
                                            // loadMenu, no ApiClient.buildParams values are added.
                                            Map<String, String> params = new HashMap<>();
                                            params.put("accid", PrefsHelper.getString2(context.getApplicationContext(), "userEmail"));
                                            ApiClient.getInstance().getService().request("SendNewVerifyToMember_v1.php", params).enqueue(new Callback<String>() {
                                                @Override
                                                public void onResponse(Call<String> call, Response<String> response) {
                                                    // handleRenewResponse runs before the verify dialog,
                                                    // so "emailLocked" is already updated when that
                                                    // dialog reopens the invite list. A failed call
                                                    // shows nothing.
                                                    handleRenewResponse(response.body());
                                                    showVerifyDialog();
                                                }

                                                @Override
                                                public void onFailure(Call<String> call, Throwable t) {

                                                }
                                            });
                                        }
                                    });
                            DialogHelper.show();
                        }
                        break;
                }
            }

        }

    }

    /**
     * Binds by position: products below purchaseItems.size(), then menu items offset by
     * purchaseCount. Both branches set the background and every visibility they touch, because a
     * recycled holder may last have shown the other kind of row.
     */
    public void bindItem(final BillingViewHolder holder, final int position) {
        if (position < purchaseItems.size()) {
            holder.rightImage.setVisibility(View.VISIBLE);
            holder.priceView.setVisibility(View.VISIBLE);
            holder.inviteImage.setVisibility(View.GONE);
            holder.priceView.setText(purchaseItems.get(position).getPrice());
            StringBuilder rawContent = new StringBuilder();
            // Title and detail follow the same rule as buildPurchaseUrl. "zh" with "TW" or "CN"
            // picks those fields, "ja" or "jp" picks the Japanese ones, and everything else the
            // default ones.
            switch (lang) {
                case "zh":
                    switch (region){
                        case "TW":
                            holder.titleView.setText(purchaseItems.get(position).getTitleTw());
                            rawContent.append(purchaseItems.get(position).getDetailTw());
                            break;
                        case "CN":
                            holder.titleView.setText(purchaseItems.get(position).getTitleCh());
                            rawContent.append(purchaseItems.get(position).getDetailCh());
                            break;
                        default:
                            holder.titleView.setText(purchaseItems.get(position).getTitle());
                            rawContent.append(purchaseItems.get(position).getDetail());
                            break;
                    }
                    break;
                case "ja":
                case "jp":
                    holder.titleView.setText(purchaseItems.get(position).getTitleJp());
                    rawContent.append(purchaseItems.get(position).getDetailJp());
                    break;
                default:
                    holder.titleView.setText(purchaseItems.get(position).getTitle());
                    rawContent.append(purchaseItems.get(position).getDetail());
                    break;
            }

            // Turn the first line-break marker in the detail text into a newline
            if (rawContent.toString().contains("<>")) {
                // indexOf("<") finds the first '<', and the two characters starting there are
                // replaced, so "abc<>def" becomes "abc\ndef". Only the first marker is converted.
                int firstIndex = rawContent.indexOf("<");
                int lastIndex = firstIndex + 2;
                rawContent.replace(firstIndex, lastIndex, "\n");
            } else if (rawContent.toString().contains("&lt;")) {
                // Eight characters are removed starting at the first '&', so "a&lt;&gt;b" becomes
                // "a\nb". StringBuilder.replace clamps the end index to the length, so a short
                // tail is dropped instead of throwing.
                int firstIndex = rawContent.indexOf("&");
                int lastIndex = firstIndex + 8;
                rawContent.replace(firstIndex, lastIndex, "\n");
            } else if (rawContent.toString().contains("&")) {
                // Sixteen characters are removed starting at the first '&', so
                // "a&amp;lt;&amp;gt;b" becomes "a\nb". The order of the checks matters: this
                // branch runs only when neither "<>" nor "&lt;" is present.
                int firstIndex = rawContent.indexOf("&");
                int lastIndex = firstIndex + 16;
                rawContent.replace(firstIndex, lastIndex, "\n");
            }
            holder.contentView.setText(rawContent.toString());
            // "NO" rows get a transparent bar and the normal images. Any other flag gets a
            // translucent overlay and the purchased images, which matches onItemClick ignoring
            // taps on those rows.
            if (purchaseItems.get(position).getPurchased().equals("NO")) {
                holder.actionBar.setBackgroundColor(0);
                Glide.with(context).load(purchaseItems.get(position).getLeftImage()).into(holder.leftImage);
                Glide.with(context).load(purchaseItems.get(position).getRightImage()).into(holder.rightImage);
            } else {
                // #66000000 is black with alpha 0x66, about 40 percent opacity.
                holder.actionBar.setBackgroundColor(Color.parseColor("#66000000"));
                Glide.with(context).load(purchaseItems.get(position).getLeftImagePurchased()).into(holder.leftImage);
                Glide.with(context).load(purchaseItems.get(position).getRightImagePurchased()).into(holder.rightImage);
            }
        }
        else {
            holder.actionBar.setBackgroundColor(0);
            holder.inviteImage.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the space of the right image and the price in the layout while the
            // invite image is shown.
            holder.rightImage.setVisibility(View.INVISIBLE);
            holder.priceView.setVisibility(View.INVISIBLE);
            Glide.with(context).load(menuItems.get(position - purchaseCount).getImagePath()).into(holder.leftImage);
            switch (lang) {
                case "zh":
                    switch (region){
                        case "TW":
                            holder.titleView.setText(menuItems.get(position - purchaseCount).getTitleTw());
                            holder.contentView.setText(menuItems.get(position - purchaseCount).getDetailTw());
                            break;
                        case "CN":
                            holder.titleView.setText(menuItems.get(position - purchaseCount).getTitleCh());
                            holder.contentView.setText(menuItems.get(position - purchaseCount).getDetailCh());
                            break;
                        default:
                            holder.titleView.setText(menuItems.get(position - purchaseCount).getTitle());
                            holder.contentView.setText(menuItems.get(position - purchaseCount).getDetail());
                            break;
                    }
                    break;
                case "ja":
                case "jp":
                    holder.titleView.setText(menuItems.get(position - purchaseCount).getTitleJp());
                    holder.contentView.setText(menuItems.get(position - purchaseCount).getDetailJp());
                    break;
                default:
                    holder.titleView.setText(menuItems.get(position - purchaseCount).getTitle());
                    holder.contentView.setText(menuItems.get(position - purchaseCount).getDetail());
                    break;
            }
        }
    }

    public BillingViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is still
        // passed so the row's layout parameters are resolved.
        return new BillingViewHolder(LayoutInflater.from(context).inflate(R.layout.item_view_holder_billing, parent, false));
    }

    /**
     * Sets the product from the last accepted product tap to "YES" and redraws. That switches the
     * row to the purchased images and overlay and makes further taps on it do nothing. Nothing
     * happens when the last tap was on a menu row or no product has been chosen.
     */
    public void markPurchased() {
        if (selectedPosition != -1) {
            purchaseItems.get(selectedPosition).setPurchased("YES");
            notifyDataSetChanged();
        }
    }
}
