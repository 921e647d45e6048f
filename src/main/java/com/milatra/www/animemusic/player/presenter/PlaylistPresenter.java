/*
 * Fetches playlist data from two server scripts through the shared Retrofit client, passes the raw
 * string bodies to a PlaylistLoadView, and stores channel rows in the local database. Both
 * requests are asynchronous. A tube-list response calls onTubeListLoaded and then
 * onPlaylistRefreshed. A webid-list response calls only onWebidListLoaded.
 */
package com.milatra.www.animemusic.player.presenter;

import android.content.Context;

import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.database.AppDatabase;
import com.milatra.www.animemusic.database.entity.ChannelEntity;
import com.milatra.www.animemusic.player.contract.PlaylistLoadView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;
import java.util.Map;

public class PlaylistPresenter {
    private PlaylistLoadView view;

    public PlaylistPresenter(PlaylistLoadView view) {
        this.view = view;
    }

    /**
     * The insert is called directly on the calling thread through the tube DAO. Any handling of
     * duplicate rows is decided by that DAO.
     */
    public void saveChannels(Context context, List<ChannelEntity> channelEntities) {
        AppDatabase.getInstance(context).tubeDao().insertAll(channelEntities);
    }

    public void loadTubeList(final Context context, Map<String, String> parameters) {
        ApiClient.getInstance().getService().request("GetLargeAppChannelTubeList_v1.php", parameters).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit calls onResponse for HTTP error codes too, and body() is then null, so
                // the view can receive null data. The view gets the data before the refresh
                // notice.
                view.onTubeListLoaded(response.body(), context);
                view.onPlaylistRefreshed();
            }

            // Network or conversion failures end here, and neither view callback is called.
            @Override
            public void onFailure(Call<String> call, Throwable t) { }
        });
    }

    public void loadWebidList(final Context context, Map<String, String> parameters) {
        ApiClient.getInstance().getService().request("GetLargeAppWebidList_v1.php", parameters).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Failures never reach the view.
                view.onWebidListLoaded(response.body(), context);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) { }
        });
    }
}
