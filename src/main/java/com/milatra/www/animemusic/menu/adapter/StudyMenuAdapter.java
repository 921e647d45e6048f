/*
 * Shows a three-level picker in one RecyclerView, chosen by the container's single-game mode:
 * games in mode 1, a game's stages in mode 2 and a stage's channels in mode 3. The constructor
 * calls loadMenu, which picks the endpoint for the current mode. parseMenuResponse then refills
 * the parallel string lists and refreshes the view. Taps store the chosen id and title in the
 * player service, switch the mode and call listener.onDone. In mode 3 a tap fetches the channel
 * groups instead and opens the player page with them. Holder creation, binding and clicks each
 * read the mode again, so all of them must see the same value.
 */
package com.milatra.www.animemusic.menu.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.helper.DialogHelper;
import com.milatra.www.animemusic.home.HomeEntry;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.menu.CardInfo;
import com.milatra.www.animemusic.menu.FavoriteCard;
import com.milatra.www.animemusic.menu.WebItem;
import com.milatra.www.animemusic.menu.callback.ActionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudyMenuAdapter extends RecyclerView.Adapter {

    private Context context;
    private ActionCallback listener;
    /**
     * Parallel lists indexed by adapter position. Each mode fills its own subset, and ids sets the
     * row count, so every list a mode reads must have at least ids.size() entries.
     */
    private ArrayList<String> ids = new ArrayList<>();
    private ArrayList<String> menuIds = new ArrayList<>();
    private ArrayList<String> ratios = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ArrayList<String> fettles = new ArrayList<>();
    private ArrayList<String> detailPaths = new ArrayList<>();
    private ArrayList<String> counts = new ArrayList<>();
    private ArrayList<String> loves = new ArrayList<>();
    private ArrayList<String> renews = new ArrayList<>();
    /**
     * Glide options shared by every image load: bitmaps skip the memory cache, are center-cropped
     * and show the placeholder drawable until loaded.
     */
    private RequestOptions requestOptions;
    /**
     * Set while parsing a mode-2 stage list and consumed straight after it. selectedStageId holds
     * the ugsid that is posted with it.
     */
    private boolean shouldCongratulate = false;
    private String selectedStageId;
    /**
     * Channel groups built by parseChannelResponse and handed to the player page inside a
     * HomeEntry. The field is replaced with a new list on each successful parse rather than
     * cleared.
     */
    private ArrayList<FavoriteCard> groups = new ArrayList<>();

    /**
     * The request starts as soon as the adapter is built, so the list is empty until the response
     * arrives. The context must be a MainActivity, because every mode lookup casts it.
     */
    public StudyMenuAdapter(Context context, ActionCallback listener) {
        super();
        this.context = context;
        this.listener = listener;
        requestOptions = new RequestOptions()
                .skipMemoryCache(true)
                .centerCrop()
                .placeholder(R.drawable.btn_nopicture_v1_2);
        loadMenu();
    }

    @Override
    public int getItemCount() {
        // Row count comes from ids alone, which every mode refills, so the other lists must stay
        // in step with it.
        return ids.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((ItemHolder) holder, position);
    }

    /**
     * Binds either the single-game row (mode 2) or the grid cell (modes 1 and 3). The holder must
     * have been created under the same mode, because each layout only sets its own view fields.
     */
    public void bindItemView(ItemHolder holder, int position) {
        if (((MainActivity)context).getContainer().getSingleGameMode() == 2) {
            holder.title.setText(titles.get(position));
            // The ratio is a fraction string scaled to a whole percent and truncated by the int
            // cast, for example "0.75" to 0.75 * 100 = 75, shown as "75%".
            holder.rightText.setText(String.valueOf((int)(Double.parseDouble(ratios.get(position)) * 100)) + "%");
            Glide.with(context).load(Uri.parse(imagePaths.get(position))).apply(requestOptions).into(holder.leftImage);
            Glide.with(context).load(Uri.parse(detailPaths.get(position))).apply(requestOptions).into(holder.rightImage);
            // Stages whose fettle is "0" are drawn in gray, and onBarClick ignores taps on them.
            if (fettles.get(position).equals("0")) {
                holder.title.setTextColor(Color.GRAY);
                holder.rightText.setTextColor(Color.GRAY);
            } else {
                holder.title.setTextColor(Color.parseColor("#fbfbfb"));
                holder.rightText.setTextColor(Color.parseColor("#fbfbfb"));
            }
        } else {
            Glide.with(context).load(Uri.parse(imagePaths.get(position))).apply(requestOptions).into(holder.picture);
            holder.gridTitle.setText(titles.get(position));
            holder.bottomText.setText(String.valueOf((int)(Double.parseDouble(ratios.get(position)) * 100)) + "%");
            // Only the exact string "1.00" counts as complete. It fills the secondary progress to
            // 100 and empties the primary one. Any other ratio, such as "0.4", sets the primary
            // progress to 40.
            if (ratios.get(position).equals("1.00")) {
                holder.progressBar.setProgress(0);
                holder.progressBar.setSecondaryProgress(100);
            } else {
                holder.progressBar.setSecondaryProgress(0);
                holder.progressBar.setProgress((int)(Double.parseDouble(ratios.get(position)) * 100));
            }
            // Only channel cells (mode 3) get a count. The holder hides this view in mode 1.
            if (((MainActivity)context).getContainer().getSingleGameMode() == 3) {
                holder.countsText.setText(counts.get(position));
            }
        }
    }

    /**
     * The mode at creation time picks the layout, so a mode switch needs new holders, not just a
     * rebind.
     */
    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        if (((MainActivity)context).getContainer().getSingleGameMode() == 2) {
            return new StudyMenuAdapter.ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_view_holder_study_single_game_in_menu, parent, false));
        }
        return new StudyMenuAdapter.ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_view_holder_grid_study, parent, false));
    }

    /**
     * Looks up only the views of the layout chosen by createItemHolder and leaves the others null.
     * One click listener serves both layouts and dispatches on the view id.
     */
    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ImageView picture, leftImage, rightImage;
        private View bar;
        private TextView gridTitle, bottomText, title, rightText, countsText;
        private ProgressBar progressBar;

        public ItemHolder(View itemView) {
            super(itemView);
            if (((MainActivity)context).getContainer().getSingleGameMode() == 2) {
                title = (TextView) itemView.findViewById(R.id.textTitleInItemViewHolderStudySingleGame);
                rightText = (TextView) itemView.findViewById(R.id.textRightInItemViewHolderStudySingleGame);
                bar = itemView.findViewById(R.id.viewBarInItemViewHolderStudySingleGame);
                leftImage = (ImageView) itemView.findViewById(R.id.imageLeftInItemViewHolderStudySingleGame);
                rightImage = (ImageView) itemView.findViewById(R.id.imageRightInItemViewHolderStudySingleGame);
                bar.setOnClickListener(this);
            } else {
                gridTitle = (TextView) itemView.findViewById(R.id.textTitleInItemViewHolderGridStudy);
                countsText = (TextView) itemView.findViewById(R.id.textCountsInItemViewHolderGridStudy);
                bottomText = (TextView) itemView.findViewById(R.id.textBottomInItemViewHolderGridStudy);
                picture = (ImageView) itemView.findViewById(R.id.imagePictureInItemViewHolderGridStudy);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBarInItemViewHolderGridStudy);
                // INVISIBLE keeps the count's layout space in mode 1, so game cells line up with
                // channel cells.
                if (((MainActivity)context).getContainer().getSingleGameMode() == 1) {
                    countsText.setVisibility(View.INVISIBLE);
                } else {
                    countsText.setVisibility(View.VISIBLE);
                }
                picture.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Taps are dropped when getAdapterPosition() gives NO_POSITION (-1), which would
            // otherwise index outside the lists.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                switch (v.getId()) {
                    case R.id.imagePictureInItemViewHolderGridStudy:
                        onPictureClick(getAdapterPosition());
                        break;
                    case R.id.viewBarInItemViewHolderStudySingleGame:
                        onBarClick(getAdapterPosition());
                    default:
                        break;
                }
            }
        }

        /**
         * In mode 1 this stores the game's id and title in the player service and moves to mode 2.
         * In mode 3 it starts the channel-group request for this row. Mode 2 cells have no picture
         * listener.
         */
        private void onPictureClick(int position) {
            if (((MainActivity)context).getContainer().getSingleGameMode() == 1) {
                ((MainActivity) context).getPlayerService().setTitles(ids.get(position), titles.get(position));
                ((MainActivity) context).getContainer().setSingleGameMode(2);
                listener.onDone();
            } else if (((MainActivity)context).getContainer().getSingleGameMode() == 3) {
                loadWebidList(position);
            }
        }

        /**
         * Advances to the stage's channel list (mode 3) through setAltTitles, but only when the
         * stage's fettle is not "0".
         */
        private void onBarClick(int position) {
            if (!fettles.get(getAdapterPosition()).equals("0")) {
                ((MainActivity) context).getPlayerService().setAltTitles(ids.get(position), titles.get(position));
                ((MainActivity) context).getContainer().setSingleGameMode(3);
                listener.onDone();
            }
        }

    }

    /**
     * Fills the lists for the current mode. Titles are localized by language (getLanguage) and
     * region (getCountry).
     */
    private void parseMenuResponse(String response) {
        String language = ((MainActivity)context).getLanguage();
        String region = ((MainActivity)context).getCountry();
        try{
            JSONObject object = new JSONObject(response);
            // An inherit field that is present but empty asks the user to choose between keeping
            // history and resetting. The list is still parsed and shown.
            if (object.has("inherit") && object.getString("inherit").equals("")) {
                showInheritDialog();
            }
            if (object.has("data")) {
                // data is read with getString and parsed again, so it is accepted either as a
                // nested array or as a string holding one.
                JSONArray array = new JSONArray(object.getString("data"));
                int length = array.length();
                switch (((MainActivity)context).getContainer().getSingleGameMode()) {
                    case 1:
                        // The lists are cleared only when ids is non-empty, which relies on all
                        // lists emptying together. Clearing before refilling stops a reload from
                        // appending duplicate rows.
                        if (ids.size() > 0) {
                            ids.clear();
                            menuIds.clear();
                            titles.clear();
                            imagePaths.clear();
                            ratios.clear();
                        }
                        for (int j = 0; j < length; j++) {
                            ids.add(array.getJSONObject(j).getString("ugid"));
                            menuIds.add(array.getJSONObject(j).getString("menuid"));
                            ratios.add(array.getJSONObject(j).getString("ratio"));
                            // The index found in getUserMenuIds also selects the HomeItem2 in
                            // getEntries, so the two lists must stay aligned. A menuid missing
                            // from the menu ids gives -1, and get(-1) throws
                            // IndexOutOfBoundsException, which the JSONException catch does not
                            // handle.
                            int position = ((MainActivity)context).getUserMenuIds().indexOf(array.getJSONObject(j).getString("menuid"));
                            StringBuilder stringBuilder = new StringBuilder();
                            switch (language) {
                                case "zh":
                                    switch (region) {
                                        case "CN":
                                            stringBuilder.append(((MainActivity)context).getEntries().get(position).getTitleCn());
                                            break;
                                        case "TW":
                                            stringBuilder.append(((MainActivity)context).getEntries().get(position).getTitleTw());
                                            break;
                                        default:
                                            stringBuilder.append(((MainActivity)context).getEntries().get(position).getTitle());
                                            break;
                                    }
                                    break;
                                case "ja":
                                case "jp":
                                    stringBuilder.append(((MainActivity)context).getEntries().get(position).getTitleJp());
                                    break;
                                default:
                                    stringBuilder.append(((MainActivity)context).getEntries().get(position).getTitle());
                                    break;
                            }
                            // The first two-character line-break marker becomes a space
                            if (stringBuilder.toString().contains("<")) {
                                int index = stringBuilder.indexOf("<");
                                // Removes the "<" and the one character after it. For example
                                // "Foo<xBar" becomes "Foo Bar". Only the first marker is replaced,
                                // and StringBuilder.replace clamps the end when "<" is the last
                                // character.
                                stringBuilder.replace(index, index+2, " ");
                            }
                            titles.add(stringBuilder.toString());
                            imagePaths.add(((MainActivity)context).getEntries().get(position).getImagePath());
                        }
                        break;
                    case 2:
                        if (ids.size() > 0) {
                            ids.clear();
                            menuIds.clear();
                            titles.clear();
                            imagePaths.clear();
                            ratios.clear();
                            fettles.clear();
                            detailPaths.clear();
                        }
                        for (int k = 0; k < length; k++) {
                            ids.add(array.getJSONObject(k).getString("ugsid"));
                            menuIds.add(array.getJSONObject(k).getString("menuid"));
                            titles.add(array.getJSONObject(k).getString("title"));
                            imagePaths.add(array.getJSONObject(k).getString("path_title"));
                            fettles.add(array.getJSONObject(k).getString("fettle"));
                            ratios.add(array.getJSONObject(k).getString("ratio"));
                            detailPaths.add(array.getJSONObject(k).getString("path_details"));
                            // A stage counts as just finished when its ratio is "1.00" and its
                            // fettle is "1". If several match, the last one in the array sets
                            // selectedStageId and the single-game count.
                            if (array.getJSONObject(k).getString("ratio").equals("1.00") && array.getJSONObject(k).getString("fettle").equals("1")) {
                                shouldCongratulate = true;
                                selectedStageId = array.getJSONObject(k).getString("ugsid");
                                ((MainActivity)context).getContainer().setSingleGameCounts(array.getJSONObject(k).getInt("count"));
                            }
                        }
                        break;
                    case 3:
                        if (ids.size() > 0) {
                            ids.clear();
                            titles.clear();
                            imagePaths.clear();
                            ratios.clear();
                            counts.clear();
                            menuIds.clear();
                            loves.clear();
                        }
                        for (int i = 0; i < length; i++) {
                            ids.add(array.getJSONObject(i).getString("webid"));
                            // Channel titles come localized from the server: wtitle_tw for zh-TW,
                            // wtitle_ch for zh-CN, wtitle_jp for ja or jp, and wtitle otherwise.
                            switch (language) {
                                case "zh":
                                    switch (region) {
                                        case "TW":
                                            titles.add(array.getJSONObject(i).getString("wtitle_tw"));
                                            break;
                                        case "CN":
                                            titles.add(array.getJSONObject(i).getString("wtitle_ch"));
                                            break;
                                        default:
                                            titles.add(array.getJSONObject(i).getString("wtitle"));
                                            break;
                                    }
                                    break;
                                case "ja":
                                case "jp":
                                    titles.add(array.getJSONObject(i).getString("wtitle_jp"));
                                    break;
                                default:
                                    titles.add(array.getJSONObject(i).getString("wtitle"));
                                    break;
                            }
                            imagePaths.add(array.getJSONObject(i).getString("path_img"));
                            counts.add(array.getJSONObject(i).getString("count"));
                            ratios.add(array.getJSONObject(i).getString("ratio"));
                            menuIds.add(array.getJSONObject(i).getString("menuid"));
                            loves.add(array.getJSONObject(i).getString("love"));
                            renews.add(array.getJSONObject(i).getString("renew"));
                        }
                        break;
                    default:
                        break;
                }
            }
            // Runs even when data is absent, so the view is redrawn from whatever the lists hold.
            notifyDataSetChanged();
            // The flag is reset before posting, so a later reload without a finished stage does
            // not repeat this. The stage's fettle is posted without waiting for or reading the
            // reply, and the congratulations page opens at once.
            if (shouldCongratulate) {
                shouldCongratulate = false;
                Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
                params.put("ugsid", selectedStageId);
                Call<String> call = ApiClient.getInstance().getService().request("PostLargeAppGameStageFettle_v1.php", params);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
                ((MainActivity) context).getContainer().showPage("congratulations");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects cdata, an array of channel groups, each optionally with a data array of WebItems. A
     * group with no data, or an empty one, uses the FavoriteCard constructor without items. If
     * cdata is missing nothing happens. Otherwise the tapped row at position becomes a CardInfo
     * and the player page opens with the groups.
     */
    private void parseChannelResponse(String response, int position) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("cdata")) {
                groups = new ArrayList<>();
                JSONArray array = new JSONArray(object.getString("cdata"));
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    ArrayList<WebItem> items = new ArrayList<>();
                    if (array.getJSONObject(i).has("data")) {
                        JSONArray dataArray = new JSONArray(array.getJSONObject(i).getString("data"));
                        int dataLength = dataArray.length();
                        for (int k = 0; k < dataLength; k++) {
                            items.add(new WebItem(
                                    dataArray.getJSONObject(k).getString("webid"),
                                    dataArray.getJSONObject(k).getString("wtitle"),
                                    dataArray.getJSONObject(k).getString("wtitle_tw"),
                                    dataArray.getJSONObject(k).getString("wtitle_ch"),
                                    dataArray.getJSONObject(k).getString("wtitle_jp"),
                                    dataArray.getJSONObject(k).getString("path_img"),
                                    dataArray.getJSONObject(k).getString("total")
                            ));
                        }
                    }
                    if (items.size() == 0) {
                        groups.add(new FavoriteCard(
                                array.getJSONObject(i).getString("cid"),
                                array.getJSONObject(i).getString("cname"),
                                array.getJSONObject(i).getString("cgrid"),
                                array.getJSONObject(i).getString("oid"),
                                array.getJSONObject(i).getString("ctype"),
                                array.getJSONObject(i).getString("edate"),
                                array.getJSONObject(i).getString("total"),
                                array.getJSONObject(i).getString("is_use"),
                                array.getJSONObject(i).getString("renew")
                        ));
                    } else {
                        groups.add(new FavoriteCard(
                                array.getJSONObject(i).getString("cid"),
                                array.getJSONObject(i).getString("cname"),
                                array.getJSONObject(i).getString("cgrid"),
                                array.getJSONObject(i).getString("oid"),
                                array.getJSONObject(i).getString("ctype"),
                                array.getJSONObject(i).getString("edate"),
                                array.getJSONObject(i).getString("total"),
                                array.getJSONObject(i).getString("is_use"),
                                array.getJSONObject(i).getString("renew"),
                                items
                        ));
                    }
                }
                ((MainActivity)context).getPlayerService().setFirstLaunch(true);
                // The same title string fills all four title slots, since titles already holds the
                // localized text chosen in parseMenuResponse. loves, counts and renews come from
                // the mode-3 parse, so this needs the list filled in mode 3.
                CardInfo cardInfo = new CardInfo(
                        ids.get(position),
                        titles.get(position),
                        titles.get(position),
                        titles.get(position),
                        titles.get(position),
                        imagePaths.get(position),
                        loves.get(position),
                        counts.get(position),
                        renews.get(position)
                );
                // Stops current playback only when something is playing and either the tube list's
                // title is "X_XT_1" or the study mode is "G1". In every other case playback
                // continues into the new page.
                if (((MainActivity)context).getContainer().getTubeListParameter() != null
                        && (((MainActivity)context).getContainer().getTubeListParameter().getTitle().equals("X_XT_1") || ((MainActivity)context).getContainer().getStudyMode().equals("G1"))
                        && ((MainActivity)context).getPlayerService().isPlayingNow()){
                    ((MainActivity)context).getPlayerService().stopPlayback();
                }
                ((MainActivity)context).getContainer().setPageConfig(new HomeEntry(cardInfo, groups, menuIds.get(position), "", "channel"));
                ((MainActivity)context).getContainer().showPage("player");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the inherit choice ("history" or "reset") and ignores both the reply and any failure.
     */
    private void postInherit(String choice) {
        Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
        params.put("inherit", choice);
        Call<String> call = ApiClient.getInstance().getService().request("PostLargeAppGameMenuInherit_v1.php", params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Always asks for menuid "X_XT_1". The position is captured at tap time and used once the
     * reply arrives. A failed request leaves the screen unchanged.
     */
    private void loadWebidList(final int position) {
        Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
        params.put("menuid", "X_XT_1");
        Call<String> call = ApiClient.getInstance().getService().request("GetLargeAppWebidList_v1.php", params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                parseChannelResponse(response.body(), position);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    // Mode 1 lists games, mode 2 the stages of a game, mode 3 the channels of a stage
    private void loadMenu() {
        // The endpoint and parameters depend on the mode: the game list sends only the base
        // parameters, and the stage list adds ugid from the player service's title.
        String path = "GetLargeAppGameMenuList_v1.php";
        Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
        if (((MainActivity)context).getContainer().getSingleGameMode() != 1) {
            path = "GetLargeAppGameStageList_v1.php";
            params.put("ugid", ((MainActivity)context).getPlayerService().getTitle());
            // The channel list still sends ugid and adds ugsid from the player service's alternate
            // title.
            if (((MainActivity) context).getContainer().getSingleGameMode() == 3) {
                path = "GetLargeAppGameStageChannelList_v1.php";
                params.put("ugsid", ((MainActivity)context).getPlayerService().getAltTitle());
            }
        }
        Call<String> call = ApiClient.getInstance().getService().request(path, params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                parseMenuResponse(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Builds a two-button dialog whose labels come from the activity's text table. The first
     * button posts "history" and the second posts "reset".
     */
    private void showInheritDialog() {
        DialogHelper.showTextMessageWithTwoButtons(
                context,
                ((MainActivity)context).getText("L7_a"),
                ((MainActivity)context).getText("L7_a_b1"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        postInherit("history");
                    };
                },
                ((MainActivity)context).getText("L7_a_b2"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        postInherit("reset");
                    };
                });
        // Building the dialog does not display it, so the separate show call is required.
        DialogHelper.show();
    }

}
