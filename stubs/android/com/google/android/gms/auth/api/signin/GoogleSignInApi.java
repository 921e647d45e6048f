// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (Google sign-in,
// play-services-auth; reached as Auth.GoogleSignInApi), whose sign-in needs Google Play services on
// a device, which these machines can't have. Its picker asks no one: it answers with the account a
// test or run chose through chooseAccount.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Google sign-in: the picker's intent, the account it returns, and sign-out.
 */
public class GoogleSignInApi {
    private static String chosenId;
    private static String chosenEmail;
    private static String chosenPhotoUrl;

    /**
     * Stand-in only: the account the picker will return; a null email makes it return none, as
     * when the user backs out.
     */
    public static void chooseAccount(String id, String email, String photoUrl) {
        chosenId = id;
        chosenEmail = email;
        chosenPhotoUrl = photoUrl;
    }

    /**
     * The picker to start for a result. It carries the chosen account, which comes back as the
     * result's data.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        if (chosenEmail != null) {
            intent.putExtra("id", chosenId).putExtra("email", chosenEmail).putExtra("photoUrl", chosenPhotoUrl);
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return new GoogleSignInResult(null);
        }
        String photoUrl = data.getStringExtra("photoUrl");
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("email"), photoUrl == null ? null : Uri.parse(photoUrl)));
    }

    public void signOut(GoogleApiClient client) {
    }

    public void revokeAccess(GoogleApiClient client) {
    }
}
