package com.milatra.www.animemusic.menu.api;

import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.menu.presenter.TrainCallback;

import d.l;

import java.util.Map;

/**
 * Posts train ids for removal and asks the view to refresh afterwards.
 */
public class TrainApi {
    private TrainCallback callback;

    // Constructor
    public TrainApi(TrainCallback callback) {
        this.callback = callback;
    }

    // Send data to the remote server
    public void postTrainRemove(Map<String, String> params) {
        final String SLASH = "PostLargeAppTrainToRemove_v1.php";
        d.b_2<String> callBack = ApiClient.getInstance().getService().post(SLASH, params);
        callBack.a(new d.d_2<String>() {
            @Override
            public void a(d.b_2<String> call, l<String> response) {
                // Refresh is triggered by any response, whatever its content.
                callback.onTrainRemoved();
            }

            // On failure the view is not refreshed.
            @Override
            public void a(d.b_2<String> call, Throwable t) { }
        });
    }
}
