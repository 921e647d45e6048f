// Stand-in for com.facebook.login.LoginResult (Facebook SDK, facebook-login), whose login needs the
// Facebook app or its servers, which these machines can't have: what a successful login hands its
// callback.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
