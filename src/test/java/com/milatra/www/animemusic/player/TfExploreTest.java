package com.milatra.www.animemusic.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milatra.www.animemusic.AppHost;
import com.milatra.www.animemusic.home.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TfExploreTest {
    @Test
    public void explore() throws Exception {
        AppHost.startServer();
        java.lang.reflect.Field f = stubserver.StandInServer.class.getDeclaredField("seed");
        f.setAccessible(true);
        ((org.json.JSONObject) f.get(AppHost.server)).getJSONObject("smart").put("wsort", "2");
        MainActivity activity = AppHost.launch();
        AppHost.signIn(activity, "amy@example.com");
        System.out.println("page: " + activity.getContainer().getPageName());
        dump(activity.getWindow().getDecorView(), "");
        System.out.println("page: " + activity.getContainer().getPageName());
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        View tab = find(activity.getWindow().getDecorView(), "Morning card");
        ((View) tab.getParent()).findViewById(com.milatra.www.animemusic.R.id.imageBasePictureInItemViewHolderGridFavorite).performClick();
        AppHost.settle();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        AppHost.settle();
        System.out.println("=====");
        dump(activity.getWindow().getDecorView(), "");
        System.out.println("page: " + activity.getContainer().getPageName());
        android.view.WindowManager wm = (android.view.WindowManager) activity.getSystemService(android.content.Context.WINDOW_SERVICE);
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            System.out.println("WINDOW " + v + " " + v.getLayoutParams());
            dump(v, "  ");
        }
        System.out.println("tubes " + com.milatra.www.animemusic.database.AppDatabase.getInstance(activity).tubeDao().findAll().size());
    }

    static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static void dump(View view, String ind) {
        if (!view.isShown()) return;
        String id = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(ind + view.getClass().getSimpleName() + " " + id + (view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), ind + " ");
        }
    }
}
