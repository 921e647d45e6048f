/*
 * Runs sign-in, device checks and purchases as chains of asynchronous Retrofit calls, and hands
 * every answer to the PageController given at construction. A Google or Facebook login leads to
 * signIn, which stores the member's ids and then calls checkDevices. That check either reloads the
 * home menu or offers the device list, and signOutDevice loops back into checkDevices. Purchases
 * need setupBilling first. Bought ids go from onActivityResult or checkPurchases to
 * recordPurchase, which consumes them and shows the refreshed goods. Network failures are ignored
 * and malformed answers are only logged.
 */
package com.milatra.www.animemusic.home.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IabHelper;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.milatra.www.animemusic.database.AppDatabase;
import com.milatra.www.animemusic.database.entity.DbEntry;
import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.helper.PrefsHelper;
import com.milatra.www.animemusic.home.presenter.PageController;
import com.milatra.www.animemusic.home.view.MainActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own account work: Google and Facebook sign-in with the server's member and device
 * checks, the store's purchases and their record on the server, and the loads of the home data
 * and the user's cards. Every result goes back through the PageController it was made with.
 */
public class PaymentAccountManager {
    /**
     * Request code for the store flow; onActivityResult ignores every other code, so an activity
     * can pass all its results here.
     */
    public static final int REQUEST_PURCHASE = 2000;

    /**
     * All answers go back through this controller, which stays fixed for the manager's life.
     */
    private PageController callback;
    /**
     * Null until getGoogleApiClient first runs, then reused for every later call.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Null until loginWithFacebook runs; each call replaces it with a fresh manager.
     */
    private CallbackManager callbackManager;
    /**
     * Null until setupBilling runs. launchPurchase, onActivityResult and checkPurchases all use
     * it, so setupBilling must come first.
     */
    private IabHelper billing;
    /**
     * The activity of the purchase under way; its result arrives without a context.
     */
    private Activity purchaseActivity;

    public PaymentAccountManager(PageController callback) {
        this.callback = callback;
    }

    /**
     * Built on first use; the sign-in asks for the account's email.
     */
    public GoogleApiClient getGoogleApiClient(Context context) {
        // The context of the first call builds the client; contexts passed in later calls are not
        // used.
        if (googleApiClient == null) {
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail().build();
            googleApiClient = new GoogleApiClient.Builder(context).addApi(Auth.GOOGLE_SIGN_IN_API, options).build();
        }
        return googleApiClient;
    }

    /**
     * The result of the Google sign-in intent. A cancelled or failed sign-in changes nothing.
     */
    public void handleGoogleSignIn(Intent data, Context context) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            // String.valueOf turns a missing photo URL into the text "null", which signIn then
            // stores as the picture.
            signIn(context, "google", account.getEmail(), String.valueOf(account.getPhotoUrl()));
        }
    }

    /**
     * Registers what a Facebook login does: ask the graph for the account's email, then sign in
     * with it. A cancelled or failed login changes nothing.
     */
    public void loginWithFacebook(final Context context) {
        // A new CallbackManager is made on every call. The login result reaches the callback below
        // only through the manager that getCallbackManager returns after this call.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // Both fields must be present. An account that does not share its
                            // email makes getString throw, and the sign-in stops at the logged
                            // exception.
                            signIn(context, "facebook", object.getString("email"),
                                    "https://graph.facebook.com/" + object.getString("id") + "/picture?type=large");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // Only id and email are requested, the two values read in the callback above.
                parameters.putString("fields", "id,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
            }
        });
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * The server knows the member by email. Its maid and wsid are stored with the email, picture
     * and provider, then the account's devices are checked.
     */
    private void signIn(final Context context, final String signInType, final String email, final String img) {
        // buildParams is called with true here and with false everywhere else in this class; its
        // map is copied before accid and type are added.
        Map<String, String> params = new HashMap<>(ApiClient.buildParams(true, context));
        params.put("accid", email);
        params.put("type", signInType);
        ApiClient.getInstance().getService().request("PostMemberSignIn_v1.php", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    // All five values are written before checkDevices runs. If maid or wsid is
                    // missing, the JSONException stops the chain, though a maid read before a
                    // missing wsid is already stored.
                    PrefsHelper.putString2(context.getApplicationContext(), "userMaid", object.getString("maid"));
                    PrefsHelper.putString2(context.getApplicationContext(), "userWsid", object.getString("wsid"));
                    PrefsHelper.putString2(context.getApplicationContext(), "userEmail", email);
                    PrefsHelper.putString2(context.getApplicationContext(), "userImg", img);
                    PrefsHelper.putString2(context.getApplicationContext(), "signInType", signInType);
                    // Chained here so the device check runs only after the member values are
                    // saved.
                    checkDevices(context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * When this device is one of the account's signed-in devices ("renew" is "1") the home data
     * reloads for the user; otherwise the account's devices are offered for one to be signed out.
     */
    private void checkDevices(final Context context) {
        Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
        ApiClient.getInstance().getService().request("GetMemberDeviceList_v1.php", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    // Any value other than "1" leads to the device list; a missing renew key
                    // throws and is only logged.
                    if (object.getString("renew").equals("1")) {
                        reloadAppMenu(context);
                    } else {
                        JSONArray devices = object.getJSONArray("data");
                        // The three arrays are filled from the same index. For data holding two
                        // devices, names[1], ids[1] and tokens[1] all describe the second one. An
                        // empty data list gives three empty arrays.
                        String[] names = new String[devices.length()];
                        String[] ids = new String[devices.length()];
                        String[] tokens = new String[devices.length()];
                        for (int i = 0; i < devices.length(); ++i) {
                            names[i] = devices.getJSONObject(i).getString("pattern");
                            ids[i] = devices.getJSONObject(i).getString("serialid");
                            tokens[i] = devices.getJSONObject(i).getString("token");
                        }
                        // The controller gets the names to show, together with the ids and tokens
                        // at the same positions that signOutDevice takes.
                        callback.setWordLists(names, ids, tokens);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * The choice in the device list: sign the device with this id and token out so this one takes
     * its place, then check again; with cancel, give up the sign-in here instead (the sign-out).
     */
    public void signOutDevice(String id, String token, boolean cancel, final Context context) {
        // Cancel skips the server entirely; only the controller's sign-out runs.
        if (cancel) {
            callback.signOut(context);
            return;
        }
        Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
        params.put("devid", id);
        params.put("token", token);
        ApiClient.getInstance().getService().request("PostMemberDeviceSignOut_v1.php", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The answer body is not read. Whatever it says, the device list is fetched again,
                // so choosing repeats until renew is "1" or the user cancels.
                checkDevices(context);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    public void setupBilling(Context context) {
        // Replaces any earlier helper; this must run before any purchase method.
        billing = new IabHelper(context);
    }

    /**
     * Opens the store for productId; the answer comes back through onActivityResult.
     */
    public void launchPurchase(String productId, Activity activity) {
        // Stored before the flow starts; a later launch replaces it.
        purchaseActivity = activity;
        billing.launchPurchaseFlow(activity, productId, REQUEST_PURCHASE);
    }

    /**
     * A paid purchase is recorded on the server; an unpaid one changes nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PURCHASE) {
            // The helper gives back the bought product id, or null, in which case nothing is
            // recorded.
            String productId = billing.handleActivityResult(requestCode, resultCode, data);
            if (productId != null) {
                // justBought is true only on this path, so only a purchase just made moves the
                // user on afterwards.
                recordPurchase(purchaseActivity, productId, true);
            }
        }
    }

    /**
     * Items the store holds as bought that the goods still list as not bought are recorded on the
     * server. With signOut, the user is then signed out.
     */
    public void checkPurchases(Context context, boolean signOut) {
        // The inventory is read in one direct call, and each matching id starts its own server
        // request.
        for (String productId : billing.queryInventory()) {
            if (callback.hasCachedPage(context, productId)) {
                // Passing false keeps recordPurchase from navigating, so stored purchases only
                // update the goods.
                recordPurchase(context, productId, false);
            }
        }
        // The records above are only enqueued, so the sign-out runs before their answers arrive.
        if (signOut) {
            callback.signOut(context);
        }
    }

    /**
     * The server answers with the goods as they now stand, and the store's item is consumed. A
     * purchase just made then goes on: a renewal (the order-again flag) to the player or the card
     * editor, any other to its row on the purchase page, marked as bought.
     */
    private void recordPurchase(final Context context, final String productId, final boolean justBought) {
        Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
        params.put("pid", productId);
        // renew is sent as "1" when the controller is loaded at request time; the same check is
        // made again when the answer comes.
        params.put("renew", callback.isLoaded() ? "1" : "0");
        ApiClient.getInstance().getService().request("PostMemberPurchase_v1.php", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The item is consumed only after the server has answered. A failed request leaves
                // it in the store's inventory for the next checkPurchases.
                billing.consume(productId);
                callback.showPage(context, response.body());
                if (justBought) {
                    // Read again here, so a controller state that changed during the request
                    // decides where the user goes.
                    if (callback.isLoaded()) {
                        callback.setLoading(false);
                        callback.reset();
                    } else {
                        ((MainActivity) context).getContainer().refreshPurchasePage();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * The home data for the current user (the side menu, tabs, banners, goods and layers).
     */
    public void reloadAppMenu(final Context context) {
        Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
        ApiClient.getInstance().getService().request("GetLargeAppMenu_v1.php", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The whole body goes to openPage unparsed; a failure leaves the current home data
                // as it was.
                callback.openPage(response.body(), context);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * The user's cards.
     */
    public void fetchWebidList(final Context context, Map<String, String> params) {
        // params are sent exactly as the caller built them; unlike the other requests, nothing
        // from buildParams is added here.
        ApiClient.getInstance().getService().request("GetLargeAppWebidList_v1.php", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                callback.navigateTo(response.body(), context);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * The language row with this word id, or null.
     */
    public DbEntry findPurchaseItem(String id, Context context) {
        // A direct Room query on the calling thread, matched on wordId.
        return AppDatabase.getInstance(context).languageDao().findByWordId(id);
    }
}
