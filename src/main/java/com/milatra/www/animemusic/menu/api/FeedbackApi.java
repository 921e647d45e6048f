package com.milatra.www.animemusic.menu.api;

import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.menu.presenter.FeedbackCallback;

import d.l;

import java.util.Map;

/**
 * Posts the feedback form; the caller supplies the full parameter map.
 */
public class FeedbackApi {
    private FeedbackCallback callback;

    // Constructor
    public FeedbackApi(FeedbackCallback callback) {
        this.callback = callback;
    }


    // Send data to the remote server
    public void sendFeedback(Map<String, String> params) {
        final String SLASH = "sendFeedBack_v2.php";
        d.b_2<String> callBack = ApiClient.getInstance().getService().post(SLASH, params);
        callBack.a(new d.d_2<String>() {
            @Override
            public void a(d.b_2<String> call, l<String> response) {
                // Called for every response that arrives, whatever its content.
                callback.onFeedbackSent();
            }

            // Failures are dropped silently; the view gets no confirmation.
            @Override
            public void a(d.b_2<String> call, Throwable t) { }
        });
    }
}
