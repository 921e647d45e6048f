// Stand-in for com.facebook.FacebookCallback (Facebook SDK, facebook-core), whose login needs the
// Facebook app or its servers, which these machines can't have: how a login's outcome is reported.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
