package com.milatra.www.animemusic.menu.api;

import android.content.Context;

import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.menu.presenter.CardCallback;

import d.l;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts channel data for a card and notifies the presenter once a response arrives.
 */
public class CardApi {
    private CardCallback callback;

    // Constructor
    public CardApi(CardCallback callback) {
        this.callback = callback;
    }

    // Send data to the remote server
    public void sendChannel(Context context, String cjson) {
        // Copying into a new HashMap lets put() add cjson without touching the map that
        // buildParams returned.
        Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
        params.put("cjson", cjson);
        final String SLASH = "SendChannelToCard_v2.php";
        d.b_2<String> callBack = ApiClient.getInstance().getService().post(SLASH, params);
        callBack.a(new d.d_2<String>() {
            @Override
            public void a(d.b_2<String> call, l<String> response) {
                // Any response reaching here triggers onCardSent; its content is not inspected.
                callback.onCardSent();
            }

            // On failure nothing is reported, so onCardSent is never called.
            @Override
            public void a(d.b_2<String> call, Throwable t) { }
        });
    }
}
