/*
 * Turns the server's JSON responses for the home screen into in-memory lists and pushes them to a
 * HomeView. The lists are menu rows, user shortcuts, banners, goods, layers and cards. openPage
 * rebuilds almost all of these lists in one pass, showPage rebuilds only the goods, and navigateTo
 * builds a card list that goes straight to the view. The getters hand out the same list objects
 * that these methods clear and refill, so callers see later reloads. Sign-in, sign-out, billing
 * and purchase lookups are forwarded to a PaymentAccountManager that receives this presenter when
 * it is built. Helpers for the device locale, dates and network state complete the class.
 */
package com.milatra.www.animemusic.home.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.facebook.login.LoginManager;
import com.milatra.www.animemusic.database.entity.DbEntry;
import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.helper.PrefsHelper;
import com.milatra.www.animemusic.helper.SignInDialog;
import com.milatra.www.animemusic.home.BannerItem;
import com.milatra.www.animemusic.home.ContentItem;
import com.milatra.www.animemusic.home.HomeItem;
import com.milatra.www.animemusic.home.HomeItem2;
import com.milatra.www.animemusic.home.LayerItem;
import com.milatra.www.animemusic.home.payment.PaymentAccountManager;
import com.milatra.www.animemusic.home.view.HomeView;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.menu.FavoriteCard;
import com.milatra.www.animemusic.menu.WebItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePresenter implements PageController {
    /**
     * Kept in step with menuIdList: openPage adds one menuid there for every row added here, so
     * both lists share indexes and menuIdList.indexOf gives a row position.
     */
    private ArrayList<ContentItem> contentItems = new ArrayList<>();
    private ArrayList<String> menuIdList = new ArrayList<>();
    /**
     * Parallel to userMenuIds; both are filled in the same iteration of the umdata loop, so an
     * index in one matches the other.
     */
    private ArrayList<HomeItem2> userMenuEntries = new ArrayList<>();
    private ArrayList<String> userMenuIds = new ArrayList<>();
    /**
     * Parallel to menuEntries, filled entry by entry from mldata.
     */
    private ArrayList<String> menuIds = new ArrayList<>();
    /**
     * These two formats, in the default locale, are shared by parseDate, formatCurrentTime and
     * every instance of the class.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private HomeView view;
    private SignInDialog authHelper;
    private ArrayList<HomeItem2> menuEntries = new ArrayList<>();
    private ArrayList<BannerItem> banners = new ArrayList<>();
    private ArrayList<HomeItem> goodsList = new ArrayList<>();
    private ArrayList<LayerItem> layerItems = new ArrayList<>();
    private ArrayList<LayerItem> layerSubItems = new ArrayList<>();
    /**
     * Created in the constructor and never replaced, so every delegating method below relies on it
     * being non-null.
     */
    private PaymentAccountManager loader;

    public HomePresenter(HomeView view) {
        this.view = view;
        loader = new PaymentAccountManager(this);
    }

    /**
     * Scans contentItems in order and returns the extra value of the first row whose menu id
     * equals key. If nothing matches, including when the list is empty before openPage has run, it
     * returns the empty string.
     */
    public String findValueByKey(String key) {
        int size = this.contentItems.size();
        String value = "";
        boolean searching = true;
        int index = 0;

        while (searching && index < size) {
            if (this.contentItems.get(index).getMenuId().equals(key)) {
                value = this.contentItems.get(index).getExtraValue();
                searching = false;
            } else {
                ++index;
            }
        }

        return value;
    }

    /**
     * Picks the date-only or the date-and-time pattern. When the text does not parse, it prints
     * the stack trace and returns null, so callers must check for null.
     */
    public Date parseDate(boolean dateOnly, String text) {
        Date date = null;

        try {
            date = (dateOnly ? DATE_FORMAT : DATE_TIME_FORMAT) .parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Moves a time by amount days or minutes; a negative amount moves it back, so inDays false
     * with -30 goes back half an hour. When fromDate is false, the date argument is ignored and
     * the shift starts from the current time.
     */
    public Date shiftDate(boolean fromDate, boolean inDays, Date date, int amount) {
        Calendar calendar = Calendar.getInstance();
        if (fromDate) {
            calendar.setTime(date);
        }

        if (inDays) {
            calendar.add(Calendar.DATE, amount);
        } else {
            calendar.add(Calendar.MINUTE, amount);
        }

        return calendar.getTime();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        loader.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void signOut(Context context) {
        // signs out of the provider that was used, then wipes the stored user data
        switch (PrefsHelper.getString2(context, "signInType")) {
            case "facebook":
                LoginManager.getInstance().logOut();
                break;
            case "google":
                // For a Google sign-in, ends the session and then revokes the app's access, both
                // on the client returned by the manager.
                com.google.android.gms.auth.api.Auth.GoogleSignInApi.signOut(loader.getGoogleApiClient(context));
                com.google.android.gms.auth.api.Auth.GoogleSignInApi.revokeAccess(loader.getGoogleApiClient(context));
                break;
            default:
                break;
        }
        // The stored user fields are cleared whatever the sign-in type was, including an empty or
        // unknown one. Afterwards the context is cast to MainActivity to request a sync, so
        // callers must pass that activity.
        PrefsHelper.putString2(context.getApplicationContext(), "userMaid", "");
        PrefsHelper.putString2(context.getApplicationContext(), "userEmail", "");
        PrefsHelper.putString2(context.getApplicationContext(), "userWsid", "");
        PrefsHelper.putString2(context.getApplicationContext(), "userVoucher", "");
        PrefsHelper.putString2(context.getApplicationContext(), "userImg", "");
        PrefsHelper.putString2(context.getApplicationContext(), "signInType", "");
        PrefsHelper.putBoolean2(context.getApplicationContext(), "firstSingleGame", false);
        ((MainActivity)context).requestSync();
    }

    /**
     * Rebuilds only goodsList from the response; the other lists and the view are left untouched.
     */
    @Override
    public void showPage(Context context, String response) {
        try {
            JSONObject json = new JSONObject(response);

            if (goodsList.size() > 0)
                goodsList.clear();

            // Goods are cleared first, so a response without gdata leaves the list empty.
            if (json.has("gdata")) {
                JSONArray goodsArray = new JSONArray(json.getString("gdata"));
                // Every field is read with getString, so a missing key throws a JSONException that
                // is caught below, leaving only the goods parsed before the bad record.
                for (int j = 0, len = goodsArray.length(); j < len; ++j)
                    goodsList.add(new HomeItem(goodsArray.getJSONObject(j).getString("pid"), goodsArray.getJSONObject(j).getString("title"), goodsArray.getJSONObject(j).getString("title_tw"), goodsArray.getJSONObject(j).getString("title_ch"), goodsArray.getJSONObject(j).getString("title_jp"), goodsArray.getJSONObject(j).getString("details"), goodsArray.getJSONObject(j).getString("details_tw"), goodsArray.getJSONObject(j).getString("details_ch"), goodsArray.getJSONObject(j).getString("details_jp"), goodsArray.getJSONObject(j).getString("price"), goodsArray.getJSONObject(j).getString("title_img"), goodsArray.getJSONObject(j).getString("title_off_img"), goodsArray.getJSONObject(j).getString("details_img"), goodsArray.getJSONObject(j).getString("details_off_img"), goodsArray.getJSONObject(j).getString("CardBuy")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void startIntent(Intent intent) {
        view.launchIntent(intent);
    }

    public void handleIntent(Intent intent, Context context) {
        loader.handleGoogleSignIn(intent, context);
    }

    public void launchPurchase(String id, Activity activity) {
        loader.launchPurchase(id, activity);
    }

    /**
     * Stores the ad key and version, then rebuilds each list from its own section: mdata, mldata,
     * umdata, idata, gdata and tdata. It shows the menu rows and user shortcuts only when the
     * whole response parses.
     */
    @Override
    public void openPage(String response, Context context) {
        String text;
        try {
            JSONObject json = new JSONObject(response);
            // adkey4 wins unless it is empty, in which case adkey3 is stored instead; both keys
            // must exist or parsing stops here.
            PrefsHelper.putString2(context.getApplicationContext(), "adKey", text = json.getString("adkey4") .isEmpty() ? json.getString("adkey3"): json.getString("adkey4"));
            PrefsHelper.putString2(context.getApplicationContext(), "version", text = json.getString("a_version"));
            // All lists are cleared before refilling, so a section missing from the response
            // leaves its list empty rather than stale.
            if (contentItems.size() > 0)
                contentItems.clear();
            if (menuIdList.size() > 0)
                menuIdList.clear();

            // Flattens the records into a three-level list: a group row when amid changes, a
            // sub-row when aaid changes, then one item row per record.
            if (json.has("mdata")) {
                text = json.getString("mdata");
                JSONArray menuArray = new JSONArray(text);
                // lastAmid and text remember the last amid and aaid seen. Grouping only merges
                // adjacent records, so an amid that comes back later gets a second group row.
                String lastAmid = "";
                int position = 0;
                text = "";

                boolean visible, expanded;
                for(int i = 0; i < menuArray.length(); ++i) {
                    // Only a group row created from the first record starts expanded; if that
                    // record has count "0", no group row is expanded.
                    expanded = i == 0;
                    // Sub-rows and item rows are visible only inside group "C"; group rows are
                    // always created visible.
                    visible = menuArray.getJSONObject(i).getString("amid").equals("C");
                    // Records whose count is exactly "0" add no rows at all.
                    if (!menuArray.getJSONObject(i).getString("count").equals("0")) {
                        if (!menuArray.getJSONObject(i).getString("amid").equals(lastAmid)) {
                            lastAmid = menuArray.getJSONObject(i).getString("amid");
                            // position counts every row added, so it equals the row's index in
                            // contentItems. The final argument is true for the group and sub rows
                            // and false for item rows.
                            contentItems.add(new ContentItem(position, menuArray.getJSONObject(i).getString("amid"), "", "", menuArray.getJSONObject(i).getString("amname"), menuArray.getJSONObject(i).getString("amname_tw"), menuArray.getJSONObject(i).getString("amname_ch"), menuArray.getJSONObject(i).getString("amname_jp"), "", "", "", true, expanded, "0", true));
                            menuIdList.add(menuArray.getJSONObject(i).getString("menuid"));
                            ++position;
                        }

                        // text starts empty for the whole loop and is not reset when a new group
                        // begins.
                        if (!menuArray.getJSONObject(i).getString("aaid").equals(text)) {
                            text = menuArray.getJSONObject(i).getString("aaid");
                            contentItems.add(new ContentItem(position, menuArray.getJSONObject(i).getString("amid"), menuArray.getJSONObject(i).getString("aaid"), "", menuArray.getJSONObject(i).getString("aaname"), menuArray.getJSONObject(i).getString("aaname_tw"), menuArray.getJSONObject(i).getString("aaname_ch"), menuArray.getJSONObject(i).getString("aaname_jp"), "", "", "", visible, false, "0", true));
                            menuIdList.add(menuArray.getJSONObject(i).getString("menuid"));
                            ++position;
                        }

                        // Example: records (A,1), (A,1) and (A,2) produce a group row A at 0,
                        // sub-row 1 at 1, items at 2 and 3, sub-row 2 at 4 and an item at 5.
                        contentItems.add(new ContentItem(position, menuArray.getJSONObject(i).getString("amid"), menuArray.getJSONObject(i).getString("aaid"), menuArray.getJSONObject(i).getString("aiid"), menuArray.getJSONObject(i).getString("ainame"), menuArray.getJSONObject(i).getString("ainame_tw"), menuArray.getJSONObject(i).getString("ainame_ch"), menuArray.getJSONObject(i).getString("ainame_jp"), menuArray.getJSONObject(i).getString("path_img"), menuArray.getJSONObject(i).getString("is_sort"), menuArray.getJSONObject(i).getString("menuid"), visible, false, menuArray.getJSONObject(i).getString("istop"), false));
                        menuIdList.add(menuArray.getJSONObject(i).getString("menuid"));
                        ++position;
                    }
                }
            }

            if (this.menuIds.size() > 0)
                this.menuIds.clear();
            if (this.menuEntries.size() > 0)
                this.menuEntries.clear();
            // Menu entries from mldata get an empty sort value and an empty image path, in the
            // same argument order that the user entries below use.
            if (json.has("mldata")) {
                text = json.getString("mldata");
                JSONArray menuListArray = new JSONArray(text);
                for (int i = 0, len = menuListArray.length(); i < len; ++i) {
                    this.menuIds.add(menuListArray.getJSONObject(i).getString("menuid"));
                    this.menuEntries.add(new HomeItem2("", menuListArray.getJSONObject(i).getString("menuid"), menuListArray.getJSONObject(i).getString("mename"), menuListArray.getJSONObject(i).getString("mename_tw"), menuListArray.getJSONObject(i).getString("mename_ch"), menuListArray.getJSONObject(i).getString("mename_jp"), ""));
                }
            }

            if (userMenuEntries.size() > 0) userMenuEntries.clear();
            if (userMenuIds.size() > 0) userMenuIds.clear();
            if (json.has("umdata")) {
                text = json.getString("umdata");
                JSONArray userMenuArray = new JSONArray(text);
                for (int i = 0, len = userMenuArray.length(); i < len; ++i) {
                    // A user entry is kept only if its menuid is known from mdata or mldata;
                    // unknown ids are silently dropped.
                    if (this.menuIdList.contains(userMenuArray.getJSONObject(i).getString("menuid")) || this.menuIds.contains(userMenuArray.getJSONObject(i).getString("menuid"))) {
                        this.userMenuIds.add(userMenuArray.getJSONObject(i).getString("menuid"));
                        String name, nameTw, nameCh, nameJp, imagePath;
                        int index;
                        // When an id is in both sources, the mldata entry takes priority and mdata
                        // is not consulted.
                        if (!this.menuIds.contains(userMenuArray.getJSONObject(i).getString("menuid"))) {
                            // Header rows carry the menuid of the record that created them, so
                            // indexOf can land on a group row. For example, a group row at 0 and a
                            // sub-row at 1 both match, and the code skips ahead to the item at 2.
                            index = this.menuIdList.indexOf(userMenuArray.getJSONObject(i).getString("menuid"));
                            // header rows are skipped, taking the first following row that is not one
                            if (!contentItems.get(index).isHeader()) {
                                name = contentItems.get(index).getTitle();
                                nameTw = contentItems.get(index).getTitleTw();
                                nameCh = contentItems.get(index).getTitleCn();
                                nameJp = contentItems.get(index).getTitleJp();
                                imagePath = contentItems.get(index).getImagePath();
                            } else if (!contentItems.get(index + 1).isHeader()) {
                                name = contentItems.get(index + 1).getTitle();
                                nameTw = contentItems.get(index + 1).getTitleTw();
                                nameCh = contentItems.get(index + 1).getTitleCn();
                                nameJp = contentItems.get(index + 1).getTitleJp();
                                imagePath = contentItems.get(index + 1).getImagePath();
                            } else {
                                name = contentItems.get(index + 2).getTitle();
                                nameTw = contentItems.get(index + 2).getTitleTw();
                                nameCh = contentItems.get(index + 2).getTitleCn();
                                nameJp = contentItems.get(index + 2).getTitleJp();
                                imagePath = contentItems.get(index + 2).getImagePath();
                            }
                        } else {
                            // Names come from the mldata entry; its image path is the empty string
                            // set above.
                            index = this.menuIds.indexOf(userMenuArray.getJSONObject(i).getString("menuid"));
                            name = this.menuEntries.get(index).getTitle();
                            nameTw = this.menuEntries.get(index).getTitleTw();
                            nameCh = this.menuEntries.get(index).getTitleCn();
                            nameJp = this.menuEntries.get(index).getTitleJp();
                            imagePath = this.menuEntries.get(index).getImagePath();
                        }

                        // The user's msort is kept with the entry; no sorting is done here.
                        this.userMenuEntries.add(new HomeItem2(userMenuArray.getJSONObject(i).getString("msort"), userMenuArray.getJSONObject(i).getString("menuid"), name, nameTw, nameCh, nameJp, imagePath));
                    }
                }
            }

            if (banners.size() > 0)
                banners.clear();
            // Banners are rebuilt from idata, one BannerItem per record.
            if (json.has("idata")) {
                text = json.getString("idata");
                JSONArray bannerArray = new JSONArray(text);
                for (int i = 0, len = bannerArray.length(); i < len; i++)
                    banners.add(new BannerItem(bannerArray.getJSONObject(i).getString("litype"), bannerArray.getJSONObject(i).getString("title"), bannerArray.getJSONObject(i).getString("title_tw"), bannerArray.getJSONObject(i).getString("title_ch"), bannerArray.getJSONObject(i).getString("title_jp"), bannerArray.getJSONObject(i).getString("detail"), bannerArray.getJSONObject(i).getString("detail_tw"), bannerArray.getJSONObject(i).getString("detail_ch"), bannerArray.getJSONObject(i).getString("detail_jp"), bannerArray.getJSONObject(i).getString("title_img"), bannerArray.getJSONObject(i).getString("detail_img")));
            }

            if (goodsList.size() > 0)
                goodsList.clear();

            // Same goods parsing as showPage, so after openPage both paths leave goodsList in the
            // same form.
            if (json.has("gdata")) {
                text = json.getString("gdata");
                JSONArray goodsArray = new JSONArray(text);
                for (int i = 0, len = goodsArray.length(); i < len; ++i)
                    goodsList.add(new HomeItem(goodsArray.getJSONObject(i).getString("pid"), goodsArray.getJSONObject(i).getString("title"), goodsArray.getJSONObject(i).getString("title_tw"), goodsArray.getJSONObject(i).getString("title_ch"), goodsArray.getJSONObject(i).getString("title_jp"), goodsArray.getJSONObject(i).getString("details"), goodsArray.getJSONObject(i).getString("details_tw"), goodsArray.getJSONObject(i).getString("details_ch"), goodsArray.getJSONObject(i).getString("details_jp"), goodsArray.getJSONObject(i).getString("price"), goodsArray.getJSONObject(i).getString("title_img"), goodsArray.getJSONObject(i).getString("title_off_img"), goodsArray.getJSONObject(i).getString("details_img"), goodsArray.getJSONObject(i).getString("details_off_img"), goodsArray.getJSONObject(i).getString("CardBuy")));
            }

            if (layerItems.size() > 0)
                layerItems.clear();
            if (layerSubItems.size() > 0)
                layerSubItems.clear();

            // Each tdata record becomes one LayerItem with the same fifteen fields used for its
            // children.
            if (json.has("tdata")) {
                text = json.getString("tdata");
                JSONArray layerArray = new JSONArray(text);
                for (int i = 0, len = layerArray.length(); i < len; ++i) {
                    layerItems.add(new LayerItem(layerArray.getJSONObject(i).getString("layer"), layerArray.getJSONObject(i).getString("title"), layerArray.getJSONObject(i).getString("title_tw"), layerArray.getJSONObject(i).getString("title_ch"), layerArray.getJSONObject(i).getString("title_jp"), layerArray.getJSONObject(i).getString("detail"), layerArray.getJSONObject(i).getString("detail_tw"), layerArray.getJSONObject(i).getString("detail_ch"), layerArray.getJSONObject(i).getString("detail_jp"), layerArray.getJSONObject(i).getString("img_path"), layerArray.getJSONObject(i).getString("excel_en"), layerArray.getJSONObject(i).getString("excel_tw"), layerArray.getJSONObject(i).getString("excel_ch"), layerArray.getJSONObject(i).getString("excel_jp"), layerArray.getJSONObject(i).getString("lttype")));
                    // Children from every layer's optional data array go into the single
                    // layerSubItems list, in order, with no link back to their parent layer.
                    if (layerArray.getJSONObject(i).has("data")) {
                        String subData = layerArray.getJSONObject(i).getString("data");
                        JSONArray subArray = new JSONArray(subData);
                        for (int j = 0, len2 = subArray.length(); j < len2; ++j)
                            layerSubItems.add(new LayerItem(subArray.getJSONObject(j).getString("layer"), subArray.getJSONObject(j).getString("title"), subArray.getJSONObject(j).getString("title_tw"), subArray.getJSONObject(j).getString("title_ch"), subArray.getJSONObject(j).getString("title_jp"), subArray.getJSONObject(j).getString("detail"), subArray.getJSONObject(j).getString("detail_tw"), subArray.getJSONObject(j).getString("detail_ch"), subArray.getJSONObject(j).getString("detail_jp"), subArray.getJSONObject(j).getString("img_path"), subArray.getJSONObject(j).getString("excel_en"), subArray.getJSONObject(j).getString("excel_tw"), subArray.getJSONObject(j).getString("excel_ch"), subArray.getJSONObject(j).getString("excel_jp"), subArray.getJSONObject(j).getString("lttype")));
                    }
                }
            }

            // The view receives the menu rows and user shortcuts only after every section has
            // parsed.
            view.showHomeContent(this.contentItems, this.userMenuEntries);
        } catch(JSONException e) {
            // On a parse error, sections before the failure are already rebuilt, later ones stay
            // cleared, and the view is not updated.
            e.printStackTrace();
        }
    }

    public void signOutDevice(String deviceId, String token, boolean cancel, Context context) {
        loader.signOutDevice(deviceId, token, cancel, context);
    }

    /**
     * setLoading and isLoaded read and write the view's orderAgain flag, so the view holds that
     * state, not the presenter.
     */
    @Override
    public void setLoading(boolean loading) {
        view.setOrderAgain(loading);
    }

    /**
     * Passes the three string arrays straight to the view's sign-out dialog.
     */
    @Override
    public void setWordLists(String[] first, String[] second, String[] third) {
        view.showSignOutDialog(first, second, third);
    }

    @Override
    public boolean isLoaded() {
        return view.getOrderAgain();
    }

    /**
     * Formats the current time with the date-only or the full pattern.
     */
    public String formatCurrentTime(boolean dateOnly) {
        Calendar calendar = Calendar.getInstance();
        return (dateOnly ? DATE_FORMAT : DATE_TIME_FORMAT).format(calendar.getTime());
    }

    /**
     * Hands navigation to the view.
     */
    @Override
    public void reset() {
        view.navigateToPlayerOrEdit();
    }

    /**
     * Calls the manager's getGoogleApiClient and discards the result; the call is made only for
     * its effect inside the manager.
     */
    public void initAuth(Context context) {
        loader.getGoogleApiClient(context);
    }

    /**
     * Builds a FavoriteCard for each cdata record and gives the whole list to the view.
     */
    @Override
    public void navigateTo(String response, Context context) {
        ArrayList<FavoriteCard> cards = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(response);

            // cdata is required: if it is missing, getString throws, nothing is shown and the
            // error is only printed.
            JSONArray cardArray = new JSONArray(json.getString("cdata"));
            for (int i = 0, len = cardArray.length(); i < len; ++i) {
                ArrayList<WebItem> webItems = new ArrayList<>();
                if (cardArray.getJSONObject(i).has("data")) {
                    String data = cardArray.getJSONObject(i).getString("data");
                    JSONArray webArray = new JSONArray(data);
                    for (int j = 0, len2 = webArray.length(); j < len2; ++j)
                        webItems.add(new WebItem(webArray.getJSONObject(j).getString("webid"), webArray.getJSONObject(j).getString("wtitle"), webArray.getJSONObject(j).getString("wtitle_tw"), webArray.getJSONObject(j).getString("wtitle_ch"), webArray.getJSONObject(j).getString("wtitle_jp"), webArray.getJSONObject(j).getString("path_img"), webArray.getJSONObject(j).getString("total")));
                }

                // A card with no data key and a card with an empty data array both use the
                // constructor without web items.
                if (webItems.size() == 0) {
                    cards.add(new FavoriteCard(cardArray.getJSONObject(i).getString("cid"), cardArray.getJSONObject(i).getString("cname"), cardArray.getJSONObject(i).getString("cgrid"), cardArray.getJSONObject(i).getString("oid"), cardArray.getJSONObject(i).getString("ctype"), cardArray.getJSONObject(i).getString("edate"), cardArray.getJSONObject(i).getString("total"), cardArray.getJSONObject(i).getString("is_use"), cardArray.getJSONObject(i).getString("renew")));
                } else {
                    cards.add(new FavoriteCard(cardArray.getJSONObject(i).getString("cid"), cardArray.getJSONObject(i).getString("cname"), cardArray.getJSONObject(i).getString("cgrid"), cardArray.getJSONObject(i).getString("oid"), cardArray.getJSONObject(i).getString("ctype"), cardArray.getJSONObject(i).getString("edate"), cardArray.getJSONObject(i).getString("total"), cardArray.getJSONObject(i).getString("is_use"), cardArray.getJSONObject(i).getString("renew"), webItems));
                }
            }

            view.setTubeList(cards);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up pid among the activity's banner items, each cast to HomeItem. It returns true when
     * the matching item's purchased value is "NO", and false when nothing matches.
     */
    @Override
    public boolean hasCachedPage(Context context, String pid) {
        boolean notBought = false;
        MainActivity activity = (MainActivity)context;
        int size = activity.getBannerItems().size();
        int index = 0;

        // The body runs before the bound is checked, so the list must hold at least one item when
        // this is called.
        do {
            if (((HomeItem)activity.getBannerItems().get(index)).getProductId().equals(pid)) {
                // Every match overwrites the result, so with duplicate product ids the last one
                // decides.
                notBought = ((HomeItem)activity.getBannerItems().get(index)) .getPurchased().equals("NO");
            }
        } while (++index < size);

        return notBought;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Picks the language variant of a purchase item's text, then rewrites the first markup
     * sequence it finds.
     */
    public String getLocalizedTitle(String id, Context context) {
        String text;
        String language = getLanguage();

        // The text getters are called on the result without a null check, so the id must exist for
        // the manager's lookup.
        DbEntry result = loader.findPurchaseItem(id, context);
        switch (language) {
            // Chinese uses the CN or TW text by country; any other Chinese region falls back to
            // English.
            case "zh":
                switch (getCountry()) {
                    case "CN":
                        text = result.getWordCN();
                        break;
                    case "TW":
                        text = result.getWordTW();
                        break;
                    default:
                        text = result.getWordEN();
                        break;
                }
                break;
            // Both the "jp" and "ja" language codes select the Japanese text.
            case "jp":
            case "ja":
                text = result.getWordJP();
                break;
            default:
                text = result.getWordEN();
                break;
        }


        // turns the first markup break into a line break and restores escaped quotes
        if (text.contains("<")) {
            StringBuilder builder = new StringBuilder(text);
            int index = builder.indexOf("<");
            // Replaces the first '<' and the character after it with one newline; only the first
            // occurrence is changed.
            builder.replace(index, index + 2, "\n");
            return builder.toString();
        } else if (text.contains("&lt;")) {
            StringBuilder builder = new StringBuilder(text);
            int index = builder.indexOf("&");
            // Replaces the eight characters starting at the first '&' with a newline.
            builder.replace(index, index + 8, "\n");
            return builder.toString();
        } else if (text.contains("&quot;")) {
            StringBuilder builder = new StringBuilder(text);
            // Replaces at most two quote entities, so `say &quot;hi&quot;` becomes `say "hi"` and
            // any third one stays.
            int index = builder.indexOf("&");
            builder.replace(index, index + 6, "\"");
            index = builder.indexOf("&quot;");
            if (index >= 0) builder.replace(index, index + 6, "\"");
            return builder.toString();
        } else {
            return text;
        }
    }

    /**
     * Both loadAccountInfo and loadUserData call checkPurchases; they differ only in the flag,
     * true here and false there.
     */
    public void loadAccountInfo(Context context) {
        loader.checkPurchases(context, true);
    }

    /**
     * Same lookup that getLocalizedTitle uses, returned without any text processing.
     */
    public DbEntry queryDetail(String id, Context context) {
        return loader.findPurchaseItem(id, context);
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public void registerFacebookLogin(Context context) {
        loader.loginWithFacebook(context);
    }

    /**
     * Maps the locale to a short code: "TW", "CH" for mainland China, "JP", or "EN" for everything
     * else. For example zh with HK gives "EN".
     */
    public String getLanguageCode() {
        String language = getLanguage();
        byte languageIndex = -1;
        // Each case constant is the hash of the string it is then compared with; for example "ja"
        // gives 106*31+97 = 3383. The equals check is still needed because different strings can
        // share a hash.
        switch(language.hashCode()) {
            case 3383:
                if (language.equals("ja")) {
                    languageIndex = 1;
                }
                break;
            case 3398:
                if (language.equals("jp")) {
                    languageIndex = 1;
                }
                break;
            case 3886:
                if (language.equals("zh")) {
                    languageIndex = 0;
                }
        }

        switch (languageIndex) {
            case 0:
                switch (getCountry()) {
                    case "TW":
                        return "TW";
                    case "CN":
                        return "CH";
                    default:
                        return "EN";
                }
            case 1:
                return "JP";
            default:
                return "EN";
        }
    }

    public void setupBilling(Context context) {
        loader.setupBilling(context);
    }

    /**
     * Starts a sign-in for "facebook" or "google"; any other value, including a different case,
     * does nothing.
     */
    public void login(String signInType, Context context) {
        byte typeIndex = -1;
        // As in getLanguageCode, each constant is the hash of the string compared right after it.
        switch(signInType.hashCode()) {
            case -1240244679:
                if (signInType.equals("google")) {
                    typeIndex = 1;
                }
                break;
            case 497130182:
                if (signInType.equals("facebook")) {
                    typeIndex = 0;
                }
        }

        switch (typeIndex) {
            case 0:
                // Facebook login asks for the public profile and email permissions and needs the
                // MainActivity to start it.
                ArrayList<String> permissions = new ArrayList<>();
                permissions.add("public_profile");
                permissions.add("email");
                LoginManager.getInstance().logInWithReadPermissions((MainActivity)context, permissions);
                break;
            case 1:
                // The same two calls made by signOut's google branch run here before the sign-in
                // intent is started.
                com.google.android.gms.auth.api.Auth.GoogleSignInApi.signOut(this.loader.getGoogleApiClient(context));
                com.google.android.gms.auth.api.Auth.GoogleSignInApi.revokeAccess(this.loader.getGoogleApiClient(context));
                // The Google sign-in intent is launched through the view, which receives the
                // result outside this method.
                this.startIntent(com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(this.loader.getGoogleApiClient(context)));
        }

    }

    public com.facebook.CallbackManager getCallbackManager() {
        return loader.getCallbackManager();
    }

    public void startSync(Context context) {
        loader.reloadAppMenu(context);
    }

    /**
     * Like the other list getters, this returns the live list that openPage clears and refills.
     */
    public ArrayList<HomeItem2> getUserMenuEntries() {
        return userMenuEntries;
    }

    public void requestFeed(Context context) {
        // The base parameters are copied into a new map, so adding menuid leaves the map returned
        // by buildParams unchanged.
        Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
        params.put("menuid", "X_XF_1");
        loader.fetchWebidList(context, params);
    }

    public ArrayList<BannerItem> getBanners() {
        return banners;
    }

    /**
     * Returns false when the service is missing or there is no active network.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager;
        // The service is looked up once, but the active network is queried twice and can change
        // between the two calls.
        return ((manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)) != null && manager.getActiveNetworkInfo() != null) && manager.getActiveNetworkInfo().isAvailable();
    }

    public ArrayList<HomeItem> getGoodsList() {
        return goodsList;
    }

    /**
     * Must be called before dismissSignInDialog has any effect; until then that method is a no-op.
     */
    public void initAuthHelper(Context context) {
        authHelper = new SignInDialog(context);
    }

    public ArrayList<LayerItem> getLayerItems() {
        return layerItems;
    }

    public void dismissSignInDialog(Context context) {
        if (authHelper != null)
            authHelper.dismiss(context);
    }

    public ArrayList<LayerItem> getLayerSubItems() {
        return layerSubItems;
    }

    public void loadUserData(Context context) {
        loader.checkPurchases(context, false);
    }

    public ArrayList<HomeItem2> getMenuEntries() {
        return menuEntries;
    }

    /**
     * Same order as getUserMenuEntries, so index i in one describes entry i in the other.
     */
    public ArrayList<String> getUserMenuIds() {
        return userMenuIds;
    }
}
