// Stand-in for com.facebook.AccessToken (Facebook SDK, facebook-core), whose login needs the
// Facebook app or its servers, which these machines can't have: the token of the account the
// stand-in login returned; it also keeps that account's email for the stand-in GraphRequest.
package com.facebook;

/**
 * A Facebook login's token.
 */
public class AccessToken {
    private final String userId;
    /**
     * The real AccessToken holds no email; this stub adds one.
     */
    final String email;

    AccessToken(String userId, String email) {
        this.userId = userId;
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }
}
