/*
 * Drives a three-level side menu of categories, group headers and selectable items, and sends the
 * chosen items to a server as the user's menu. A flat list of ContentItem rows holds order and
 * visibility, and the displayed list is made of copies of its visible rows. Two string lists run
 * parallel to the full list: one holds each row's selection ("1"/"0"), the other whether a group
 * header shows its group as fully selected. Taps expand or fold a category, fold a group's items,
 * or toggle one item or a whole group, with at most 20 items selected. loadMenu and the
 * constructor fill the state, and saveMenuSelection writes selections back, rebuilds the ordered
 * menu on the host activity and posts it.
 */
package com.milatra.www.animemusic.home.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.helper.DialogHelper;
import com.milatra.www.animemusic.helper.PrefsHelper;
import com.milatra.www.animemusic.home.ContentItem;
import com.milatra.www.animemusic.home.HomeItem2;
import com.milatra.www.animemusic.home.view.MainActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter whose counters, lists and flags are shared with its inner view holder. Every selection
 * change goes to selectionStates first and is then mirrored into the displayed copies.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ItemViewHolder> {

    /**
     * Cast to MainActivity by the constructor and by every method that updates the host, so the
     * adapter only works when given that activity.
     */
    private Context context;
    /**
     * Left padding in pixels for the three row kinds, from 8, 16 and 48 dp. At density 2.0 they
     * are 16, 32 and 96 px, truncated by the int cast.
     */
    private int indentSmall;
    private int indentMedium;
    private int indentLarge;
    /**
     * Texts for a group header's right-hand label: labelOn when groupHeaderStates holds "1" for
     * the header, labelOff otherwise.
     */
    private String labelOn;
    private String labelOff;
    /**
     * Full list of rows in display order. The code treats each row's getIndex() as its position in
     * this list, since that value indexes selectionStates and groupHeaderStates. Visibility and
     * expansion changes are written here.
     */
    private ArrayList<ContentItem> sourceItems;
    /**
     * Ordered entries of the user's menu. saveMenuSelection replaces its contents, and
     * syncDefaultMenu posts them when the server holds no list.
     */
    private ArrayList<HomeItem2> menuGroups;
    /**
     * Copy of sourceItems with selections taken from the server's user menu. rebuildVisibleItems
     * reads it instead of sourceItems while isUserMenuLoaded is true.
     */
    private ArrayList<ContentItem> menuItems = new ArrayList<>();
    private boolean isUserMenuLoaded = false;
    /**
     * Number of rows whose selection is "1". The toggles refuse to go past 20, and the value is
     * shown through setPointLabel after each change.
     */
    private int selectedCount = 0;
    private int titleLanguageMode = 0; // 1=預設 2=繁中(TW) 3=簡中(CN) 4=日文(jp)
    /**
     * Full index of the header of the group being scanned while group states are rebuilt.
     */
    private int groupStartIndex = 0;
    /**
     * Selection of each row of the full list, by full index, as "1" or "0". Taps are recorded
     * here, and saveMenuSelection copies this list into sourceItems.
     */
    private ArrayList<String> selectionStates = new ArrayList<>();
    /**
     * Holds "1" at a group header whose following items are all selected and "0" everywhere else.
     * During a rebuild it gains one entry per row, like selectionStates, so both lists keep the
     * same length.
     */
    private ArrayList<String> groupHeaderStates = new ArrayList<>();
    /**
     * Rows currently shown. Each is a new ContentItem built from a visible source row, so
     * setSelected on them never touches sourceItems.
     */
    private ArrayList<ContentItem> visibleItems = new ArrayList<>();
    /**
     * Set by every selection change and by a loaded user menu. resetVisibleItems does nothing
     * unless it is true, and a response to the upload clears it.
     */
    private boolean needsSave = false;
    /**
     * Stays true while no unselected item has been seen in the current group during a rebuild.
     */
    private boolean allowGroupSelect = true;

    /**
     * Stores both lists without copying them, so later visibility and selection writes reach the
     * caller's lists. It then converts the indents and builds the first display.
     */
    public MenuAdapter(Context context, ArrayList<ContentItem> items, ArrayList<HomeItem2> menus) {
        this.context = context;
        this.sourceItems = items;
        this.menuGroups = menus;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        indentSmall = (int) (8 * metrics.density);
        indentMedium = (int) (16 * metrics.density);
        indentLarge = (int) (48 * metrics.density);

        MainActivity mainActivity = (MainActivity) context;
        labelOn = mainActivity.getText("I4_b2");
        labelOff = mainActivity.getText("I4_b1");

        rebuildVisibleItems();
    }

    /**
     * Handles the body of the menu request; only a body with "umdata" changes anything. It then
     * marks the user menu as loaded and needing a save, restarts menuItems from sourceItems with
     * every selection "0", marks the rows named in umdata, redisplays, and checks the server's
     * game menu list. A JSON error is printed and leaves the state wherever it had got to.
     */
    private void parseUserMenu(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("umdata")) {
                isUserMenuLoaded = true;
                needsSave = true;

                ((MainActivity) context).setButtonBackground(false, 3);
                ((MainActivity) context).setButtonBackground(true, 2);
                ((MainActivity) context).setButtonBackground(true, 1);

                // Clearing first keeps menuItems the same length as sourceItems when a menu is
                // loaded more than once.
                if (menuItems.size() > 0) {
                    menuItems.clear();
                }

                int size = sourceItems.size();
                for (int i = 0; i < size; i++) {
                    // The copies keep visibility and expansion from sourceItems but start
                    // unselected, so only the ids in umdata end up selected.
                    menuItems.add(new ContentItem(
                            sourceItems.get(i).getIndex(),
                            sourceItems.get(i).getCategoryKey(),
                            sourceItems.get(i).getGroupKey(),
                            sourceItems.get(i).getItemKey(),
                            sourceItems.get(i).getTitle(),
                            sourceItems.get(i).getTitleTw(),
                            sourceItems.get(i).getTitleCn(),
                            sourceItems.get(i).getTitleJp(),
                            sourceItems.get(i).getImagePath(),
                            sourceItems.get(i).getExtraValue(),
                            sourceItems.get(i).getMenuId(),
                            sourceItems.get(i).isVisible(),
                            sourceItems.get(i).isExpanded(),
                            "0",
                            sourceItems.get(i).isHeader()));
                }

                // umdata is read as a string and parsed again as an array of objects, each with a
                // "menuid". A missing key throws and ends the parse.
                JSONArray data = new JSONArray(json.getString("umdata"));
                int dataSize = data.length();
                if (dataSize > 0) {
                    for (int i = 0; i < dataSize; i++) {
                        boolean isDone = false;
                        int tempSize = 0;
                        // Linear search for the first row with the given menuid. It stops after
                        // the first match, so a menuid shared by two rows selects only the earlier
                        // one, and an id with no row selects nothing.
                        do {
                            if (menuItems.get(tempSize).getMenuId().equals(data.getJSONObject(i).getString("menuid"))) {
                                menuItems.get(tempSize).setSelected("1");
                                isDone = true;
                            }
                            tempSize++;
                        } while (!isDone && tempSize < menuItems.size());
                    }
                    // Only an umdata array with entries rebuilds the display from menuItems. An
                    // empty one leaves the old display and count, though the point label and
                    // notify below still run.
                    rebuildVisibleItems();
                }

                ((MainActivity) context).setPointLabel(String.valueOf(selectedCount));
                notifyDataSetChanged();
                // Runs after every loaded user menu, whatever the stored "userMaid" holds.
                syncDefaultMenu();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the displayed rows, selectedCount, selectionStates and groupHeaderStates, then
     * picks the title language and refreshes the list. Without a user menu it also clears
     * needsSave.
     */
    private void rebuildVisibleItems() {

        if (visibleItems.size() > 0) {
            visibleItems.clear();
        }

        if (selectedCount > 0) {
            selectedCount = 0;
        }

        if (selectionStates.size() > 0) {
            selectionStates.clear();
        }
        groupHeaderStates.clear();
        groupStartIndex = 0;

        ArrayList<ContentItem> newItems = new ArrayList<>();

        // menuItems carries the server's selections, while sourceItems carries those written by
        // saveMenuSelection.
        if (isUserMenuLoaded) {
            newItems.addAll(menuItems);
        } else {
            newItems.addAll(sourceItems);
            needsSave = false;
        }

        // One pass gives both parallel lists exactly one entry per row, visible or not, so their
        // positions match full indices. Example: category(0), header A(1), a1(2) "1", a2(3) "1",
        // category(4), header B(5), b1(6) "0". Reaching row 5 closes A and marks index 1 "1". b1
        // clears allowGroupSelect, so index 5 stays "0" after the loop.
        for (int i = 0; i < newItems.size(); i++) {
            if (newItems.get(i).isVisible()) {
                ContentItem item = new ContentItem(
                        newItems.get(i).getIndex(),
                        newItems.get(i).getCategoryKey(),
                        newItems.get(i).getGroupKey(),
                        newItems.get(i).getItemKey(),
                        newItems.get(i).getTitle(),
                        newItems.get(i).getTitleTw(),
                        newItems.get(i).getTitleCn(),
                        newItems.get(i).getTitleJp(),
                        newItems.get(i).getImagePath(),
                        newItems.get(i).getExtraValue(),
                        newItems.get(i).getMenuId(),
                        newItems.get(i).isVisible(),
                        newItems.get(i).isExpanded(),
                        newItems.get(i).getSelected(),
                        newItems.get(i).isHeader());
                visibleItems.add(item);
            }

            if (newItems.get(i).getSelected().equals("1")) {
                selectedCount++;
            }

            // a group header is marked "1" when every item of its group is selected
            if (i - 1 >= 0 && !newItems.get(i).getGroupKey().isEmpty()) {
                // A change of group key from the previous row starts a new group and closes the
                // previous one. A category row between groups has an empty key, so the next header
                // still sees a change.
                if (!newItems.get(i).getGroupKey().equals(newItems.get(i - 1).getGroupKey())) {
                    // groupStartIndex is 0 until the first group starts, so that start marks
                    // nothing; allowGroupSelect is reset at each start.
                    if (groupStartIndex != 0 && allowGroupSelect) {
                        groupHeaderStates.set(groupStartIndex, "1");
                    }

                    groupHeaderStates.add("0");

                    groupStartIndex = i;
                    allowGroupSelect = true;
                } else {
                    if (newItems.get(i).getSelected().equals("0")) {
                        allowGroupSelect = false;
                    }

                    groupHeaderStates.add("0");
                }
            } else {
                groupHeaderStates.add("0");
            }

            // Hidden rows are recorded too, keeping the list aligned with full indices.
            selectionStates.add(newItems.get(i).getSelected());
        }
        // The last group has no following header to close it, so it is closed here.
        if (groupStartIndex != 0 && allowGroupSelect) {
            groupHeaderStates.set(groupStartIndex, "1");
        }

        // Only "zh" looks at the country. "TW" and "CN" pick the matching Chinese titles, and any
        // other country, like any other language, falls back to the default title.
        switch (((MainActivity) context).getLanguage()) {
            case "zh": {
                switch (((MainActivity) context).getCountry()) {
                    case "TW": {
                        titleLanguageMode = 2;
                        break;
                    }
                    case "CN": {
                        titleLanguageMode = 3;
                        break;
                    }
                    default: {
                        titleLanguageMode = 1;
                        break;
                    }
                }
                break;
            }
            case "ja":
            case "jp": {
                titleLanguageMode = 4;
                break;
            }
            default: {
                titleLanguageMode = 1;
                break;
            }
        }
        ((MainActivity) context).setPointLabel(String.valueOf(selectedCount));
        notifyDataSetChanged();

        // Without a loaded user menu, a non-empty stored "userMaid" also triggers the game menu
        // check.
        if (!isUserMenuLoaded && !PrefsHelper.getString2(context, "userMaid").isEmpty()) {
            Log.e("side", "hadMaid");
            syncDefaultMenu();
        }
    }

    /**
     * Asks GetLargeAppGameMenuList_v1.php for the user's list. Only when the reply's "data" is an
     * empty array does it post every menuGroups entry, as msort/menuid pairs, to
     * PostLargeAppUserMenu_v1.php. A reply without "data" or with entries, a failed request, and
     * the post's outcome all change nothing.
     */
    private void syncDefaultMenu() {
        Map<String, String> params = new HashMap<>(
                ApiClient.buildParams(false, context));

        ApiClient.getInstance().getService()
                .request("GetLargeAppGameMenuList_v1.php", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    if (json.has("data")) {
                        JSONArray data = new JSONArray(json.getString("data"));
                        if (data.length() < 1) {
                            JSONArray menuData = new JSONArray();

                            int size = menuGroups.size();
                            for (int i = 0; i < size; i++) {
                                try {
                                    JSONObject menuJson = new JSONObject();
                                    menuJson.put("msort", menuGroups.get(i).getSort());
                                    menuJson.put("menuid", menuGroups.get(i).getMenuId());

                                    menuData.put(menuJson);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A JSON error stops the loop, but the entries built so far
                                    // are still posted.
                                    break;
                                }
                            }

                            Map<String, String> params = new HashMap<>(
                                    ApiClient.buildParams(false, context));
                            params.put("menudata", menuData.toString());

                            ApiClient.getInstance().getService()
                                    .request("PostLargeAppUserMenu_v1.php", params).enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {

                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {

                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts only displayed rows, not the full list.
        return visibleItems.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder innerHolder, int position) {
        bindItem(innerHolder, position);
    }

    /**
     * Fills one displayed row. Colour and typeface are reset first because a recycled holder keeps
     * what its last bind set and the category and header branches don't set them. The row is
     * styled as category, group header or item by which of its keys are empty.
     */
    public void bindItem(ItemViewHolder holder, int position) {

        holder.titleText.setTextColor(Color.parseColor("#ffffff"));
        holder.titleText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

        StringBuilder title = new StringBuilder();
        // Modes 2 to 4 take the matching translated title; 1 and any other value take the default
        // title.
        switch (titleLanguageMode) {
            case 2: {
                title.append(visibleItems.get(position).getTitleTw());
                break;
            }
            case 3: {
                title.append(visibleItems.get(position).getTitleCn());
                break;
            }
            case 4: {
                title.append(visibleItems.get(position).getTitleJp());
                break;
            }
            default: {
                title.append(visibleItems.get(position).getTitle());
                break;
            }
        }
        // Replaces each "<" and the character after it with one space, so "A<bC" becomes "A C". A
        // "<" at the very end is replaced alone, because StringBuilder.replace clamps the end to
        // the length.
        do {
            if (title.toString().contains("<")) {
                int index = title.indexOf("<");
                title.replace(index, index + 2, " ");
            }
        } while (title.toString().contains("<"));

        holder.titleText.setText(title.toString());

        if (visibleItems.get(position).getGroupKey().isEmpty()) {
            //Category Title
            holder.barView.setBackgroundResource(R.color.colorDrawerLayoutBlackBackground);
            holder.arrowLargeImage.setVisibility(View.VISIBLE);
            holder.rightMiddleTwoView.setVisibility(View.GONE);
            holder.rightMiddleText.setVisibility(View.GONE);
            holder.arrowImage.setVisibility(View.GONE);
            holder.titleText.setPadding(indentSmall, 0, 0, 0);
            // The large arrow points up when the category is expanded and down when it is folded;
            // toggleExpand flips that flag.
            if (visibleItems.get(position).isExpanded()) {
                holder.arrowLargeImage.setImageResource(R.drawable.btn_arrow_list_up_white_v1);
            } else {
                holder.arrowLargeImage.setImageResource(R.drawable.btn_arrow_list_down_white_v1);
            }
            holder.lineView.setVisibility(View.VISIBLE);
        } else if (visibleItems.get(position).getItemKey().isEmpty()) {
            //Group Title
            holder.barView.setBackgroundResource(R.color.colorDrawerLayoutTitleTwoBackground);
            holder.arrowLargeImage.setVisibility(View.GONE);
            holder.rightMiddleTwoView.setVisibility(View.VISIBLE);
            holder.rightMiddleText.setVisibility(View.VISIBLE);
            holder.titleText.setPadding(indentMedium, 0, 0, 0);
            holder.lineView.setVisibility(View.GONE);
            holder.arrowImage.setVisibility(View.GONE);

            // getIndex() is the header's full index, the position where groupHeaderStates keeps
            // its state.
            final int index = visibleItems.get(position).getIndex();
            if (groupHeaderStates.get(index).equals("1")) {
                holder.rightMiddleText.setText(labelOn);
            } else {
                holder.rightMiddleText.setText(labelOff);
            }
        } else {
            //Item
            holder.lineView.setVisibility(View.GONE);
            // Selection is read from the displayed copy, which the toggles keep in step with
            // selectionStates.
            if (visibleItems.get(position).getSelected().equals("1")) {
                holder.barView.setBackgroundResource(R.color.colorDrawerLayoutSelectedBackground);
                holder.titleText.setTextColor(Color.WHITE);
                holder.titleText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                holder.arrowImage.setVisibility(View.VISIBLE);
            } else {
                holder.barView.setBackgroundResource(R.color.colorWhiteBackground);
                holder.titleText.setTextColor(Color.BLACK);
                holder.titleText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                holder.arrowImage.setVisibility(View.GONE);
            }
            holder.arrowLargeImage.setVisibility(View.GONE);
            holder.rightMiddleText.setVisibility(View.GONE);
            holder.rightMiddleTwoView.setVisibility(View.GONE);
            holder.titleText.setPadding(indentLarge, 0, 0, 0);
        }
    }

    /**
     * Every row uses the same layout and viewType is not consulted, so one holder type serves all
     * three row kinds.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_view_holder_linear_in_main, parent, false));
    }

    /**
     * Discards current selections and redisplays from sourceItems with the selections it holds,
     * clearing the user menu flag. It does nothing unless needsSave is true. The grouping pass
     * matches rebuildVisibleItems, but the title language is not recomputed and no server check
     * follows.
     */
    public void resetVisibleItems() {
        if (needsSave) {
            selectionStates.clear();
            visibleItems.clear();
            groupHeaderStates.clear();
            allowGroupSelect = true;
            groupStartIndex = 0;
            selectedCount = 0;
            int size = sourceItems.size();
            for (int i = 0; i < size; i++) {
                if (sourceItems.get(i).isVisible()) {
                    ContentItem item = new ContentItem(
                            sourceItems.get(i).getIndex(),
                            sourceItems.get(i).getCategoryKey(),
                            sourceItems.get(i).getGroupKey(),
                            sourceItems.get(i).getItemKey(),
                            sourceItems.get(i).getTitle(),
                            sourceItems.get(i).getTitleTw(),
                            sourceItems.get(i).getTitleCn(),
                            sourceItems.get(i).getTitleJp(),
                            sourceItems.get(i).getImagePath(),
                            sourceItems.get(i).getExtraValue(),
                            sourceItems.get(i).getMenuId(),
                            sourceItems.get(i).isVisible(),
                            sourceItems.get(i).isExpanded(),
                            sourceItems.get(i).getSelected(),
                            sourceItems.get(i).isHeader());
                    visibleItems.add(item);
                }

                if (sourceItems.get(i).getSelected().equals("1")) {
                    selectedCount++;
                }

                // a group header is marked "1" when every item of its group is selected
                if (i - 1 >= 0 && !sourceItems.get(i).getGroupKey().isEmpty()) {
                    if (!sourceItems.get(i).getGroupKey().equals(sourceItems.get(i - 1).getGroupKey())) {
                        if (groupStartIndex != 0 && allowGroupSelect) {
                            groupHeaderStates.set(groupStartIndex, "1");
                        }
                        groupHeaderStates.add("0");

                        groupStartIndex = i;
                        allowGroupSelect = true;
                    } else {
                        if (sourceItems.get(i).getSelected().equals("0")) {
                            allowGroupSelect = false;
                        }
                        groupHeaderStates.add("0");
                    }
                } else {
                    groupHeaderStates.add("0");
                }

                selectionStates.add(sourceItems.get(i).getSelected());
            }
            if (groupStartIndex != 0 && allowGroupSelect) {
                groupHeaderStates.set(groupStartIndex, "1");
            }

            ((MainActivity) context).setPointLabel(String.valueOf(selectedCount));
            // Clearing both flags makes the next rebuildVisibleItems read sourceItems.
            needsSave = false;
            isUserMenuLoaded = false;
            notifyDataSetChanged();

            ((MainActivity) context).setButtonBackground(false, 1);
            ((MainActivity) context).setButtonBackground(true, 2);
            ((MainActivity) context).setButtonBackground(true, 3);
        }
    }


    /**
     * Uploads the current selection as the user's menu. With a network and at least one selection,
     * it writes selectionStates into sourceItems and builds one menu entry per selected row. It
     * then merges in the "X" entries of menuGroups, replaces menuGroups and the host's menu ids,
     * and posts the result. With no selection, or no network, it shows a message dialog instead.
     */
    public void saveMenuSelection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network or an unavailable one all lead to the no-network
        // dialog.
        if (connectivityManager != null
                && connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()) {
            // A save needs at least one selected item.
            if (selectedCount != 0) {
                ArrayList<HomeItem2> homeItems = new ArrayList<>();

                ArrayList<String> tempMenuIds = new ArrayList<>();

                int itemMsort = 1;
                int size = sourceItems.size();
                // Loops over sourceItems but reads selectionStates by the same index, so both must
                // have the same length, as every rebuild ensures.
                for (int i = 0; i < size; i++) {
                    if (selectionStates.get(i).equals("1")) {
                        sourceItems.get(i).setSelected("1");
                        String msort;
                        // Sort keys number the selected rows in order from 1, padded to two
                        // digits: the 3rd selected row gets "XC03", the 12th "XC12".
                        if (itemMsort < 10) {
                            msort = "XC0" + String.valueOf(itemMsort);
                        } else {
                            msort = "XC" + String.valueOf(itemMsort);
                        }
                        tempMenuIds.add(sourceItems.get(i).getMenuId());
                        itemMsort++;
                        homeItems.add(new HomeItem2(msort, sourceItems.get(i).getMenuId(),
                                sourceItems.get(i).getTitle(),
                                sourceItems.get(i).getTitleTw(),
                                sourceItems.get(i).getTitleCn(),
                                sourceItems.get(i).getTitleJp(),
                                sourceItems.get(i).getImagePath()));
                    } else {
                        sourceItems.get(i).setSelected("0");
                    }
                }

                int menuSize = menuGroups.size();
                boolean isDone = true;
                StringBuilder indexStr = new StringBuilder();
                // Entries whose menu id starts with "X" are kept and all others are dropped. Those
                // in an unbroken run at the start keep their places ahead of the selected entries;
                // those after the first other id are appended. Example: ids X1, X2, A, X3 with
                // selections s1, s2 give X1, X2, s1, s2, X3.
                for (int i = 0; i < menuSize; i++) {
                    if (indexStr.length() > 0) {
                        indexStr.delete(0, indexStr.length());
                    }

                    indexStr.append(menuGroups.get(i).getMenuId());

                    // Trims the builder to its first character to test the id's prefix.
                    if (indexStr.delete(1, indexStr.length()).toString().equals("X")) {
                        if (isDone) {
                            homeItems.add(i, menuGroups.get(i));
                            tempMenuIds.add(i, menuGroups.get(i).getMenuId());
                        } else {
                            homeItems.add(menuGroups.get(i));
                            tempMenuIds.add(menuGroups.get(i).getMenuId());
                        }
                    } else {
                        isDone = false;
                    }
                }

                // menuGroups and the menu ids are replaced locally before the upload. They stay
                // replaced even when the post below is skipped or fails.
                menuGroups.clear();
                menuGroups.addAll(homeItems);

                ((MainActivity) context).getUserMenuIds().clear();
                ((MainActivity) context).getUserMenuIds().addAll(tempMenuIds);

                ((MainActivity) context).getContainer().refreshDetailPage();

                JSONArray menuData = new JSONArray();

                // Every entry needs both a sort key and a menu id. An entry lacking either clears
                // isOK, and then nothing is posted.
                final int menuCount = menuGroups.size();
                boolean isOK = true;
                for (int i = 0; i < menuCount; i++) {
                    try {
                        JSONObject menuJson = new JSONObject();
                        if (!menuGroups.get(i).getSort().isEmpty() && !menuGroups.get(i).getMenuId().isEmpty()) {
                            menuJson.put("msort", menuGroups.get(i).getSort());
                            menuJson.put("menuid", menuGroups.get(i).getMenuId());

                            menuData.put(menuJson);
                        } else {
                            isOK = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                }

                Map<String, String> params = new HashMap<>(
                        ApiClient.buildParams(false, context));
                params.put("menudata", menuData.toString());

                if (isOK) {
                    ApiClient.getInstance().getService()
                            .request("PostLargeAppUserMenu_v1.php", params).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // Any response, whatever its body, clears needsSave, resets the
                            // buttons, tells the host container the index changed and toggles the
                            // side menu. A failed request leaves needsSave set.
                            needsSave = false;

                            ((MainActivity) context).setButtonBackground(false, 1);
                            ((MainActivity) context).setButtonBackground(true, 2);
                            ((MainActivity) context).setButtonBackground(true, 3);

                            ((MainActivity) context).getContainer().onIndexChanged();

                            ((MainActivity) context).toggleSideMenu();
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }
                    });
                }
                // Skips DialogHelper.show below, because this branch prepared no dialog.
                return;
            } else {
                // With nothing selected, a single-button message is prepared; the call at the end
                // of the method shows it.
                DialogHelper.showTextMessage(context,
                        ((MainActivity) context).getText("I3_a"),
                        ((MainActivity) context).getText("I1_b"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            }
        } else {
            // With no network, the two-button variant is used, with an empty second label and a
            // null listener.
            DialogHelper.showTextMessageWithTwoButtons(context,
                    ((MainActivity) context).getText("X7_a"),
                    ((MainActivity) context).getText("X1_b"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, "", null);
        }
        // Displays whichever dialog one of the two branches above prepared.
        DialogHelper.show();
    }

    /**
     * Deselects everything without touching sourceItems, so resetVisibleItems can still restore
     * the selections held there while needsSave is true.
     */
    public void clearSelections() {
        needsSave = true;

        int size = selectionStates.size();
        for (int i = 0; i < size; i++) {
            if (selectionStates.get(i).equals("1")) {
                selectionStates.set(i, "0");
                selectedCount--;
            }

            // Indexes groupHeaderStates by the same i, which holds because every rebuild gives
            // both lists one entry per row.
            if (groupHeaderStates.get(i).equals("1")) {
                groupHeaderStates.set(i, "0");
            }
        }

        // The display copies are cleared separately because they don't share objects with
        // selectionStates.
        int menuSize = visibleItems.size();
        for (int i = 0; i < menuSize; i++) {
            if (visibleItems.get(i).getSelected().equals("1")) {
                visibleItems.get(i).setSelected("0");
            }
        }

        ((MainActivity) context).setPointLabel(String.valueOf(selectedCount));

        notifyDataSetChanged();

        ((MainActivity) context).setButtonBackground(true, 1);
        ((MainActivity) context).setButtonBackground(false, 2);
        ((MainActivity) context).setButtonBackground(true, 3);
    }

    /**
     * Requests GetLargeAppMenu_v1.php with the fixed app name and an empty maid and wsid, and
     * hands the reply body to parseUserMenu. A failed request changes nothing.
     */
    public void loadMenu() {
        Map<String, String> params = new HashMap<>();
        params.put("appname", "animemv");
        params.put("maid", "");
        params.put("wsid", "");

        ApiClient.getInstance().getService()
                .request("GetLargeAppMenu_v1.php", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                parseUserMenu(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Holds one row's views and routes its taps. As an inner class it reads and writes the
     * adapter's lists and counter directly.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View barView;
        private View lineView;
        private View rightMiddleTwoView;

        private TextView titleText;
        private TextView rightMiddleText;

        private ImageView arrowLargeImage;
        private ImageView arrowImage;

        public ItemViewHolder(View itemView) {
            super(itemView);
            barView = itemView.findViewById(R.id.viewBarInItemViewHolderLinearMain);
            lineView = itemView.findViewById(R.id.viewLineAtLayoutInItemViewHolderLinearMain);
            rightMiddleTwoView = itemView.findViewById(R.id.viewRightMiddleTwoAtLayoutInItemViewHolderLinearMain);
            titleText = itemView.findViewById(R.id.textTitleInItemViewHolderLinearMain);
            rightMiddleText = itemView.findViewById(R.id.textRightMiddleAtLayoutInItemViewHolderLinearMain);
            arrowLargeImage = itemView.findViewById(R.id.imageRightLargeAtLayoutInItemViewHolderLinearMain);
            arrowImage = itemView.findViewById(R.id.imageRightAtLayoutInItemViewHolderLinearMain);

            // Only the bar, the large arrow and the right-hand switch area receive taps.
            barView.setOnClickListener(this);
            arrowLargeImage.setOnClickListener(this);
            rightMiddleTwoView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row has no current adapter position, for example while pending
            // changes are not yet laid out, so such taps are dropped.
            final int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                final int id = v.getId();

                // The large arrow and a category's bar both expand or fold the category. A
                // header's bar folds its items, an item's bar toggles that item, and the switch
                // area toggles the whole group.
                if (id != R.id.imageRightLargeAtLayoutInItemViewHolderLinearMain) {
                    if (id == R.id.viewBarInItemViewHolderLinearMain) {
                        if (!visibleItems.get(pos).getGroupKey().isEmpty()) {
                            if (visibleItems.get(pos).getItemKey().isEmpty()) {
                                toggleSubItems(pos);
                            } else {
                                toggleItemSelection(pos);
                            }
                        } else {
                            toggleExpand(pos);
                        }
                    } else if (id == R.id.viewRightMiddleTwoAtLayoutInItemViewHolderLinearMain) {
                        toggleGroupSelection(pos);
                    }
                } else {
                    toggleExpand(pos);
                }
            }
        }

        /**
         * Flips a whole group from the header's switch area. When the header shows "1", every
         * selected item of the group is cleared; otherwise unselected items are selected until 20
         * are reached. The header state, the displayed copies, the point label and the list are
         * then refreshed.
         */
        private void toggleGroupSelection(int pos) {
            needsSave = true;

            int fullIndex = visibleItems.get(pos).getIndex();
            final int groupPos = fullIndex;

            int index = visibleItems.get(pos).getIndex();

            String groupName = sourceItems.get(fullIndex).getGroupKey();

            boolean state = false;
            if (groupHeaderStates.get(index).equals("1")) {
                state = true;
            }


            boolean isNext = true;
            boolean allSelected = true;
            // Walks sourceItems forward from the header while the group key matches, so hidden
            // items of the group change too.
            do {
                fullIndex++;
                if (fullIndex < sourceItems.size() && sourceItems.get(fullIndex).getGroupKey().equals(groupName)) {
                    if (state) {
                        if (selectionStates.get(fullIndex).equals("1")) {
                            selectionStates.set(fullIndex, "0");
                            allSelected = false;
                            selectedCount--;
                        }
                    } else {
                        if (selectionStates.get(fullIndex).equals("0")) {
                            // The cap ends the walk. With 18 selected and four unselected items,
                            // the first two are selected (19, 20), the third stops the walk, and
                            // the header stays "0".
                            if (selectedCount < 20) {
                                selectionStates.set(fullIndex, "1");
                                selectedCount++;
                            } else {
                                isNext = false;
                                allSelected = false;
                            }
                        }
                    }
                } else {
                    isNext = false;
                }
            } while (isNext);

            int testSize = visibleItems.size();
            // Deselecting any item sets allSelected false, so a header that showed "1" becomes
            // "0".
            if (allSelected) {
                groupHeaderStates.set(groupPos, "1");
            } else {
                groupHeaderStates.set(groupPos, "0");
            }

            // Rewrites every displayed copy from selectionStates, since the walk changed only the
            // parallel list.
            for (int i = 0; i < testSize; i++) {
                final int targetIndex = visibleItems.get(i).getIndex();
                visibleItems.get(i).setSelected(selectionStates.get(targetIndex));
            }

            ((MainActivity) context).setPointLabel(String.valueOf(selectedCount));

            notifyDataSetChanged();

            ((MainActivity) context).setButtonBackground(true, 1);
            ((MainActivity) context).setButtonBackground(true, 2);
            ((MainActivity) context).setButtonBackground(true, 3);
        }

        /**
         * Toggles one item, refusing a new selection at 20, then recomputes its group header. The
         * header becomes "1" only if this item is now selected and walks in both directions
         * through its group's displayed rows meet no unselected item.
         */
        private void toggleItemSelection(int pos) {
            needsSave = true;

            if (visibleItems.get(pos).getSelected().equals("1")) {
                // The count guard keeps selectedCount from going negative; a selected row with a
                // count of 0 stays selected.
                if (selectedCount > 0) {
                    visibleItems.get(pos).setSelected("0");

                    int index = visibleItems.get(pos).getIndex();
                    selectionStates.set(index, "0");

                    selectedCount--;
                }
            } else {
                // At 20 an unselected item stays unselected, but the point label and header are
                // still refreshed.
                if (selectedCount < 20) {
                    visibleItems.get(pos).setSelected("1");

                    int index = visibleItems.get(pos).getIndex();
                    selectionStates.set(index, "1");

                    selectedCount++;
                }
            }
            ((MainActivity) context).setPointLabel(String.valueOf(selectedCount));

            // scan the neighbouring items of the group to update its header state
            boolean state = false;

            if (visibleItems.get(pos).getSelected().equals("1")) {
                state = true;
            }

            final int thisPos = pos;
            int nextPos = thisPos;
            int currentPos = thisPos;

            String groupName = visibleItems.get(thisPos).getGroupKey();

            boolean isNext = true;
            boolean isPre = true;
            boolean testNext = true;
            boolean testPre = true;

            // Both directions advance in one loop until each has stopped. The forward walk stops
            // at the first row of another group or at an unselected item.
            do {
                if (isNext) {
                    nextPos++;
                    if (nextPos < visibleItems.size() && visibleItems.get(nextPos).getGroupKey().equals(groupName)) {
                        if (visibleItems.get(nextPos).getSelected().equals("0")) {
                            isNext = false;
                            testNext = false;
                        }
                    } else {
                        isNext = false;
                    }
                }

                if (isPre) {
                    currentPos--;
                    if (currentPos >= 0) {
                        // The backward walk stops when the row before belongs to another group,
                        // which leaves currentPos on the group's first row, its header, unless an
                        // unselected item stopped it earlier. The header's own selection is never
                        // tested.
                        if (visibleItems.get(currentPos - 1).getGroupKey().equals(groupName) && visibleItems.get(currentPos).getGroupKey().equals(groupName)) {
                            if (visibleItems.get(currentPos).getSelected().equals("0")) {
                                isPre = false;
                                testPre = false;
                            }
                        } else {
                            isPre = false;
                        }
                    } else {
                        isPre = false;
                    }
                }
            } while (isNext || isPre);

            if (!testNext || !testPre || !state) {
                groupHeaderStates.set(visibleItems.get(currentPos).getIndex(), "0");
            }

            // When all checks pass, currentPos is the header row, so its full index gets "1".
            if (testNext && testPre && state) {
                groupHeaderStates.set(visibleItems.get(currentPos).getIndex(), "1");
            }

            notifyDataSetChanged();
            ((MainActivity) context).setButtonBackground(true, 1);
            ((MainActivity) context).setButtonBackground(true, 2);
            ((MainActivity) context).setButtonBackground(true, 3);
        }

        /**
         * Expands or folds a category. The category's flag in sourceItems is flipped, and every
         * following row with the same category key is made visible or hidden to match. Expanding
         * therefore also shows items of groups folded earlier. The displayed list is then rebuilt
         * from sourceItems with selections from selectionStates.
         */
        private void toggleExpand(int pos) {
            int fullIndex = visibleItems.get(pos).getIndex();

            boolean expand = false;
            if (sourceItems.get(fullIndex).isExpanded()) {
                sourceItems.get(fullIndex).setExpanded(false);
            } else {
                sourceItems.get(fullIndex).setExpanded(true);
                expand = true;
            }

            boolean isDone = true;

            String groupName = sourceItems.get(fullIndex).getCategoryKey();

            // The loop ends at the first row of another category, or after the last row has been
            // handled, so it never reads past the end.
            do {
                fullIndex++;
                if (fullIndex < sourceItems.size() && sourceItems.get(fullIndex).getCategoryKey().equals(groupName)) {
                    if (expand) {
                        sourceItems.get(fullIndex).setVisible(true);
                    } else {
                        sourceItems.get(fullIndex).setVisible(false);
                    }
                } else {
                    isDone = false;
                }
            } while (isDone && fullIndex < sourceItems.size() - 1);

            // Rebuilt from sourceItems even when a user menu was loaded. Selections come from
            // selectionStates, so taps not yet saved survive.
            visibleItems.clear();
            int menuSize = sourceItems.size();
            for (int i = 0; i < menuSize; i++) {
                if (sourceItems.get(i).isVisible()) {
                    ContentItem item = new ContentItem(
                            sourceItems.get(i).getIndex(),
                            sourceItems.get(i).getCategoryKey(),
                            sourceItems.get(i).getGroupKey(),
                            sourceItems.get(i).getItemKey(),
                            sourceItems.get(i).getTitle(),
                            sourceItems.get(i).getTitleTw(),
                            sourceItems.get(i).getTitleCn(),
                            sourceItems.get(i).getTitleJp(),
                            sourceItems.get(i).getImagePath(),
                            sourceItems.get(i).getExtraValue(),
                            sourceItems.get(i).getMenuId(),
                            sourceItems.get(i).isVisible(),
                            sourceItems.get(i).isExpanded(),
                            selectionStates.get(i),
                            sourceItems.get(i).isHeader());
                    visibleItems.add(item);
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Shows or hides a group's items from its header. Each row after the header is flipped
         * while its item key is non-empty, so the walk ends at the next header or category. Each
         * row flips its own state rather than all being set to one value.
         */
        private void toggleSubItems(int pos) {
            int fullIndex = visibleItems.get(pos).getIndex();

            boolean isDone = true;

            do {
                fullIndex++;
                if (fullIndex < sourceItems.size() && !sourceItems.get(fullIndex).getItemKey().isEmpty()) {
                    if (sourceItems.get(fullIndex).isVisible()) {
                        sourceItems.get(fullIndex).setVisible(false);
                    } else {
                        sourceItems.get(fullIndex).setVisible(true);
                    }
                } else {
                    isDone = false;
                }
            } while (isDone);

            // Same rebuild as in toggleExpand, keeping unsaved selections from selectionStates.
            visibleItems.clear();
            for (int i = 0; i < sourceItems.size(); i++) {
                if (sourceItems.get(i).isVisible()) {
                    ContentItem item = new ContentItem(
                            sourceItems.get(i).getIndex(),
                            sourceItems.get(i).getCategoryKey(),
                            sourceItems.get(i).getGroupKey(),
                            sourceItems.get(i).getItemKey(),
                            sourceItems.get(i).getTitle(),
                            sourceItems.get(i).getTitleTw(),
                            sourceItems.get(i).getTitleCn(),
                            sourceItems.get(i).getTitleJp(),
                            sourceItems.get(i).getImagePath(),
                            sourceItems.get(i).getExtraValue(),
                            sourceItems.get(i).getMenuId(),
                            sourceItems.get(i).isVisible(),
                            sourceItems.get(i).isExpanded(),
                            selectionStates.get(i),
                            sourceItems.get(i).isHeader());
                    visibleItems.add(item);
                }
            }

            notifyDataSetChanged();
        }
    }
}
