/*
 * Shows the player service's play queue as a list of titled rows, and lets the user search it,
 * pick a track and toggle a card status on a row. The constructor copies the queue into the
 * adapter's own row list. bindItem colors each title by its card status and sets the play icon and
 * highlight bar from the container's study mode and from whether the row is the current track.
 * search rebuilds the rows from the database and sets the container's searched flag; selectTrack
 * reads that flag to decide whether the displayed rows replace the service queue. Every access
 * casts context to MainActivity, so the adapter only works inside that activity.
 */
package com.milatra.www.animemusic.player.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.database.AppDatabase;
import com.milatra.www.animemusic.database.entity.ChannelEntity;
import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.helper.DialogHelper;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.player.MusicPlayer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {
    /**
     * Cast to MainActivity on every use, so passing any other Context fails with a
     * ClassCastException as soon as the constructor runs.
     */
    private Context context;
    /**
     * The displayed rows, held apart from the service queue; after a search their order differs
     * from the queue until refresh or a track selection runs.
     */
    private ArrayList<ChannelEntity> items = new ArrayList<>();
    /**
     * Holds the list object returned by getTrackList; only its first entry is read, and only in
     * study modes T1 and T2.
     */
    private ArrayList<MusicPlayer> lessons;


    public PlaylistAdapter(Context context) {
        this.context = context;
        // addAll copies the entries into items, so items is a separate list from the queue and
        // clearing it in search leaves the queue intact.
        items.addAll(((MainActivity) context).getPlayerService().getPlayQueue());
        lessons = ((MainActivity) context).getPlayerService().getTrackList();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Public so it can be called directly as well as from onBindViewHolder.
     */
    public void bindItem(final PlaylistViewHolder holder, final int position) {
        // The current track is found by its id, as after a search the rows are in another order
        // than the service playlist.
        final boolean current = items.get(position).getStId().equals(((MainActivity) context).getPlayerService()
                .getPlayQueue().get(((MainActivity) context).getPlayerService().getCurrentIndex()).getStId());
        holder.titleView.setText(items.get(position).getName());
        // Card status "1" gives a grey title (#5f5f5f) and any other value a light one (#fbfbfb);
        // a null status throws here.
        holder.titleView.setTextColor(Color.parseColor((items.get(position).getCardStatus().equals("1")) ? "#5f5f5f" : "#fbfbfb"));

        // A switch on a String throws if the study mode is null; modes other than T1, T2 and G1
        // fall to default, which highlights only the current row.
        switch ((((MainActivity) context).getContainer().getStudyMode())) {
            case "T1":
            case "T2":
                // The first entry of lessons is read unconditionally, so in T1 and T2 modes
                // lessons must not be empty. Rows are highlighted for study count "1" when that
                // lesson has study flag "1", for a study count matching its amount when it has
                // study flag "10", and always for the current track.
                if ((items.get(position).getStudyCount().equals("1") && lessons.get(0).getStudyFlag().equals("1"))
                        || (lessons.get(0).getStudyFlag().equals("10") && lessons.get(0).getAmount().equals(items.get(position).getStudyCount()))
                        || current) {
                    // The current row shows the stop icon while playing and the play icon when
                    // paused, and its bar is visible in both cases.
                    if (current) {
                        if (((MainActivity) context).getPlayerService().isPlayingNow()) {
                            holder.playIcon.setImageResource(R.drawable.ic_list_stop_bt_v1_2x);
                            holder.highlightBar.setVisibility(View.VISIBLE);
                        } else {
                            holder.playIcon.setImageResource(R.drawable.ic_list_play_bt_v2_2x);
                            holder.highlightBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A highlighted row that is not the current track keeps the plain music
                        // icon.
                        holder.playIcon.setImageResource(R.drawable.ic_list_music_bt_v1_2x);
                        holder.highlightBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Icon and bar are set again on every branch because holders are recycled and
                    // would otherwise keep the previous row's state.
                    holder.playIcon.setImageResource(R.drawable.ic_list_music_bt_v1_2x);
                    holder.highlightBar.setVisibility(View.INVISIBLE);
                }
                break;
            case "G1":
                // In G1 mode, rows with searched flag "1" stay highlighted alongside the current
                // track.
                if (items.get(position).getSearched().equals("1") || current) {
                    if (current) {
                        if (((MainActivity) context).getPlayerService().isPlayingNow()) {
                            holder.playIcon.setImageResource(R.drawable.ic_list_stop_bt_v1_2x);
                            holder.highlightBar.setVisibility(View.VISIBLE);
                        } else {
                            holder.playIcon.setImageResource(R.drawable.ic_list_play_bt_v2_2x);
                            holder.highlightBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.playIcon.setImageResource(R.drawable.ic_list_music_bt_v1_2x);
                        holder.highlightBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.playIcon.setImageResource(R.drawable.ic_list_music_bt_v1_2x);
                    holder.highlightBar.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Without a study or search mode, only the current track is highlighted.
                if (current) {
                    if (((MainActivity) context).getPlayerService().isPlayingNow()) {
                        holder.playIcon.setImageResource(R.drawable.ic_list_stop_bt_v1_2x);
                        holder.highlightBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.playIcon.setImageResource(R.drawable.ic_list_play_bt_v2_2x);
                        holder.highlightBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.playIcon.setImageResource(R.drawable.ic_list_music_bt_v1_2x);
                    holder.highlightBar.setVisibility(View.INVISIBLE);
                }
                break;
        }


    }

    /**
     * Sets the container's searched flag, so the next title tap treats the displayed rows as a new
     * queue.
     */
    public void search(String string) {
        ((MainActivity) context).getContainer().setCheckSearched(true);
        // Both branches leave items empty before the hits are added.
        if (items.size() > 0) {
            items.clear();
        } else {
            items = new ArrayList<>();
        }
        // Substring match through SQL LIKE wildcards. Matches are placed first, then every other
        // row from findAll is appended, so the list still holds all entries with the hits on top.
        items.addAll(AppDatabase.getInstance(context).tubeDao().findByKey("%" + string + "%"));

        // Ids of the hits, used to skip them when the remaining rows are appended; contains is a
        // linear scan for each database row.
        ArrayList<String> id = new ArrayList<>();
        for (int i = 0, im = items.size(); i < im; i++) {
            id.add(items.get(i).getStId());
        }
        ArrayList<ChannelEntity> list = new ArrayList<>(AppDatabase.getInstance(context).tubeDao().findAll());
        // Example: if the hits are A and C and findAll returns A, B, C, D, items becomes A, C, B,
        // D.
        for (int i = 0, im = list.size(); i < im; i++) {
            if (!id.contains(list.get(i).getStId())) {
                items.add(list.get(i));
            }
        }

        notifyDataSetChanged();


    }

    /**
     * attachToRoot is false because RecyclerView attaches the row view itself.
     */
    public PlaylistViewHolder inflateHolder(ViewGroup parent, int viewType) {
        return new PlaylistViewHolder(LayoutInflater.from(context).inflate(R.layout.item_view_holder_play_list, parent, false));
    }

    /**
     * Restores the queue order and drops any search ordering, but leaves the container's searched
     * flag unchanged.
     */
    public void refresh() {
        items.clear();
        items.addAll(((MainActivity) context).getPlayerService().getPlayQueue());
        notifyDataSetChanged();
    }

    class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView playIcon, cardIcon;
        private TextView titleView;
        private View highlightBar;

        /**
         * Only the title and the card icon get the click listener, so taps on the play icon or the
         * bar do nothing.
         */
        public PlaylistViewHolder(View itemView) {
            super(itemView);
            // init View
            playIcon = (ImageView) itemView.findViewById(R.id.imageLeftInPlaylist);
            cardIcon = (ImageView) itemView.findViewById(R.id.imageRightInPlaylist);
            highlightBar = itemView.findViewById(R.id.viewBarHighLightInPlaylist);
            titleView = (TextView) itemView.findViewById(R.id.textTitleInPlaylist);

            titleView.setOnClickListener(this);
            cardIcon.setOnClickListener(this);
        }

        /**
         * After a search, the flag is cleared, the index is set to the tapped position, that row's
         * id is played from offset 0, and the queue is then replaced by the displayed rows. This
         * order keeps the index pointing at the same track in the new queue.
         */
        private void selectTrack(int position) {
            if (((MainActivity) context).getContainer().getCheckSearched()) {
                ((MainActivity) context).getContainer().setCheckSearched(false);
                ((MainActivity) context).getPlayerService().clearFailureMarks();
                ((MainActivity) context).getPlayerService().setCurrentIndex(position);
                ((MainActivity) context).getPlayerService().playWithOffsetFlag(items.get(position).getStId(), 0.0F, true);
                ((MainActivity) context).getPlayerService().getPlayQueue().clear();
                ((MainActivity) context).getPlayerService().getPlayQueue().addAll(items);
            } else {
                // Tapping the current row either leaves live mode and restarts the track, or
                // toggles pause. It returns before notifyDataSetChanged, so only this holder's
                // icon is changed directly.
                if (((MainActivity) context).getPlayerService().getCurrentIndex() == position) {
                    if (((MainActivity) context).getPlayerService().isLiveMode()) {
                        ((MainActivity) context).getPlayerService().setLive(false);
                        ((MainActivity) context).getPlayerService().clearFailureMarks();
                        ((MainActivity) context).getPlayerService().playWithOffsetFlag(items.get(position).getStId(), 0.0F, true);
                    } else {
                        // The playing flag is flipped before togglePlayback is called, so the icon
                        // set below matches the new state.
                        if (((MainActivity) context).getPlayerService().isPlayingNow()) {
                            ((MainActivity) context).getPlayerService().setPlayingNow(false);
                            ((MainActivity) context).getPlayerService().togglePlayback();
                            playIcon.setImageResource(R.drawable.ic_list_play_bt_v2_2x);
                        } else {
                            ((MainActivity) context).getPlayerService().setPlayingNow(true);
                            ((MainActivity) context).getPlayerService().togglePlayback();
                            playIcon.setImageResource(R.drawable.ic_list_stop_bt_v1_2x);

                        }
                    }
                    return;
                } else {
                    ((MainActivity) context).getPlayerService().setCurrentIndex(position);
                    ((MainActivity) context).getPlayerService().clearFailureMarks();
                    ((MainActivity) context).getPlayerService().playWithOffsetFlag(items.get(position).getStId(), 0.0F, true);
                    ((MainActivity) context).getPlayerService().setPlayingNow(true);
                    ((MainActivity) context).getPlayerService().togglePlayback();

                }
            }
            // Rebinds every row so that the previously current row loses its play or stop icon.
            notifyDataSetChanged();

        }

        /**
         * Acts only when the container's footer is "mycard"; in any other case a message dialog is
         * shown instead.
         */
        private void toggleCard(final int position) {
            if (((MainActivity) context).getContainer().getTubeListParameter().getFooter().equals("mycard")) {
                // A database row must exist for this id, since its id and card status are read and
                // written below.
                ChannelEntity t = AppDatabase.getInstance(context).tubeDao().findOne(items.get(position).getStId());
                final boolean isRemoved;
                // "0" becomes "1"; any other status, including "1", becomes "0".
                if (items.get(position).getCardStatus().equals("0")) {
                    items.get(position).setCardStatus("1");
                    // The new status is written to the queue entries with the same id, to the row
                    // and to the database entity, so all three agree.
                    for (ChannelEntity tube : ((MainActivity) context).getPlayerService().getPlayQueue())
                        if (tube.getStId().equals(t.getStId())) tube.setCardStatus("1");
                    t.setCardStatus("1");
                    // Final so the anonymous callback can read it and pick the toast text.
                    isRemoved = false;
                } else {
                    items.get(position).setCardStatus("0");
                    for (ChannelEntity tube : ((MainActivity) context).getPlayerService().getPlayQueue())
                        if (tube.getStId().equals(t.getStId())) tube.setCardStatus("0");
                    t.setCardStatus("0");
                    isRemoved = true;
                }
                // The database is updated before the request is sent, and this update does not
                // depend on the request's outcome.
                AppDatabase.getInstance(context).tubeDao().update(t);
                // Update mycard

                Map<String, String> param = new HashMap<String, String>(ApiClient.buildParams(false, context));
                param.put("cid", ((MainActivity) context).getContainer().getTubeListParameter().getCategory().getWebId());
                param.put("stid", items.get(position).getStId());
                param.put("parameter", items.get(position).getCardStatus());

                // Runs asynchronously. Retrofit calls onResponse for any HTTP reply, error codes
                // included, and a toast then confirms the add or removal.
                ApiClient.getInstance().getService().request("SendCardPlaybackStatusIOS_v1.php", param).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String message = "";
                        if (isRemoved) {
                            message = ((MainActivity) context).getText("Q5_b2");
                        } else {
                            message = ((MainActivity) context).getText("Q5_b1");
                        }
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        // Rebinds the rows so the title colors show the new card status.
                        notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
            } else {
                // show dialog alerts
                DialogHelper.showTextMessage(context, ((MainActivity) context).getText("Q4_a"), ((MainActivity) context).getText("Q4_b"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                DialogHelper.show();
            }
        }

        /**
         * Returns false when there is no connectivity service or no active network, and otherwise
         * the active network's isAvailable result.
         */
        private boolean isNetworkAvailable() {
            boolean available = false;
            /** Getting the system's connectivity service */
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
                available = connectivityManager.getActiveNetworkInfo().isAvailable();
            }
            return available;
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored while the holder has no adapter position, such as during a layout
            // change, and also when offline, without any message to the user.
            if (getAdapterPosition() != RecyclerView.NO_POSITION && isNetworkAvailable()) {
                switch (v.getId()) {
                    case R.id.textTitleInPlaylist:
                        selectTrack(getAdapterPosition());
                        break;
                    case R.id.imageRightInPlaylist:
                        toggleCard(getAdapterPosition());
                        break;
                }
            }
        }
    }
}
