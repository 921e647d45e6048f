/*
 * Builds the settings screen from its inflated layout and sends each tapped row to the host
 * MainActivity and its page container. onFinishInflate fills every label from the activity's text
 * lookup, picks the signed-in or signed-out layout from stored preferences, ties the hint switch
 * to a preference and shows the banner ad when the matching item is unpurchased. onClick then
 * dispatches by view id: some rows open container pages, three rows open the web view page with a
 * URL chosen by locale, and the sign-out row swaps the account rows. The view assumes its Context
 * is a MainActivity, and every cast depends on that.
 */
package com.milatra.www.animemusic.menu.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.database.entity.DbEntry;
import com.milatra.www.animemusic.helper.AdBanner;
import com.milatra.www.animemusic.helper.PrefsHelper;
import com.milatra.www.animemusic.home.MenuPage;
import com.milatra.www.animemusic.home.PageListener;
import com.milatra.www.animemusic.home.view.MainActivity;

public class MenuSettingView extends RelativeLayout implements View.OnClickListener {

    /**
     * The three account rows, stored by onFinishInflate and toggled by the sign-out branch of
     * onClick, so that branch relies on inflation having finished. Signed out shows only
     * signInView; signed in shows signOutView and emailView.
     */
    private TextView signInView;
    private TextView signOutView;
    private TextView emailView;

    public MenuSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Picks the URL for the locale: "ja" (or "jp") uses the Japanese URL, and "zh" is split by country
     * into "TW", "CN" or the default. Any other language or country gets the default URL. Both
     * values must be non-null, since a switch on a null String throws NullPointerException.
     */
    private String pickUrlForLocale(DbEntry dbEntry) {
        String urlTarget;
        switch (((MainActivity) getContext()).getLanguage()) {
            case "jp":
            case "ja":
                urlTarget = dbEntry.getUrlJP();
                break;
            case "zh":
                switch (((MainActivity) getContext()).getCountry()) {
                    case "TW":
                        urlTarget = dbEntry.getUrlTW();
                        break;
                    case "CN":
                        urlTarget = dbEntry.getUrlCN();
                        break;
                    default:
                        urlTarget = dbEntry.getUrlEN();
                        break;
                }
                break;
            default:
                urlTarget = dbEntry.getUrlEN();
                break;
        }

        return urlTarget;
    }

    @Override
    public void onClick(View v) {
        // An id with no case falls through the switch and nothing happens.
        switch (v.getId()) {
            case R.id.textLeftInSetting:
                ((MainActivity) getContext()).getContainer().handleBack();
                break;
            case R.id.textGuideInSetting:
                ((MainActivity) getContext()).getContainer().showPage("guide");
                break;
            // Records the purchase page index, with 0 as the second MenuPage argument, as the
            // container's default menu page, then goes back the same way the left row does.
            case R.id.textUpgradeInSetting:
                ((MainActivity) getContext()).getContainer().setMenuDefaultPage(new MenuPage(((MainActivity) getContext()).getContainer().findPurchasePageIndex(getContext()), 0));
                ((MainActivity) getContext()).getContainer().handleBack();
                break;
            case R.id.textFeedbackInSetting:
                ((MainActivity) getContext()).getContainer().showPage("feedback");
                break;
            // The official, terms and policy rows follow one pattern: fetch the database entry and
            // the text under the same key, give the container a PageListener holding that title
            // and the locale URL, then show the "webView" page. Only the key differs between rows.
            case R.id.textOfficialInSetting:
                DbEntry dbOfficial = ((MainActivity) getContext()).getDatabaseEntry("S6");
                ((MainActivity) getContext()).getContainer().
                        setListener(new PageListener(((MainActivity) getContext()).getText("S6"), pickUrlForLocale(dbOfficial)));
                ((MainActivity) getContext()).getContainer().showPage("webView");
                break;
            // Sends the store link as plain text through the system send intent, started from this
            // view's Context.
            case R.id.textInviteInSetting:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.milatra.www.animemusic");
                getContext().startActivity(sharingIntent);
                break;
            // Sign-out asks the activity to log out, stops playback if the player service is
            // ready, resets the default menu page to MenuPage(0, 0) and switches the rows to the
            // signed-out layout.
            case R.id.textSignOutInSetting:
                ((MainActivity) getContext()).requestLogout();
                // When the service is not ready the three playback calls are skipped, and logging
                // out only resets the page and the rows.
                if (((MainActivity) getContext()).getPlayerService().isServiceReady()) {
                    ((MainActivity) getContext()).getPlayerService().setPlayingNow(false);
                    ((MainActivity) getContext()).getPlayerService().stopPlayback();
                    ((MainActivity) getContext()).getPlayerService().setFirstLaunch(false);
                }
                ((MainActivity) getContext()).getContainer().setMenuDefaultPage(new MenuPage(0, 0));
                // Matches a signed-out start in onFinishInflate: sign-in shown, sign-out and email
                // hidden.
                signInView.setVisibility(VISIBLE);
                signOutView.setVisibility(GONE);
                emailView.setVisibility(GONE);
                break;
            case R.id.textSignInInSetting:
                // The click opens account settings only with a network. Otherwise it does nothing.
                if (((MainActivity) getContext()).isNetworkAvailable()) {
                    ((MainActivity) getContext()).showAccountSettings();
                }
                break;
            case R.id.textUseInSetting:
                DbEntry dbUsage = ((MainActivity) getContext()).getDatabaseEntry("S9");
                ((MainActivity) getContext()).getContainer().
                        setListener(new PageListener(((MainActivity) getContext()).getText("S9"), pickUrlForLocale(dbUsage)));
                ((MainActivity) getContext()).getContainer().showPage("webView");
                break;
            case R.id.textPolicyInSetting:
                DbEntry dbPolicy = ((MainActivity) getContext()).getDatabaseEntry("S10");
                ((MainActivity) getContext()).getContainer().
                        setListener(new PageListener(((MainActivity) getContext()).getText("S10"), pickUrlForLocale(dbPolicy)));
                ((MainActivity) getContext()).getContainer().showPage("webView");
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TextView textTitle = (TextView) findViewById(R.id.textTitleInSetting);
        TextView textLeft = (TextView) findViewById(R.id.textLeftInSetting);
        TextView textShowHint = (TextView) findViewById(R.id.textSwitchInSetting);
        TextView textGuide = (TextView) findViewById(R.id.textGuideInSetting);
        TextView textUpgrade = (TextView) findViewById(R.id.textUpgradeInSetting);
        TextView textFeedback = (TextView) findViewById(R.id.textFeedbackInSetting);
        TextView textOfficial = (TextView) findViewById(R.id.textOfficialInSetting);
        TextView textInvite = (TextView) findViewById(R.id.textInviteInSetting);
        signOutView = (TextView) findViewById(R.id.textSignOutInSetting);
        signInView = (TextView) findViewById(R.id.textSignInInSetting);
        emailView = (TextView) findViewById(R.id.textEmailInSetting);
        TextView textTerms = (TextView) findViewById(R.id.textUseInSetting);
        TextView textPrivacy = (TextView) findViewById(R.id.textPolicyInSetting);
        TextView textVersion = (TextView) findViewById(R.id.textVersionInSetting);
        Switch switchHint = (Switch) findViewById(R.id.switchInSetting);
        textLeft.setText(((MainActivity) getContext()).getText("X5"));
        textTitle.setText(((MainActivity) getContext()).getText("S1_t"));
        textShowHint.setText(((MainActivity) getContext()).getText("S2"));
        textGuide.setText(((MainActivity) getContext()).getText("S3"));
        textUpgrade.setText(((MainActivity) getContext()).getText("S4"));
        textFeedback.setText(((MainActivity) getContext()).getText("S5"));
        textOfficial.setText(((MainActivity) getContext()).getText("S6"));
        textInvite.setText(((MainActivity) getContext()).getText("S7"));
        signInView.setText(((MainActivity) getContext()).getText("X6_t1"));
        signOutView.setText(((MainActivity) getContext()).getText("S8"));
        // The email text is set even when signed out; the check below hides the row in that case.
        emailView.setText(PrefsHelper.getString2(getContext().getApplicationContext(), "userEmail"));
        String userMaid = PrefsHelper.getString2(getContext().getApplicationContext(), "userMaid");
        // An empty stored "userMaid" counts as signed out and hides sign-out and email; any other
        // value hides the sign-in row instead.
        if (userMaid.equals("")) {
            signOutView.setVisibility(GONE);
            emailView.setVisibility(GONE);
        } else {
            signInView.setVisibility(GONE);
        }
        textTerms.setText(((MainActivity) getContext()).getText("S9"));
        textPrivacy.setText(((MainActivity) getContext()).getText("S10"));
        textVersion.setText(((MainActivity) getContext()).getText("S11"));
        // The preference holds the inverse of the switch. Example: the user turns the switch on,
        // so the listener stores showHint = false.
        switchHint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the state from buttonView rather than isChecked; both give the new state
                // at this point.
                PrefsHelper.putBoolean2(getContext().getApplicationContext(), "showHint", !buttonView.isChecked());
            }
        });

        textLeft.setOnClickListener(this);
        textGuide.setOnClickListener(this);
        textUpgrade.setOnClickListener(this);
        textFeedback.setOnClickListener(this);
        textOfficial.setOnClickListener(this);
        textInvite.setOnClickListener(this);
        signOutView.setOnClickListener(this);
        signInView.setOnClickListener(this);
        textTerms.setOnClickListener(this);
        textPrivacy.setOnClickListener(this);
        // Sets the switch to the inverse of the stored flag. The listener is already attached, so
        // if this changes the state it fires and writes back the same showHint value that was just
        // read.
        if (PrefsHelper.getBoolean2(getContext().getApplicationContext(), "showHint")) {
            switchHint.setChecked(false);
        } else {
            switchHint.setChecked(true);
        }
        // Load the banner once the "animemv0ad" entry is found and its flag is "NO"
        boolean checkAd = true;
        // Walks the banner items from index 0 until the "animemv0ad" product is found or the list
        // ends. checkAd stops the loop at the first match, so at most one banner is shown even if
        // the product appears twice.
        int size = ((MainActivity) getContext()).getBannerItems().size();
        int index = 0;
        do {
            if (((MainActivity) getContext()).getBannerItems().get(index).getProductId().equals("animemv0ad")) {
                if (((MainActivity) getContext()).getBannerItems().get(index).getPurchased().equals("NO")) {
                    AdBanner.showBanner((FrameLayout)findViewById(R.id.adViewInSetting), getContext());
                }
                checkAd = false;
            }
            index++;
        } while (checkAd && index < size);
    }
}
