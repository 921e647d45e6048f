/*
 * Posts an already validated feedback parameter map to the server and tells the stored
 * FeedbackCallback when a reply comes back.
 */
package com.milatra.www.animemusic.menu.api;

import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.menu.presenter.FeedbackCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Map;

public class FeedbackApi {
    private FeedbackCallback callback;

    // Constructor
    public FeedbackApi(FeedbackCallback callback) {
        this.callback = callback;
    }


    // Send data to the remote server
    public void sendFeedback(Map<String, String> params) {
        // The caller's map is sent as given, and this class adds no fields.
        ApiClient.getInstance().getService().request("sendFeedBack_v2.php", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // This runs for any HTTP response, success or error status, because Retrofit sends
                // both here.
                callback.onFeedbackSent();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) { }
        });
    }
}
