/*
 * Runs the launch sequence: it checks for a network, asks HomePresenter to load language packs,
 * stores the returned rows, and then tells the PageListener view to continue, go offline or show
 * an exit prompt. The presenter hands itself to HomePresenter as the LaunchCallback, so results
 * come back through onDataLoaded, onLoadFailed and onUserChecked. Each of those ends in a single
 * view call. loadIfOnline is where a caller starts the sequence.
 */
package com.milatra.www.animemusic.home.presenter;

import android.content.Context;
import android.net.ConnectivityManager;

import com.milatra.www.animemusic.database.AppDatabase;
import com.milatra.www.animemusic.database.entity.DbEntry;
import com.milatra.www.animemusic.helper.PrefsHelper;
import com.milatra.www.animemusic.home.payment.HomePresenter;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.home.view.PageListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchPresenter implements LaunchCallback{

    private PageListener view;
    /**
     * Created in the constructor with this presenter as its callback, so loadLanguagePacks and
     * signOut report back through the LaunchCallback methods here.
     */
    private HomePresenter model;

    public LaunchPresenter(PageListener view){
        this.view = view;
        model = new HomePresenter(LaunchPresenter.this);
    }

    @Override
    public void onUserChecked() {
        view.onReady();
    }

    @Override
    public void onLoadFailed() {
        view.onOffline();
    }

    /**
     * A null ConnectivityManager counts as offline. Offline, or a failed request, ends in
     * view.onOffline(); online starts the language pack load.
     */
    public void loadIfOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isAvailable()) {
            model.loadLanguagePacks(context);
        } else {
            view.onOffline();
        }
    }

    @Override
    public void onDataLoaded(Context context, String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            // Without a "data" key the activity is finished directly, with no offline dialog. That
            // path needs the context to be a MainActivity for the cast.
            if (jsonObject.has("data")) {
                // The table is cleared before the rows are parsed. After a JSONException later in
                // this block no rows are saved, and the launch ends as offline.
                AppDatabase.getInstance(context).languageDao().deleteAll();
                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));

                int arraySize = jsonArray.length();
                List<DbEntry> entries = new ArrayList<>();
                DbEntry entry;
                // Each array element must carry all ten string keys; one missing key throws
                // JSONException and sends the launch to view.onOffline().
                for (int i = 0; i < arraySize; i++) {
                    entry = new DbEntry(
                            jsonArray.getJSONObject(i).getString("wordid"), jsonArray.getJSONObject(i).getString("word_en"), jsonArray.getJSONObject(i).getString("word_tw"), jsonArray.getJSONObject(i).getString("word_ch"), jsonArray.getJSONObject(i).getString("word_jp"),
                            jsonArray.getJSONObject(i).getString("status"),
                            jsonArray.getJSONObject(i).getString("url_en"), jsonArray.getJSONObject(i).getString("url_tw"), jsonArray.getJSONObject(i).getString("url_ch"), jsonArray.getJSONObject(i).getString("url_jp")
                    );
                    entries.add(entry);
                }

                model.saveLanguages(context, entries);

                // the server reports a newer app version than this build
                if (jsonObject.getInt("a_version") > 5128) {
                    view.onPageExit();
                } else {
                    loadForUser(context);
                }
            } else {
                ((MainActivity) context).finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            view.onOffline();
        }
    }

    /**
     * A non-empty "userMaid" preference leads to model.signOut; an empty one goes straight to
     * view.onReady().
     */
    private void loadForUser(Context context) {
        String userMaidString = PrefsHelper.getString2(context.getApplicationContext(), "userMaid");
        if (!userMaidString.isEmpty()) {
            model.signOut(context);
        } else {
            view.onReady();
        }
    }
}
