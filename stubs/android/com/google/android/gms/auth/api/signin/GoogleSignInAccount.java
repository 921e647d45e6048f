// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google sign-in,
// play-services-auth), whose sign-in needs Google Play services on a device, which these machines
// can't have: the account the stand-in picker returns.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * A signed-in Google account.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final Uri photoUrl;

    /**
     * Stand-in only: made by the stand-in picker from the account chosen for it.
     */
    GoogleSignInAccount(String id, String email, Uri photoUrl) {
        this.id = id;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
