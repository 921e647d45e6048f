// Stand-in for com.facebook.FacebookException (Facebook SDK, facebook-core), which no registry here
// serves: an error a Facebook call reports.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
