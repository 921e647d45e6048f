/*
 * Turns the first entries of a list of train ids into a ujson array, sends it through TrainApi and
 * refreshes the view when the reply arrives. The presenter owns its TrainApi and acts as its
 * callback.
 */
package com.milatra.www.animemusic.menu.presenter;

import android.content.Context;

import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.menu.api.TrainApi;
import com.milatra.www.animemusic.menu.view.PageRefreshable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainPresenter implements TrainCallback {
    private PageRefreshable view;
    private TrainApi api;

    // Constructor
    public TrainPresenter(PageRefreshable view) {
        this.view = view;
        api = new TrainApi(this);
    }

    @Override
    public void onTrainRemoved() {
        view.refresh();
    }

    // Send the first userTrainCount train ids for removal
    public void sendTrainIds(Context context, int userTrainCount, ArrayList<String> userTrainIds) {
        ArrayList<String> trainBuffer = new ArrayList<>(userTrainIds);
        // Train removal json: {utid}
        JSONArray utids = new JSONArray();
        // userTrainCount must not exceed the list size, or get throws; with a count of 2 and ids
        // [a, b, c], ujson becomes [{"utid":"a"},{"utid":"b"}], and a count of 0 gives [].
        for (int j = 0; j < userTrainCount; j++) {
            try {
                JSONObject entry = new JSONObject();
                entry.put("utid", trainBuffer.get(j));
                utids.put(entry);
            } catch (JSONException e) {
                // An entry that fails is skipped, and the other entries are still sent.
                e.printStackTrace();
            }
        }
        Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
        params.put("ujson", utids.toString());
        api.postTrainRemove(params);
    }
}
