/*
 * Posts a card's channel JSON to the server and tells the stored CardCallback once a reply
 * arrives; the caller builds the JSON, and the callback owner reacts to the reply.
 */
package com.milatra.www.animemusic.menu.api;

import android.content.Context;

import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.menu.presenter.CardCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

public class CardApi {
    private CardCallback callback;

    // Constructor
    public CardApi(CardCallback callback) {
        this.callback = callback;
    }

    // Send data to the remote server
    public void sendChannel(Context context, String cjson) {
        // The shared request fields are copied into a new HashMap, so adding cjson changes only
        // this copy.
        Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
        params.put("cjson", cjson);
        ApiClient.getInstance().getService().request("SendChannelToCard_v2.php", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit calls onResponse for any HTTP reply, so this runs even when the status
                // is an error.
                callback.onCardSent();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) { }
        });
    }
}
