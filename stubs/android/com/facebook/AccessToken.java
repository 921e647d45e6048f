// Stand-in for com.facebook.AccessToken (Facebook SDK, facebook-core), which no registry here
// serves: the token of the account the stand-in login returned; it also keeps that account's
// email for the stand-in GraphRequest.
package com.facebook;

/**
 * A Facebook login's token. The current one is set by a login and cleared by logOut.
 */
public class AccessToken {
    private static AccessToken current;
    private final String userId;
    final String email;

    AccessToken(String userId, String email) {
        this.userId = userId;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getUserId() {
        return userId;
    }
}
