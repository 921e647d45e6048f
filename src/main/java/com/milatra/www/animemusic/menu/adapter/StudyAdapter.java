/*
 * Shows the user's training entries for the current study mode as a grid with picture, title,
 * count, percentage and progress bar. Loading is a chain. A train list request fills parallel
 * lists by row index and stores the next and previous page values in the container. A second
 * request then fetches the category cards, and the grid is redrawn only once those are parsed.
 * loadPage moves between pages using the stored values and reports back through the
 * BooleanCallback. Tapping a picture opens the entry in the player with the categories; tapping
 * the right image marks the training complete on the server and reloads the first page.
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
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.milatra.www.animemusic.menu.callback.BooleanCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudyAdapter extends RecyclerView.Adapter {
    /**
     * Must be a MainActivity, since every use casts it to that class. Any other Context fails with
     * ClassCastException in the constructor.
     */
    private Context context;
    /**
     * Read from the container once in the constructor and used as the collectid of every list
     * request and in binding. openTube reads the container's value again on its own.
     */
    private String studyMode;

    //img
    private RequestOptions imageOptions;

    //webids
    private ArrayList<String> webIds = new ArrayList<>();

    //properties
    private ArrayList<String> imageUrls = new ArrayList<>(); //image path
    /**
     * These lists and webIds are filled together, one element per row in the same order, and
     * cleared together. Row n of the grid reads index n of each, and getItemCount uses
     * webIds.size().
     */
    private ArrayList<String> counts = new ArrayList<>(); //count
    /**
     * utid of each row, which completeTrain sends to mark that training complete.
     */
    private ArrayList<String> trainIds = new ArrayList<>(); //train id
    /**
     * Stored as text made from an integer, so the "2" check in bindStudyItem compares against a
     * plain number form.
     */
    private ArrayList<String> amounts = new ArrayList<>(); //amounts
    /**
     * Kept as received: binding parses it as a fraction and also compares it with the exact text
     * "1.00".
     */
    private ArrayList<String> ratios = new ArrayList<>(); //ratio
    /**
     * Already localized, with the first "<" removed, when stored, so binding sets it as is.
     */
    private ArrayList<String> titles = new ArrayList<>(); //title

    //menu
    private ArrayList<FavoriteCard> categories = new ArrayList<>();

    /**
     * Position of the most recently bound row, or -1 before any bind. getSelectedPosition returns
     * it.
     */
    private int selectedPosition = -1;

    /**
     * Told after a page requested by loadPage has been parsed, together with whether it was the
     * previous page.
     */
    private BooleanCallback callback;

    public StudyAdapter(Context context, BooleanCallback callback) {
        this.context = context;
        this.callback = callback;

        studyMode = ((MainActivity) context).getContainer().getStudyMode();

        // skipMemoryCache makes Glide load each image again rather than reuse a decoded copy kept
        // in memory. The placeholder shows until the image arrives.
        imageOptions = new RequestOptions().skipMemoryCache(true)
                .centerCrop().placeholder(R.drawable.btn_nopicture_v1_2);

        //get the data
        loadTrainList(studyMode);
    }

    /**
     * Sends an empty page value, unlike loadPage, which sends a stored one. The response goes to
     * parseTrainList, which in turn starts the categories request.
     */
    private void loadTrainList(String collectId) {
        Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
        params.put("collectid", collectId);
        params.put("page", "");

        Call<String> call = ApiClient.getInstance()
                .getService()
                .request("GetLargeAppUserTrainList_v1.php", params);

        Callback<String> callback = new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                parseTrainList(response.body()); //parse
            }

            // Errors are ignored, so the grid keeps its current rows.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        };

        call.enqueue(callback);
    }


    /**
     * Replaces the row lists with the page in the response, then requests the categories.
     * notifyDataSetChanged is called only in parseCategories, so the grid is redrawn after that
     * second response.
     */
    private void parseTrainList(String jsonString) {
        // Testing webIds alone is enough, because all seven lists grow and shrink together.
        if (webIds.size() > 0) {
            webIds.clear();

            //properties
            imageUrls.clear(); //image url
            counts.clear(); //count
            trainIds.clear(); //train id
            amounts.clear(); //amounts
            ratios.clear(); //ratio
            titles.clear(); //title
        }

        // Read on each response, so a language change in the activity reaches titles on the next
        // load.
        String languageType = ((MainActivity) context).getLanguage();
        String regionType = ((MainActivity) context).getCountry();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // The page values that loadPage sends next, as the search lists keep theirs.
            ((MainActivity) context).getContainer().setPages(jsonObject.optString("NextPage"), jsonObject.optString("BackPage"));

            if (jsonObject.has("data")) {
                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                int i, arraySize = jsonArray.length();

                for (i=0; i<arraySize; i++) {
                    webIds.add(jsonArray.getJSONObject(i).getString("webid")); //web id

                    //properties
                    imageUrls.add(jsonArray.getJSONObject(i).getString("path_img")); //image url
                    counts.add(jsonArray.getJSONObject(i).getString("count")); //count
                    trainIds.add(jsonArray.getJSONObject(i).getString("utid")); //train id
                    // Read as an integer and turned back into text; for example, 2 is stored as
                    // "2", which bindStudyItem compares against.
                    amounts.add(String.valueOf(jsonArray.getJSONObject(i).getInt("amount"))); //amounts
                    ratios.add(jsonArray.getJSONObject(i).getString("ratio")); //ratio

                    StringBuilder stringBuilder = new StringBuilder();
                    // zh with TW reads wtitle_tw, zh with CN reads wtitle_ch, ja and jp read
                    // wtitle_jp, and everything else reads wtitle.
                    switch (languageType) {
                        case "zh":
                            switch (regionType) {
                                case "TW":
                                    stringBuilder.append(jsonArray.getJSONObject(i).getString("wtitle_tw"));
                                    break;
                                case "CN":
                                    stringBuilder.append(jsonArray.getJSONObject(i).getString("wtitle_ch"));
                                    break;
                                default:
                                    stringBuilder.append(jsonArray.getJSONObject(i).getString("wtitle"));
                                    break;
                            }
                            break;
                        case "ja":
                        case "jp":
                            stringBuilder.append(jsonArray.getJSONObject(i).getString("wtitle_jp"));
                            break;
                        default:
                            stringBuilder.append(jsonArray.getJSONObject(i).getString("wtitle"));
                            break;
                    }

                    // The first "<" and the character after it are deleted with nothing put in
                    // their place, so "Tom<nJerry" is stored as "TomJerry". Later "<" characters
                    // stay.
                    if (stringBuilder.toString().contains("<")) {
                        int index = stringBuilder.indexOf("<");
                        stringBuilder.delete(index, index + 2);
                    }
                    titles.add(stringBuilder.toString()); //title
                }
            }

            // Second request of the chain: the category cards for menu X_XF_1, which openTube
            // sends with each opened entry. It starts only when the train list parsed without a
            // JSONException.
            Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
            params.put("menuid", "X_XF_1");

            Call<String> call = ApiClient.getInstance()
                    .getService()
                    .request("GetLargeAppWebidList_v1.php", params);

            Callback<String> callback = new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    parseCategories(response.body()); //parse
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            };

            call.enqueue(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears and refills the category cards from "cdata". Each element is a category, and its
     * optional "data" array becomes WebItem rows. A category with none uses the FavoriteCard
     * constructor without a list.
     */
    private void parseCategories(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            if (categories.size() > 0) {
                categories.clear();
            }

            if (jsonObject.has("cdata")) {
                JSONArray jsonArray = new JSONArray(jsonObject.getString("cdata"));
                int i, arraySize = jsonArray.length();

                for (i=0; i<arraySize; i++) {
                    ArrayList<WebItem> items = new ArrayList<>();

                    if (jsonArray.getJSONObject(i).has("data")) {
                        JSONArray innerJsonArray = new JSONArray(jsonArray.getJSONObject(i).getString("data"));
                        int j, innerArraySize = innerJsonArray.length();

                        if (innerArraySize > 0) {
                            for (j=0; j<innerArraySize; j++) {
                                items.add(new WebItem(
                                        innerJsonArray.getJSONObject(j).getString("webid"),
                                        innerJsonArray.getJSONObject(j).getString("wtitle"),
                                        innerJsonArray.getJSONObject(j).getString("wtitle_tw"),
                                        innerJsonArray.getJSONObject(j).getString("wtitle_ch"),
                                        innerJsonArray.getJSONObject(j).getString("wtitle_jp"),
                                        innerJsonArray.getJSONObject(j).getString("path_img"),
                                        innerJsonArray.getJSONObject(j).getString("total")
                                ));
                            }
                        }
                    }

                    if (items.size() == 0) {
                        categories.add(new FavoriteCard(
                                jsonArray.getJSONObject(i).getString("cid"),
                                jsonArray.getJSONObject(i).getString("cname"),
                                jsonArray.getJSONObject(i).getString("cgrid"),
                                jsonArray.getJSONObject(i).getString("oid"),
                                jsonArray.getJSONObject(i).getString("ctype"),
                                jsonArray.getJSONObject(i).getString("edate"),
                                jsonArray.getJSONObject(i).getString("total"),
                                jsonArray.getJSONObject(i).getString("is_use"),
                                jsonArray.getJSONObject(i).getString("renew")
                        ));
                    } else {
                        categories.add(new FavoriteCard(
                                jsonArray.getJSONObject(i).getString("cid"),
                                jsonArray.getJSONObject(i).getString("cname"),
                                jsonArray.getJSONObject(i).getString("cgrid"),
                                jsonArray.getJSONObject(i).getString("oid"),
                                jsonArray.getJSONObject(i).getString("ctype"),
                                jsonArray.getJSONObject(i).getString("edate"),
                                jsonArray.getJSONObject(i).getString("total"),
                                jsonArray.getJSONObject(i).getString("is_use"),
                                jsonArray.getJSONObject(i).getString("renew"),
                                items
                        ));
                    }
                }
            }
            // The only redraw after loading, covering both the new train rows and the categories.
            // A JSONException skips it.
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return webIds.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStudyViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStudyItem((StudyViewHolder) holder, position);
    }

    /**
     * The percentage text is the ratio times 100 cut to an int, so "0.50" shows "50%".
     */
    public void bindStudyItem(StudyViewHolder holder, int position) {
        holder.titleView.setText(titles.get(position)); //title
        holder.countsView.setText(counts.get(position)); //count

        //load the image
        Glide.with(context).load(Uri.parse(imageUrls.get(position))).apply(imageOptions).into(holder.pictureView);

        //set up the percentage
        holder.bottomView.setText(String.valueOf((int) (Double.parseDouble(ratios.get(position)) * 100)) + "%");

        //need to set up the ratio control
        if (ratios.get(position).equals("1.00")) {
            // A ratio of exactly "1.00" counts as done. The bar's primary progress is cleared and
            // the secondary set to 100. The right image, which completes the training when tapped,
            // is made visible only in study mode T1.
            if (studyMode.equals("T1")) {
                holder.rightImage.setVisibility(View.VISIBLE);
            }

            holder.progressBar.setProgress(0);
            holder.progressBar.setSecondaryProgress(100);
        } else {
            holder.rightImage.setVisibility(View.GONE);
            // Below "1.00" the right image is hidden and the primary progress carries the percent;
            // for example, "0.25" gives 25.
            holder.progressBar.setProgress((int) (Double.parseDouble(ratios.get(position)) * 100));
            holder.progressBar.setSecondaryProgress(0);
        }

        // The times label is hidden in mode T1 and when the amount is 2. Otherwise it shows the
        // amount minus one, so an amount of 5 shows "4".
        if (studyMode.equals("T1")) {
            holder.timesView.setVisibility(View.GONE);
        } else {
            if (amounts.get(position).equals("2")) {
                holder.timesView.setVisibility(View.GONE);
            } else {
                holder.timesView.setVisibility(View.VISIBLE);
                int times = Integer.parseInt(amounts.get(position)) - 1; //reduce the times by 1
                holder.timesView.setText(String.valueOf(times));
            }
        }

        // Records the position of the row just bound, which need not be a tapped row.
        selectedPosition = holder.getAdapterPosition();
    }

    /**
     * Loads the previous or next page with the values parseTrainList stored in the container. An
     * empty stored value means there is no such page; then nothing is sent and the callback is not
     * told.
     */
    public void loadPage(boolean previous) {
        Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
        params.put("collectid", studyMode);

        boolean pageValid = false;
        if (previous) {
            if (!((MainActivity) context).getContainer().getPreviousPage().equals("")) {
                pageValid = true;
                params.put("page", ((MainActivity) context).getContainer().getPreviousPage());
            }
        } else {
            if (!((MainActivity) context).getContainer().getNextPage().equals("")) {
                pageValid = true;
                params.put("page", ((MainActivity) context).getContainer().getNextPage());
            }
        }

        if (pageValid) {
            Call<String> call = ApiClient.getInstance()
                    .getService()
                    .request("GetLargeAppUserTrainList_v1.php", params);

            Callback<String> callback = new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    parseTrainList(response.body()); //parse train list
                    // Runs after parseTrainList has replaced the rows and stored the new page
                    // values, but before the categories request it started has answered, so the
                    // grid may not be redrawn yet.
                    StudyAdapter.this.callback.onAdjacentPageLoaded(previous);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            };

            call.enqueue(callback);
        }
    }

    /**
     * Both the picture and the right image send clicks here. The position is read at tap time, so
     * a click follows the row's current place after updates.
     */
    class StudyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView pictureView;
        private ImageView rightImage;
        private TextView titleView;
        private TextView countsView;
        private TextView bottomView;
        private TextView timesView;
        private ProgressBar progressBar;

        public StudyViewHolder(View itemView) {
            super(itemView);

            pictureView = (ImageView) itemView.findViewById(R.id.imagePictureInItemViewHolderGridStudy);
            rightImage = (ImageView) itemView.findViewById(R.id.imageRightInItemViewHolderGridStudy);
            titleView = (TextView) itemView.findViewById(R.id.textTitleInItemViewHolderGridStudy);
            countsView = (TextView) itemView.findViewById(R.id.textCountsInItemViewHolderGridStudy);
            bottomView = (TextView) itemView.findViewById(R.id.textBottomInItemViewHolderGridStudy);
            timesView = (TextView) itemView.findViewById(R.id.textTimesInItemViewHolderGridStudy);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBarInItemViewHolderGridStudy);

            pictureView.setOnClickListener(this);
            rightImage.setOnClickListener(this);
        }

        /**
         * Stops current playback only when a tube list parameter exists and either its title is
         * X_XT_1 or the container's study mode is G1. Then it marks the player for a first launch.
         * The CardInfo puts the one stored localized title in all four title fields and the row's
         * count in the eighth field. The HomeEntry carries the categories with menu X_XT_1 and the
         * "channel" tag.
         */
        private void openTube(int position) {
            if (((MainActivity) context).getContainer().getTubeListParameter() != null) {
                String tubeId = ((MainActivity) context).getContainer().getTubeListParameter().getTitle();
                // Read fresh from the container, hiding the field of the same name inside this
                // block.
                String studyMode = ((MainActivity) context).getContainer().getStudyMode();

                if (tubeId.equals("X_XT_1") || (studyMode.equals("G1"))) {
                    if (((MainActivity) context).getPlayerService().isPlayingNow()) {
                        ((MainActivity) context).getPlayerService().stopPlayback();
                    }
                }
            }

            ((MainActivity) context).getPlayerService().setFirstLaunch(true);

            //CARD INFO
            CardInfo cardInfo = new CardInfo(
                    webIds.get(position), titles.get(position), //W ID + W TITLE
                    titles.get(position), titles.get(position), titles.get(position), //W TITLE TW. + W TITLE CH. + W TITLE JP.
                    imageUrls.get(position), "0", counts.get(position), "0" //W IMGPATH
            );

            //HOME ENTRY
            HomeEntry homeEntry = new HomeEntry(cardInfo, categories, "X_XT_1", "", "channel");

            //need to send to play list
            ((MainActivity) context).getContainer().setPageConfig(homeEntry);
            ((MainActivity) context).getContainer().showPage("player");
        }

        /**
         * Posts the row's utid. On any HTTP response it sets the hintPoint preference and reloads
         * the first page, which repeats the whole train list and categories chain.
         */
        private void completeTrain(int position) {
            Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
            params.put("utid", trainIds.get(position));

            Call<String> call = ApiClient.getInstance()
                    .getService()
                    .request("PostLargeAppTrainToComplete_v1.php", params);

            Callback<String> callback = new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    PrefsHelper.putBoolean2(context.getApplicationContext(), "hintPoint", true);
                    loadTrainList(studyMode); //reload
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            };

            call.enqueue(callback);
        }

        @Override
        public void onClick(View v) {
            // The network check comes first, so without a network neither button acts, whichever
            // one was tapped.
            if (((MainActivity) context).isNetworkAvailable()) {
                // NO_POSITION means the holder has no current adapter position, for example while an update
                // is pending, so the parallel lists must not be indexed.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                } else {
                    switch (v.getId()) {
                        case R.id.imagePictureInItemViewHolderGridStudy:
                            openTube(getAdapterPosition());
                            break;
                        case R.id.imageRightInItemViewHolderGridStudy:
                            completeTrain(getAdapterPosition());
                            break;
                    }
                }
            } else {
                // Shown instead of acting when there is no network; the button does nothing
                // beyond closing.
                DialogHelper.showTextMessage(context, //context
                        ((MainActivity) context).getText("X7_a"), //title
                        ((MainActivity) context).getText("X1_b"), //text
                        new DialogInterface.OnClickListener() { //action
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }
                );

                DialogHelper.show();
            }
        }
    }

    /**
     * Inflates the grid item layout with attachToRoot false, because RecyclerView attaches the
     * view itself.
     */
    public StudyViewHolder createStudyViewHolder(ViewGroup parent, int viewType) {
        return new StudyViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_view_holder_grid_study, parent, false));
    }

    /**
     * Returns the position recorded by the latest bind, or -1 if no row has been bound yet.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }
}
