// Stand-in for com.facebook.FacebookException (Facebook SDK, facebook-core), whose login needs the
// Facebook app or its servers, which these machines can't have: an error a Facebook call reports.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
