// Stand-in for com.facebook.CallbackManager and its Factory (Facebook SDK, facebook-core), whose
// login needs the Facebook app or its servers, which these machines can't have: it hands the
// stand-in login's activity result to the registered callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

/**
 * Routes onActivityResult to the login callback registered with LoginManager.
 */
public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Stand-in only: LoginManager.registerCallback sets the callback here.
     */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /**
     * An OK result whose data carries an account is a login; anything else is a cancel. Returns
     * whether the result was the login's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginCallback == null) {
            return false;
        }
        // The SDK's manager matches requestCode and can call onError; this stub ignores
        // requestCode and turns every failure into onCancel.
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("email") != null) {
            loginCallback.onSuccess(new LoginResult(
                    new AccessToken(data.getStringExtra("id"), data.getStringExtra("email"))));
        } else {
            loginCallback.onCancel();
        }
        return true;
    }
}
