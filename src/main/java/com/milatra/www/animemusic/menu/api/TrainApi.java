/*
 * Posts a train-removal request and, when the server replies, tells the stored TrainCallback so
 * its owner can refresh.
 */
package com.milatra.www.animemusic.menu.api;

import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.menu.presenter.TrainCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Map;

public class TrainApi {
    private TrainCallback callback;

    // Constructor
    public TrainApi(TrainCallback callback) {
        this.callback = callback;
    }

    // Send data to the remote server
    public void postTrainRemove(Map<String, String> params) {
        // params must already hold the ujson list of ids; this method only sends it.
        ApiClient.getInstance().getService().request("PostLargeAppTrainToRemove_v1.php", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Called for any HTTP reply, whatever its status or body.
                callback.onTrainRemoved();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) { }
        });
    }
}
