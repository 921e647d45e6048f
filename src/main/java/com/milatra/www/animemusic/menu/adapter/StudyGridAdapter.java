/*
 * Fetches the user's training list from the remote service as soon as the adapter is built, parses
 * the JSON reply into parallel string lists, and shows each entry as a grid cell with a picture,
 * title, count, percentage and progress bar. Tapping a cell's picture or select icon toggles its
 * utid in a selection list that callers read through getSelectedIds. The context must be a
 * MainActivity, because it is cast to one for the study mode, language and country. Every list
 * indexed by position must stay the same length as webIds, which sets the item count.
 */
package com.milatra.www.animemusic.menu.adapter;

import android.content.Context;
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
import com.milatra.www.animemusic.home.view.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudyGridAdapter extends RecyclerView.Adapter {
    private Context context;
    private RequestOptions requestOptions;
    /**
     * Holds utid strings, not positions. parseResponse never clears it, so selections survive a
     * reload of the list.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Parallel lists: index i in each one describes item i, and all are filled and cleared
     * together.
     */
    private ArrayList<String> webIds = new ArrayList<>();
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ArrayList<String> counts = new ArrayList<>();
    private ArrayList<String> utids = new ArrayList<>();
    private ArrayList<String> ratios = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    public StudyGridAdapter(Context context) {
        this.context = context;
        requestOptions = new RequestOptions()
                .skipMemoryCache(true)
                .centerCrop()
                .placeholder(R.drawable.btn_nopicture_v1_2);

        // The request is asynchronous, so the grid shows zero items until the reply arrives and
        // parseResponse calls notifyDataSetChanged.
        loadTrainList();
    }

    private void loadTrainList() {
        // Copying the base params means adding "collectid" leaves the map returned by
        // buildParams unchanged.
        Map params = new HashMap<>(ApiClient.buildParams(false, context));
        // Throws ClassCastException if the adapter was built with any context other than a
        // MainActivity.
        params.put("collectid", ((MainActivity) context).getContainer().getStudyMode());

        Call<String> call = ApiClient.getInstance().getService()
                .request("GetLargeAppUserTrainList_v1.php", params);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call,
                                      Response<String> response) {
                parseResponse(response.body());
            }

            // When the request fails, the lists keep their previous contents and no refresh is
            // triggered.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    private void parseResponse(String response) {
        // Checking webIds alone is enough, because every list grows in step with it. All of them
        // are emptied so a new reply replaces the old rows instead of appending to them.
        if (webIds.size() > 0) {
            webIds.clear();
            imagePaths.clear();
            counts.clear();
            utids.clear();
            ratios.clear();
            titles.clear();
        }

        String language = ((MainActivity) context).getLanguage();
        String country = ((MainActivity) context).getCountry();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("data")) {
                // The "data" value is read as text and parsed again. This works whether the server
                // sends a JSON array or a string that holds array text.
                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));

                int length = jsonArray.length();
                // A missing key in any entry throws JSONException. The loop then stops and control
                // jumps to the catch, skipping notifyDataSetChanged.
                for (int i = 0; i < length; i++) {
                    webIds.add(jsonArray.getJSONObject(i).getString("webid"));
                    imagePaths.add(jsonArray.getJSONObject(i).getString("path_img"));
                    counts.add(jsonArray.getJSONObject(i).getString("count"));
                    utids.add(jsonArray.getJSONObject(i).getString("utid"));
                    ratios.add(jsonArray.getJSONObject(i).getString("ratio"));

                    // Pick the title field by language and region
                    switch (language) {
                        case "ja":
                        case "jp":
                            titles.add(jsonArray.getJSONObject(i).getString("wtitle_jp"));
                            break;

                        case "zh":
                            switch (country) {
                                case "TW":
                                    titles.add(jsonArray.getJSONObject(i).getString("wtitle_tw"));
                                    break;

                                case "CN":
                                    titles.add(jsonArray.getJSONObject(i).getString("wtitle_ch"));
                                    break;

                                default:
                                    titles.add(jsonArray.getJSONObject(i).getString("wtitle"));
                                    break;
                            }
                            break;

                        default:
                            titles.add(jsonArray.getJSONObject(i).getString("wtitle"));
                            break;
                    }
                }

            }

            // Runs only after the whole array has parsed without error.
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
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder is the only place that creates holders for this
        // adapter.
        bindItem((StudyViewHolder) holder, position);
    }

    public void bindItem(StudyViewHolder holder, int position) {
        Glide.with(context)
                .load(Uri.parse(imagePaths.get(position)))
                .apply(requestOptions)
                .into(holder.imagePicture);

        holder.titleText.setText(titles.get(position));
        holder.countText.setText(counts.get(position));
        // The ratio is a fraction, and the cast truncates rather than rounds. For example, "0.756"
        // becomes 75.6 and then 75, so the text reads "75%".
        holder.ratioText.setText(
                String.valueOf(
                        (int) ((Double.parseDouble(ratios.get(position)) * 100))) + "%");

        // This is an exact string match, so only "1.00" counts as complete. Completion is drawn on
        // the secondary progress with the primary set to 0. A value such as "1.0" takes the else
        // branch and sets the primary progress to 100.
        if (ratios.get(position).equals("1.00")) {
            holder.progressBar.setProgress(0);
            holder.progressBar.setSecondaryProgress(100);
        } else {
            holder.progressBar.setProgress(
                    (int) (Double.parseDouble(ratios.get(position)) * 100));
            holder.progressBar.setSecondaryProgress(0);
        }

        // The icon is set from selectedIds on every bind, so a recycled view never keeps the
        // previous item's state.
        if (selectedIds.contains(utids.get(position))) {
            holder.selectIcon.setImageResource(R.drawable.btn_select_on_v2_1);
        } else {
            holder.selectIcon.setImageResource(R.drawable.btn_select_off_v2_1);
        }
    }

    public StudyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_view_holder_grid_study, parent, false);
        return new StudyViewHolder(view);
    }

    class StudyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imagePicture;
        private TextView titleText;
        private TextView countText;
        private TextView ratioText;
        private ImageView selectIcon;
        private ProgressBar progressBar;

        public StudyViewHolder(View itemView) {
            super(itemView);

            imagePicture = (ImageView)
                    itemView.findViewById(R.id.imagePictureInItemViewHolderGridStudy);
            titleText = (TextView)
                    itemView.findViewById(R.id.textTitleInItemViewHolderGridStudy);
            countText = (TextView)
                    itemView.findViewById(R.id.textCountsInItemViewHolderGridStudy);
            ratioText = (TextView)
                    itemView.findViewById(R.id.textBottomInItemViewHolderGridStudy);
            selectIcon = (ImageView)
                    itemView.findViewById(R.id.imageRightInItemViewHolderGridStudy);
            progressBar = (ProgressBar)
                    itemView.findViewById(R.id.progressBarInItemViewHolderGridStudy);

            // The icon is forced visible in code, whatever visibility the layout gives it.
            selectIcon.setVisibility(View.VISIBLE);
            selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the item is being removed or
                    // the layout is pending. The guard stops utids.get from receiving -1.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        toggleSelection(position);
                    }
                }
            });

            imagePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        toggleSelection(position);
                    }
                }
            });
        }

        /**
         * Only this holder's icon is updated directly, with no adapter notification. Later binds
         * redraw the icon from selectedIds. Since a utid is added only when absent, selectedIds
         * never holds duplicates. Items that share a utid therefore share one selection state.
         */
        private void toggleSelection(int position) {
            if (selectedIds.contains(utids.get(position))) {
                selectedIds.remove(utids.get(position));
                selectIcon.setImageResource(R.drawable.btn_select_off_v2_1);
            } else {
                selectedIds.add(utids.get(position));
                selectIcon.setImageResource(R.drawable.btn_select_on_v2_1);
            }
        }

    }

    /**
     * Returns the adapter's own list, not a copy. Any change a caller makes to it alters which
     * items show as selected on the next bind.
     */
    public ArrayList<String> getSelectedIds() {
        return selectedIds;
    }
}
