// Stand-in for com.facebook.FacebookCallback (Facebook SDK, facebook-core), which no registry here
// serves: how a login's outcome is reported.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
