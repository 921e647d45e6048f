// Stand-in for com.facebook.GraphRequest (Facebook SDK, facebook-core), whose login needs the
// Facebook app or its servers, which these machines can't have: a "me" request answers at once with
// the id and email of the token's account.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Graph API request; only the "me" request is stood in for.
 */
public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * The fields asked for; the stand-in always answers with id and email.
     */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        try {
            callback.onCompleted(new JSONObject().put("id", accessToken.getUserId()).put("email", accessToken.email),
                    new GraphResponse());
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}
