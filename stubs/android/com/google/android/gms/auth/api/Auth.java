// Stand-in for com.google.android.gms.auth.api.Auth (Google sign-in, play-services-auth), whose
// sign-in needs Google Play services on a device, which these machines can't have: the sign-in API
// and its entry point, backed by the stand-in picker in signin.GoogleSignInApi.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

/**
 * Entry points of Google's auth APIs.
 */
public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
