// Stand-in for com.google.android.gms.common.api.GoogleApiClient and its Builder (Google Play
// services base), whose clients connect to Google Play services on a device, which these machines
// can't have: a client holds nothing; the sign-in stand-ins keep their state themselves.
package com.google.android.gms.common.api;

import android.content.Context;

/**
 * The handle the Google sign-in calls take.
 */
public class GoogleApiClient {

    private GoogleApiClient() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
