// Stand-in for com.facebook.login.LoginManager (Facebook SDK, facebook-login), whose login needs
// the Facebook app or its servers, which these machines can't have. Its login screen asks no one:
// it answers with the account a test or run chose through chooseAccount.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Facebook login and logout.
 */
public class LoginManager {
    /** The request code of a login, as the real SDK's. */
    private static final int LOGIN_REQUEST_CODE = 64206;
    private static LoginManager instance;
    private static String chosenId;
    private static String chosenEmail;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Stand-in only: the account the login screen will return; a null email makes it return none,
     * as when the user backs out.
     */
    public static void chooseAccount(String id, String email) {
        chosenId = id;
        chosenEmail = email;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }

    /**
     * Starts the login screen for a result. It carries the chosen account, which comes back as
     * the result's data.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN");
        if (chosenEmail != null) {
            intent.putExtra("id", chosenId).putExtra("email", chosenEmail);
        }
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
    }
}
