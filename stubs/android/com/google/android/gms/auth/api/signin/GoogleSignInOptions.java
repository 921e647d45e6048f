// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (Google sign-in,
// play-services-auth), whose sign-in needs Google Play services on a device, which these machines
// can't have: options carry nothing, since the stand-in picker always answers with the whole
// account.
package com.google.android.gms.auth.api.signin;

/**
 * What a Google sign-in asks of the account.
 */
public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
