/*
 * Hosts the home screen: it builds the side-menu drawer, hands most user and lifecycle actions to
 * a HomePresenter, and implements HomeView so the presenter can push content back. Page switching
 * goes through the MenuController found in the layout, and its current page name decides how
 * screen, resume and back events are handled. A bound floating player service is reached through
 * playerService, which stays null until the connection callback runs. A receiver for screen-off,
 * unlock and home-key broadcasts is registered in onCreate and removed in onDestroy, together with
 * the service binding.
 */
package com.milatra.www.animemusic.home.view;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.helper.DialogHelper;
import com.milatra.www.animemusic.helper.PrefsHelper;
import com.milatra.www.animemusic.home.BannerItem;
import com.milatra.www.animemusic.home.ContentItem;
import com.milatra.www.animemusic.home.HomeItem;
import com.milatra.www.animemusic.home.HomeItem2;
import com.milatra.www.animemusic.home.LayerItem;
import com.milatra.www.animemusic.home.MenuPage;
import com.milatra.www.animemusic.home.adapter.MenuAdapter;
import com.milatra.www.animemusic.home.payment.PaymentAccountManager;
import com.milatra.www.animemusic.home.presenter.HomePresenter;
import com.milatra.www.animemusic.menu.FavoriteCard;
import com.milatra.www.animemusic.database.entity.DbEntry;
import com.milatra.www.animemusic.player.YouTubePlayerOverlay;
import com.milatra.www.animemusic.service.FloatPlayerService;
import com.milatra.www.animemusic.service.PlaybackService;

import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends AppCompatActivity implements HomeView {

    /**
     * Set to "fbSignIn" only by startLogin for the "facebook" type, and onActivityResult then
     * passes request codes it does not otherwise match to the Facebook callback manager.
     */
    private String loginMode = "";
    private HomePresenter presenter;
    private TextView leftButton, rightButton, defaultButton;
    private TextView titleView, messageView;
    private RecyclerView recyclerView;
    private MenuAdapter recyclerAdapter;
    private RelativeLayout sideMenuLayout;
    private DrawerLayout drawerLayout;
    private MenuController container;
    /**
     * Raised by onPause and cleared by onResume, so the exit-on-drop flag is reset only on a
     * resume that follows a pause.
     */
    private boolean paused = false;
    private PlaybackService playerService;
    /**
     * True until the first showHomeContent call, which checks the stored user and opens the menu
     * page; later calls restore the current page instead.
     */
    private boolean firstLaunch = true;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to FloatPlayerService.LocalBinder, so the bound service must
            // return that type; until this runs playerService is null, and the other callers check
            // for that.
            playerService = ((FloatPlayerService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerService = null;
        }
    };
    private BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent pIntent) {
            if (pIntent.getAction() != null) {
                // Each case acts only when the service is ready, and setPlayingNow runs before
                // togglePlayback in both playback cases, with false on screen off and true on
                // unlock.
                switch (pIntent.getAction()) {
                    case Intent.ACTION_SCREEN_OFF:
                        if (playerService != null && playerService.isServiceReady()) {
                            playerService.setPlayingNow(false);
                            playerService.togglePlayback();
                            if (playerService.isFloatShown()) playerService.snapToEdge();
                        }
                        break;
                    case Intent.ACTION_USER_PRESENT:
                        if (playerService != null && playerService.isServiceReady()) {
                            playerService.setPlayingNow(true);
                            playerService.togglePlayback();
                            // After unlock the full-size player is restored only on the player
                            // page and only while exit-on-drop is off; onPause turns that flag on
                            // and onResume turns it off.
                            if (container.getPageName().equals("player")) {
                                if (!playerService.isExitOnDrop()) {
                                    playerService.restoreFullSize();
                                }
                            }
                        }
                        break;
                    case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                        // The "reason" extra is checked for "homekey". isLeftSide is set true by
                        // toggleOrientation when it switches to landscape, so pressing home in
                        // that state returns the screen to portrait.
                        String reason = pIntent.getStringExtra("reason");
                        if (reason != null) {
                            if (reason.equals("homekey")) {
                                if (playerService != null && playerService.isLeftSide()) toggleOrientation();
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * Visible items are reset only on the branch that calls openDrawer(...). The other branch calls
     * closeDrawer(...) and leaves the list as it is.
     */
    public void toggleSideMenu() {
        if (drawerLayout.isDrawerOpen(sideMenuLayout)) {
            drawerLayout.closeDrawer(sideMenuLayout, true);
        } else {
            drawerLayout.openDrawer(sideMenuLayout, true);
            recyclerAdapter.resetVisibleItems();
        }
    }

    public void closeSideMenu() {
        if (drawerLayout.isDrawerOpen(sideMenuLayout)) {
            drawerLayout.closeDrawer(sideMenuLayout, true);
        }
    }

    public void showAccountSettings() {
        presenter.initAuthHelper(this);
    }

    public void dismissSignInDialog() {
        presenter.dismissSignInDialog(this);
    }

    public boolean isNetworkAvailable() {
        return presenter.isNetworkAvailable(this);
    }

    public void checkUserMaid() {
        // User data is loaded only when a "userMaid" value is stored; an empty value skips the
        // request.
        if (!PrefsHelper.getString2(this, "userMaid").isEmpty()) {
            presenter.loadUserData(this);
        }
    }

    public void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public String getLanguageCode() {
        return presenter.getLanguageCode();
    }

    public String getText(String key) {
        return presenter.getLocalizedTitle(key, this);
    }

    public Date getDate(boolean next, String data) {
        return presenter.parseDate(next, data);
    }

    public Date computeDate(boolean format1, boolean format2, Date pDate, int pDays) {
        return presenter.shiftDate(format1, format2, pDate, pDays);
    }

    @Override
    public void launchIntent(Intent intent) {
        // Request code 1000 is matched in onActivityResult, which hands the returned data to
        // presenter.handleIntent.
        startActivityForResult(intent, 1000);
    }

    public void hideKeyboard(IBinder winToken) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // With a window token, the keyboard is hidden from that window whenever the input manager
        // exists. With null, the decor view's token is used, and only when the input manager
        // reports an active input.
        if (winToken != null) {
            if (imm == null) return;
        } else {
            if (imm == null || !imm.isActive()) return;
            winToken = getWindow().getDecorView().getWindowToken();
        }
        imm.hideSoftInputFromWindow(winToken, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void setTubeList(ArrayList<FavoriteCard> favoriteCards) {
        // The items are replaced in place on the list held by the container's HomeEntry, so
        // anything holding that list sees the new cards.
        container.getTubeListParameter().getItems().clear();
        container.getTubeListParameter().getItems().addAll(favoriteCards);
        // Restores the full-size player unless the floating window is showing.
        if (!playerService.isFloatShown()) playerService.restoreFullSize();
    }

    @Override
    public void showHomeContent(ArrayList<ContentItem> homeItems, ArrayList<HomeItem2> menuItems) {
        // A new layout manager and adapter are built on every call, so the previous adapter and
        // its state are replaced.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerAdapter = new MenuAdapter(this, homeItems, menuItems);
        recyclerView.setAdapter(recyclerAdapter);
        // Labels come from localized keys through getText, which asks the presenter.
        rightButton.setText(getText("I1_b"));
        leftButton.setText(getText("I2_b"));
        defaultButton.setText(getText("I6_b"));
        messageView.setText(getText("I5_t"));
        // The menu's default page goes back to MenuPage(0, 0) on every call, before a page is
        // chosen below.
        getContainer().setMenuDefaultPage(new MenuPage(0, 0));
        if (firstLaunch) {
            firstLaunch = false;
            checkUserMaid();
            container.showPage("menu");
        } else {
            // Maps the current page name to an index: "menu" gives 0, "player" 1 and "setting" 2.
            // Each hash case is followed by an equals check, so only an exact name sets the index;
            // any other name keeps -1 and no page is shown. For example, "player" gives 1, which
            // asks the presenter for the feed instead of calling showPage.
            String pageName = getContainer().getPageName();
            int pageIndex = -1;
            switch (pageName.hashCode()) {
                case 3347807:
                    if (pageName.equals("menu")) {
                        pageIndex = 0;
                        break;
                    }
                    break;
                case 1985941072:
                    if (pageName.equals("setting")) {
                        pageIndex = 2;
                        break;
                    }
                    break;
                case -985752863:
                    if (pageName.equals("player")) {
                        pageIndex = 1;
                        break;
                    }
                    break;
            }
            switch (pageIndex) {
                case 0:
                    container.showPage("menu");
                    break;
                case 1:
                    presenter.requestFeed(this);
                    break;
                case 2:
                    getContainer().showPage("setting");
                    break;
            }
            // On later calls the sign-in dialog is dismissed whichever page was chosen.
            presenter.dismissSignInDialog(this);
        }
    }

    /**
     * Index 1 is the right button, 2 the left and 3 the default button, and enabled picks the
     * white background. Any other index changes nothing.
     */
    public void setButtonBackground(boolean enabled, int index) {
        TextView textView;
        int val;
        switch (index) {
            case 1:
                textView = rightButton;
                if (enabled) {
                    val = R.drawable.bg_btn_side_menu_full_white;
                } else {
                    val = R.drawable.bg_btn_side_menu_full;
                }
                textView.setBackgroundResource(val);
                break;
            case 2:
                textView = leftButton;
                if (enabled) {
                    val = R.drawable.bg_btn_side_menu_full_white;
                } else {
                    val = R.drawable.bg_btn_side_menu_full;
                }
                textView.setBackgroundResource(val);
                break;
            case 3:
                textView = defaultButton;
                if (enabled) {
                    val = R.drawable.bg_btn_side_menu_full_white;
                } else {
                    val = R.drawable.bg_btn_side_menu_full;
                }
                textView.setBackgroundResource(val);
                break;
        }
    }

    @Override
    public void showSignOutDialog(final String[] deviceList, final String[] deviceIdList, final String[] tokenList) {
        // List item i signs out the device at deviceIdList[i] with tokenList[i] and false. The
        // second button always uses entry 0 with true, so the arrays must line up by index and
        // hold at least one entry for that button.
        DialogHelper.showListDialog(
                MainActivity.this, R.string.sign_in_title_device_sign_out, deviceList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        presenter.signOutDevice(deviceIdList[index], tokenList[index], false, MainActivity.this);
                    }
                }, getText("E2_b2"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        presenter.signOutDevice(deviceIdList[0], tokenList[0], true, MainActivity.this);
                    }
                }, "", null);
        DialogHelper.show();
    }

    @Override
    public void setOrderAgain(boolean enabled) {
        container.setOrderAgain(enabled);
    }

    public String getLoginValue(boolean isFirstLogin) {
        return presenter.formatCurrentTime(isFirstLogin);
    }

    public void startLogin(String signInType) {
        // Only "facebook" changes loginMode; other types keep the previous mode, which
        // onActivityResult reads later.
        if (signInType.equals("facebook")) loginMode = "fbSignIn";
        presenter.login(signInType, this);
    }

    public void saveLogin(String productId) {
        presenter.launchPurchase(productId, this);
    }

    public String findValueByKey(String menuId) {
        return presenter.findValueByKey(menuId);
    }

    private boolean isNotSearchView(View focusView) {
        // Null counts as not a SearchView, so callers must test for null themselves.
        return focusView == null || !(focusView instanceof SearchView);
    }

    // Hides the keyboard on touch unless a SearchView has the focus
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked, and the event is always passed on to super
        // so views still receive it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isNotSearchView(v) && v != null) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setPointLabel(String text) {
        // The label shows the value out of 20 and switches to #ff5757 only when text is exactly
        // "20". For example, "7" gives "7/20" in white, and "20" gives "20/20" in the other
        // colour.
        String label = text + "/20";
        titleView.setText(label);
        if (text.equals("20")) {
            titleView.setTextColor(Color.parseColor("#ff5757"));
        } else {
            titleView.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    public DbEntry getDatabaseEntry(String key) {
        return presenter.queryDetail(key, this);
    }

    public MenuController getContainer() {
        return container;
    }

    public String getLanguage() {
        return presenter.getLanguage();
    }

    public String getCountry() {
        return presenter.getCountry();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1000 comes from launchIntent, and REQUEST_PURCHASE results go to the presenter. Any
        // other code reaches the Facebook callback manager only after a Facebook login has been
        // started.
        switch (requestCode) {
            case 1000:
                presenter.handleIntent(data, this);
                break;
            case PaymentAccountManager.REQUEST_PURCHASE:
                presenter.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                switch (loginMode) {
                    case "fbSignIn":
                        Log.e("fb", "signIn");
                        presenter.getCallbackManager().onActivityResult(requestCode, resultCode, data);
                        break;
                }
        }
    }

    @Override
    public void onBackPressed() {
        // When handleBack returns true, a confirmation dialog is shown: its first button finishes
        // the activity and its second does nothing. On false nothing else happens, because
        // super.onBackPressed is never called.
        if (container.handleBack()) {
            DialogHelper.showTextMessageWithTwoButtons(
                    this, getText("X3_a"), getText("X3_b1"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int index) {
                            finish();
                        }
                    }, getText("X3_b2"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int index) {
                        }
                    }
            );
            DialogHelper.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The fullscreen flag is true when the requested orientation is portrait, and playback
        // then stops. This needs playerService to be already connected.
        playerService.setFullscreen(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        playerService.stopPlayback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built first so the listeners and presenter calls below can use it.
        presenter = new HomePresenter(this);
        setContentView(R.layout.activity_main);
        getWindow().setStatusBarColor(Color.parseColor("#1d1d1d"));
        // The container is a custom view in the layout that serves as the MenuController.
        container = findViewById(R.id.layoutForContainer);
        drawerLayout = findViewById(R.id.layoutDrawer);
        // Opening the drawer by gesture also resets the adapter's visible items, the same as
        // toggleSideMenu does.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            // Opening resets the side menu's visible items; the other callbacks are empty.
            @Override
            public void onDrawerOpened(View drawerView) {
                recyclerAdapter.resetVisibleItems();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        sideMenuLayout = findViewById(R.id.layoutSideMenu);
        recyclerView = findViewById(R.id.recyclerViewInLayoutSideMenu);
        titleView = findViewById(R.id.textTitleInLayoutSideMenu);
        messageView = findViewById(R.id.textMessageInLayoutSideMenu);
        rightButton = findViewById(R.id.textRightInLayoutSideMenu);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no stored "userMaid", this starts the auth helper instead of saving the
                // selection. When isNetworkAvailable() is false, only a message dialog is shown.
                if (isNetworkAvailable()) {
                    if (PrefsHelper.getString2(getApplicationContext(), "userMaid").equals("")) {
                        presenter.initAuthHelper(MainActivity.this);
                    } else {
                        recyclerAdapter.saveMenuSelection();
                    }
                } else showLoginDialog();
            }
        });
        // The left button clears the adapter's selections, and the default button reloads the menu
        // through refreshAdapter.
        leftButton = findViewById(R.id.textLeftInLayoutSideMenu);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerAdapter.clearSelections();
            }
        });
        defaultButton = findViewById(R.id.textDefaultInLayoutSideMenu);
        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshAdapter();
            }
        });
        // Sets up sign-in, Facebook login and billing in the presenter, then registers the
        // receiver and binds the service; onDestroy undoes both.
        presenter.initAuth(this);
        presenter.registerFacebookLogin(this);
        presenter.setupBilling(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.registerReceiver(screenStateReceiver, filter);
        Intent i = new Intent(this, FloatPlayerService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, and playerService is set
        // later in onServiceConnected.
        this.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The checker and floating views are torn down only when the service is connected and
        // ready.
        if (playerService != null && playerService.isServiceReady()) {
            getPlayerService().stopChecker();
            getPlayerService().removeViews();
        }
        if (container.getTubeListParameter() != null) {
            // reportGuestUsage runs only when the current tube list is titled "X_XT_1" and the
            // service is ready.
            if (container.getTubeListParameter().getTitle().equals("X_XT_1")) {
                if (playerService != null && playerService.isServiceReady()) playerService.reportGuestUsage();
            }
        }
        // The receiver and binding are released before System.exit(0) ends the process.
        this.unregisterReceiver(screenStateReceiver);
        this.unbindService(serviceConnection);
        System.exit(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent for the running activity swaps in with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (playerService != null && playerService.isServiceReady()) {
            // On pause the floating player snaps to the edge and exit-on-drop is set, and the next
            // onResume clears it.
            playerService.snapToEdge();
            playerService.setExitOnDrop(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, before the player checks below.
        YouTubePlayerOverlay.createNewOnOpen = true;
        if (paused) {
            paused = false;
            if (playerService != null) playerService.setExitOnDrop(false);
        }
        // Returning to the player page with no floating window restores full size and resumes
        // playback, the same steps as on unlock.
        if (playerService != null && container.getPageName().equals("player")) {
            if (!playerService.isFloatShown()) {
                playerService.restoreFullSize();
                playerService.setPlayingNow(true);
                playerService.togglePlayback();
            }
        }
    }

    // Switches between portrait and sensor landscape
    public void toggleOrientation() {
        // Only portrait and sensor landscape are toggled, and any other requested orientation is
        // left as it is. The left-side flag follows the switch, and the home-key handler reads it.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            playerService.setLeftSide(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            return;
        }
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            playerService.setLeftSide(false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void requestLogout() {
        presenter.loadAccountInfo(this);
    }

    public void requestSync() {
        presenter.startSync(this);
    }

    /** getters */

    public ArrayList<HomeItem2> getEntries() {
        return presenter.getUserMenuEntries();
    }

    /**
     * getHomeItems returns the presenter's banners and getBannerItems its goods list; each getter
     * passes the presenter's value straight through.
     */
    public ArrayList<BannerItem> getHomeItems() {
        return presenter.getBanners();
    }

    public ArrayList<HomeItem> getBannerItems() {
        return presenter.getGoodsList();
    }

    public ArrayList<LayerItem> getLayerItems() {
        return presenter.getLayerItems();
    }

    public ArrayList<LayerItem> getLayerSubItems() {
        return presenter.getLayerSubItems();
    }

    public ArrayList<HomeItem2> getSavedEntries() {
        return presenter.getMenuEntries();
    }

    public ArrayList<String> getUserMenuIds() {
        return presenter.getUserMenuIds();
    }

    @Override
    public boolean getOrderAgain() {
        return container.getOrderAgain();
    }

    public PlaybackService getPlayerService() {
        return playerService;
    }

    @Override
    public void navigateToPlayerOrEdit() {
        // getNeedToPlay reads the navigator's busy flag: when it is set the player page opens,
        // otherwise the menu edit page opens.
        if (getContainer().getNeedToPlay()) {
            container.showPage("player");
        } else {
            container.showPage("menuEdit");
        }
    }

    private void showLoginDialog() {
        // Shown by the right button when there is no network, and its button listener is empty.
        DialogHelper.showTextMessage(this, getText("X7_a"), getText("X1_b"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        DialogHelper.show();
    }

    private void refreshAdapter() {
        recyclerAdapter.loadMenu();
    }
}
