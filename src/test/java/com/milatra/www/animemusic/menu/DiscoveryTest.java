package com.milatra.www.animemusic.menu;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milatra.www.animemusic.AppHost;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h2000dp")
public class DiscoveryTest {
    private MainActivity activity;

    @Test
    public void discover() throws Exception {
        AppHost.startServer();
        activity = AppHost.launch();
        tab("Discover");
        System.out.println("DISC " + texts(page("X_XD_1")));
        activity.findViewById(R.id.imageSwitchInMenu).performClick();
        AppHost.settle();
        System.out.println("DISC " + texts(page("X_XD_1")));
        AppHost.signIn(activity, "amy@example.com");
        System.out.println("PAGE " + activity.getContainer().getPageName());
        System.out.println("DISC " + texts(page("X_XD_1")));
        tab("Discover");
        System.out.println("DISC " + texts(page("X_XD_1")));
        ViewGroup list = page("X_XD_1").findViewById(R.id.recyclerViewInItemViewPager);
        list.getChildAt(1).findViewById(R.id.textTitleInItemViewHolderLinearDiscovery).performClick();
        AppHost.settle();
        System.out.println("PAGE " + activity.getContainer().getPageName() + " " + activity.getContainer().getTubeListParameter().getCategory().getWebId());
        System.out.println("TEXTS " + texts(activity.getWindow().getDecorView()));
    }

    private void tab(String title) {
        ViewGroup tabs = activity.findViewById(R.id.recyclerViewInMenu);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView text = tabs.getChildAt(i).findViewById(R.id.textTitleInItemViewHolderMenuTop);
            if (text.getText().toString().equals(title)) {
                text.performClick();
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private ViewGroup page(String menuId) {
        return activity.findViewById(R.id.viewPagerInMenu).findViewWithTag("page" + menuId);
    }

    private static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
