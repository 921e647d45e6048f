// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInResult (Google sign-in,
// play-services-auth), whose sign-in needs Google Play services on a device, which these machines
// can't have: success means the picker returned an account.
package com.google.android.gms.auth.api.signin;

/**
 * The outcome of a Google sign-in.
 */
public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
