/*
 * Packs a card's four fields into a one-element JSON array, sends it through CardApi and closes
 * the menu view when the server replies. The presenter creates its own CardApi with itself as the
 * callback, so replies come back to onCardSent.
 */
package com.milatra.www.animemusic.menu.presenter;

import android.content.Context;

import com.milatra.www.animemusic.menu.api.CardApi;
import com.milatra.www.animemusic.menu.view.MenuDisplayListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardPresenter implements CardCallback {
    private MenuDisplayListener view;
    private CardApi api;

    public CardPresenter(MenuDisplayListener view) {
        this.view = view;
        api = new CardApi(this);
    }

    @Override
    public void onCardSent() {
        // The view closes after any reply, because CardApi calls onCardSent for every response.
        view.close();
    }

    // Build the channel json and send it
    public void sendCard(Context context, String webid, String cid, String shiftid, String cardname) {
        JSONObject json = new JSONObject();
        try {
            // Channel json: {cardname, cid, webid, shiftid}
            json.put("cardname", cardname);
            json.put("cid", cid);
            json.put("webid", webid);
            json.put("shiftid", shiftid);

            // The server gets an array that holds this one object, not the bare object.
            JSONArray jArray = new JSONArray();
            jArray.put(json);
            api.sendChannel(context, jArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
