/*
 * Makes requests through the ApiClient service and reports results to the LaunchCallback view
 * given at construction. loadLanguagePacks sends the app name and hands the raw response body to
 * the view. saveLanguages writes entries into the language table. signOut sends device parameters,
 * and when the reply's "renew" value is "0" it blanks the stored user id, session and email. The
 * network calls are enqueued, so results reach the view later through its callbacks and not as
 * return values.
 */
package com.milatra.www.animemusic.home.payment;

import android.content.Context;

import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.helper.PrefsHelper;
import com.milatra.www.animemusic.database.AppDatabase;
import com.milatra.www.animemusic.database.entity.DbEntry;
import com.milatra.www.animemusic.home.presenter.LaunchCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePresenter {

    private LaunchCallback view;

    public HomePresenter(LaunchCallback view) {
        this.view = view;
    }

    public void loadLanguagePacks(final Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("appname", "animemv");

        ApiClient.getInstance().getService().request("GetAppLanguagePacks_v1.php", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit gives a null body for a non-success status, and that null is passed to
                // the view unchanged.
                view.onDataLoaded(context, response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Reached when the request could not complete or its body could not be converted,
                // not for an error status.
                view.onLoadFailed();
            }
        });
    }

    public void saveLanguages(Context context, List<DbEntry> entries) {
        // Runs on the calling thread and inserts in one transaction through LanguageDao.
        AppDatabase.getInstance(context).languageDao().insertAll(entries);
    }

    public void signOut(final Context context) {
        // Copied into a HashMap because request takes a map of parameters built from the device
        // state.
        HashMap<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));

        ApiClient.getInstance().getService().request("GetDeviceSignOut_v1.php", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());

                    // getString throws if "renew" is absent. Then nothing is cleared, and the view
                    // is called as for any answer.
                    if (object.getString("renew").equals("0")) {
                        // Stores empty strings instead of removing the keys, so later reads find
                        // "" rather than a missing value.
                        PrefsHelper.putString2(context.getApplicationContext(), "userMaid", "");
                        PrefsHelper.putString2(context.getApplicationContext(), "userWsid", "");
                        PrefsHelper.putString2(context.getApplicationContext(), "userEmail", "");
                    }
                    view.onUserChecked();
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.onUserChecked();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure goes to onLoadFailed, unlike a bad reply, so the stored user
                // fields stay as they were.
                view.onLoadFailed();
            }
        });
    }
}
