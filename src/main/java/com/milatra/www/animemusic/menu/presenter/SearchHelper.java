package com.milatra.www.animemusic.menu.presenter;

import android.content.Context;
import android.net.ConnectivityManager;

import com.milatra.www.animemusic.home.HomeItem2;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.menu.view.MenuRefreshable;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchHelper {
    private MenuRefreshable view;

    public SearchHelper(MenuRefreshable view) {
        this.view = view;
    }

    // Method to find the index of the last item with key X_XS_1
    public int findLastXsIndex(ArrayList<HomeItem2> items) {
        boolean searching = true;
        int xsIndex = items.size()-1;
        do {
            HomeItem2 item = items.get(xsIndex);
            if (item.getMenuId().equals("X_XS_1")) {
                searching = false;
            } else {
                // Scans backwards, so the highest matching index is returned.
                xsIndex--;
            }
        } while (searching && xsIndex >= 0);
        return xsIndex;
    }

    // Method to get the display title in the activity's language
    public String getDisplayTitle(Context context, ArrayList<HomeItem2> items, int position) {
        MainActivity main = (MainActivity) context;
        String displayTitle;
        // Set only for TW and CN, where the newline is dropped instead of turned into a space.
        boolean justDelete = false;
        switch(main.getLanguage()) {
            case "ja":
            case "jp": {
                // Get String in Japanese
                displayTitle = items.get(position).getTitleJp();
                break;
            }
            case "zh": {
                switch(main.getCountry()) {
                    case "TW": {
                        // Get String in Traditional Chinese
                        displayTitle = items.get(position).getTitleTw();
                        justDelete = true;
                        break;
                    }
                    case "CN": {
                        // Get String in Simplified Chinese
                        displayTitle = items.get(position).getTitleCn();
                        justDelete = true;
                        break;
                    }
                    // Under "zh", any country other than TW or CN falls back to the English title.
                    default: {
                        // Get String in English
                        displayTitle = items.get(position).getTitle();
                    }
                }
                break;
            }
            default: {
                displayTitle = items.get(position).getTitle();
            }
        }
        // Remove or replace the first newline character
        if (displayTitle.contains("\n")) {
            StringBuilder builder = new StringBuilder(displayTitle);
            int newlineLoc = builder.indexOf("\n");
            if (justDelete) {
                builder.delete(newlineLoc, newlineLoc+1);
            } else {
                builder.replace(newlineLoc, newlineLoc+1, " ");
            }
            displayTitle = builder.toString();
        }
        return displayTitle;
    }

    // Method to validate the keyword and start the search
    public void searchKeyword(Context context, String keyword) {
        Pattern p = Pattern.compile("[\u4E00-\u9FA5]"); //regex to verify Chinese character
        if (keyword.length() <= 3) {
            StringBuilder builder = new StringBuilder(keyword);
            if (keyword.length() > 1) {
                // Keeps only the first character, so "ab" is tested as "a" and shows the alert.
                builder.delete(1, builder.length());
            }
            Matcher m = p.matcher(builder.toString());

            if (!m.matches()) {
                view.showAlertDialog();
                return;
            }
        }

        // The context must be a MainActivity, or the cast throws.
        MainActivity main = (MainActivity) context;
        main.getContainer().setKeyword(keyword);
    }

    // Method to check whether Internet connection is available
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when there is no ConnectivityManager or no active network.
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable();
    }
}
