/*
 * Builds the music player screen as a custom layout whose state lives mostly in the player service
 * reached through MainActivity. onFinishInflate finds the child views and registers this object as
 * click listener for the buttons, plus a touch listener on the slide map. It then either starts a
 * first load through PlayerPresenter or restores the title, list or map mode, play-mode icon and
 * saved slide position from the service. Clicks switch between a playlist list, a two-column
 * channel grid and a slide dragged over a map image, and most actions are gated on network
 * availability and the ready flag. The PlayerViewContract methods let other code set the title,
 * favorite icon, slide position, visibility and readiness; the presenter is given this view when
 * it is constructed.
 */
package com.milatra.www.animemusic.player.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.helper.AdBanner;
import com.milatra.www.animemusic.helper.DialogHelper;
import com.milatra.www.animemusic.helper.PrefsHelper;
import com.milatra.www.animemusic.home.HomeEntry;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.player.adapter.ChannelCardAdapter;
import com.milatra.www.animemusic.player.adapter.PlaylistAdapter;
import com.milatra.www.animemusic.player.callback.PlayerCallback;
import com.milatra.www.animemusic.player.contract.PlayerPresenter;

public class PlayerView extends RelativeLayout implements View.OnClickListener, PlayerCallback, PlayerViewContract {

    //RecyclerView & SlideView
    private RecyclerView recyclerView;
    /**
     * Shares the center area with recyclerView; the code keeps one of the two visible and the
     * other INVISIBLE, following the service's slide mode.
     */
    private PlayerSlideView slideView;
    /**
     * Replaced by a new adapter on each showLinearList call, so it is null until the first call;
     * refreshList checks for that.
     */
    private PlaylistAdapter listAdapter;

    //Top Layout
    private ImageView rightTopButton;
    private TextView titleText;
    /**
     * Taken from the container in onFinishInflate; its items and category decide the heart icon,
     * and its title decides whether the heart is shown.
     */
    private HomeEntry tubeList;

    //Center
    private TextView leftCenterText;
    private TextView rightCenterText;

    //Bottom Buttons
    private ImageView playModeButton;
    private ImageView viewModeButton;

    //Components state
    private boolean ready = false;
    /**
     * Cleared when a favorite toggle starts and set again only by enableTap, so repeated taps on
     * the heart start no second toggle in between.
     */
    private boolean tapEnabled = true;
    /**
     * When false, toggleViewMode ignores clicks and setMapModeEnabled shows the disabled map icon.
     */
    private boolean mapModeEnabled = true;
    /**
     * Touch gesture phase: 0 after a one-finger press, 1 once the finger has moved past 10 px, 2
     * once a second finger went down; 2 suppresses placement on release until the next press
     * resets it to 0.
     */
    private int touchState = 0;
    //Presenter
    private PlayerPresenter presenter;


    /**
     * Only the presenter is created here; child views are looked up in onFinishInflate, so the
     * view fields stay null until inflation completes.
     */
    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter = new PlayerPresenter(this);
    }


    /**
     * Reached only from the heart click after the ready and tapEnabled checks, with tapEnabled
     * already cleared.
     */
    private void toggleFavorite(){
        presenter.updateCardAssignment(getContext());
    }


    /**
     * Not gated by network or ready, so going back works even before loading finishes.
     */
    private void goBack(){
        ((MainActivity)getContext()).getPlayerService().snapToEdge();
        ((MainActivity)getContext()).getContainer().handleBack();
    }

    /**
     * Flips repeat-one in the service and shows the icon of the new state (repeat icon when it
     * turns on, random icon when it turns off), matching updatePlayModeIcon. When playFirst()
     * returns true the current adapter is refreshed; then slide mode, if on, is turned off, and
     * the list is rebuilt either way.
     */
    private void togglePlayMode(){
        //Play Mode
        if(((MainActivity)getContext()).getPlayerService().isRepeatOne()){
            playModeButton.setImageResource(R.drawable.btn_random_bt_v2_2x);
            ((MainActivity)getContext()).getPlayerService().setRepeatOne(false);
        }else{
            playModeButton.setImageResource(R.drawable.btn_repeat_bt_v2_2x);
            ((MainActivity)getContext()).getPlayerService().setRepeatOne(true);
        }

        if(((MainActivity)getContext()).getPlayerService().playFirst()){
            //Update list
            listAdapter.refresh();
        }

        // Changing play mode always returns the screen to the list: the map is hidden and the
        // view-mode icon switched back to the map icon.
        if(((MainActivity)getContext()).getPlayerService().isSlideMode()){
            recyclerView.setVisibility(VISIBLE);
            slideView.setVisibility(INVISIBLE);
            ((MainActivity)getContext()).getPlayerService().setSlideMode(false);
            viewModeButton.setImageResource(R.drawable.btn_to_map_v1_3_1);
        }

        //Update List Mode
        showLinearList();
    }

    /**
     * Does nothing while map mode is disabled. Otherwise swaps list and map; going to the map also
     * loads the background for the container's current x/y offsets, applies zoomability for type
     * "1", shows the hint unless the "showHint" pref is true, and refreshes the existing list
     * adapter rather than rebuilding it.
     */
    private void toggleViewMode(){
        //ViewMode
        if(mapModeEnabled){
            if(((MainActivity)getContext()).getPlayerService().isSlideMode()){
                recyclerView.setVisibility(VISIBLE);
                slideView.setVisibility(INVISIBLE);
                ((MainActivity)getContext()).getPlayerService().setSlideMode(false);
                viewModeButton.setImageResource(R.drawable.btn_to_map_v1_3_1);
                showLinearList();
            }else{
                recyclerView.setVisibility(INVISIBLE);
                slideView.setVisibility(VISIBLE);
                // The background follows the grid cell given by the container offsets; e.g.
                // offsets x=5, y=2 load bg_square02 (see updateSlideBackground).
                updateSlideBackground(((MainActivity)getContext()).getContainer().getOffset("x"), ((MainActivity)getContext()).getContainer().getOffset("y"));
                ((MainActivity)getContext()).getPlayerService().setSlideMode(true);

                if(((MainActivity)getContext()).getPlayerService().getExtraParams().get("type").equals("1")){
                    setSlideLayoutMode(((MainActivity)getContext()).getContainer().getIsSlideAll());
                }

                viewModeButton.setImageResource(R.drawable.btn_to_playlist_v1_2);

                //Show hint
                if(!PrefsHelper.getBoolean2(getContext().getApplicationContext(), "showHint")){
                    showHintImage();
                }

                listAdapter.refresh();
            }
        }
    }

    /**
     * Highlights the right tab and hides the play-mode and view-mode buttons, then turns the
     * recycler into a two-column grid of ChannelCardAdapter, which receives this view, whose
     * onChannelSelected implements PlayerCallback.
     */
    private void showGridPanel(){
        rightCenterText.setBackgroundColor(Color.parseColor("#3b3b3b"));
        leftCenterText.setBackgroundColor(Color.parseColor("#1d1d1d"));

        viewModeButton.setVisibility(INVISIBLE);
        playModeButton.setVisibility(INVISIBLE);

        slideView.setVisibility(INVISIBLE);
        recyclerView.setVisibility(VISIBLE);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(new ChannelCardAdapter(getContext(), this));
    }

    /**
     * Highlights the left tab again (same colors as resetPanelColors) and restores whatever the
     * service's slide mode says: the map with its optional hint, or a freshly built list.
     */
    private void showSlidePanel(){
        rightCenterText.setBackgroundColor(Color.parseColor("#1d1d1d"));
        leftCenterText.setBackgroundColor(Color.parseColor("#3b3b3b"));

        viewModeButton.setVisibility(VISIBLE);
        playModeButton.setVisibility(VISIBLE);


        if(((MainActivity)getContext()).getPlayerService().isSlideMode()){
            recyclerView.setVisibility(INVISIBLE);
            slideView.setVisibility(VISIBLE);
            if(!PrefsHelper.getBoolean2(getContext().getApplicationContext(), "showHint")){
                showHintImage();
            }
        }else{
            showLinearList();
        }

    }

    /**
     * Unlocks the drawer that onFinishInflate locked, then snaps the player aside and shows the
     * container's "playlist" page.
     */
    private void openPlaylist(){
        //Open Menu
        ((MainActivity)getContext()).unlockDrawer();
        ((MainActivity)getContext()).getPlayerService().snapToEdge();
        ((MainActivity)getContext()).getContainer().showPage("playlist");
    }

    /**
     * Shown whenever a network check fails; the button listener has an empty body, so pressing it
     * runs no extra action.
     */
    private void showErrorDialog(){
        //Error (X7)
        DialogHelper.showTextMessage(getContext(), ((MainActivity)getContext()).getText("X7_a"), ((MainActivity)getContext()).getText("X1_b"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        DialogHelper.show();
    }

    /**
     * Loads play data, shows the heart and sets the title for the selected menu. It then walks
     * tubeList items from index 0 and stops at the first whose isUse is "1" and whose first web
     * item's id equals the category's web id. E.g. items A (isUse "0") and B (isUse "1", matching
     * id): c moves from 0 to 1, B matches, and the heart turns on. With no items or no match the
     * heart is off.
     */
    @Override
    public void onChannelSelected() {
        presenter.loadPlayData(this.getContext());
        rightTopButton.setVisibility(VISIBLE);
        titleText.setText(presenter.pickLocalizedTitle(((MainActivity)getContext()).getPlayerService().getSelectedMenu(), getContext()));

        //Check if favorited
        boolean notAdded = true;
        if(tubeList.getItems().size() != 0){
            int c = 0;
            do{
                if(tubeList.getItems().get(c).getIsUse().equals("1") && tubeList.getItems().get(c).getWebItems().get(0).getWebId().equals(tubeList.getCategory().getWebId())){
                    notAdded = false;
                }else{
                    c++;
                }

            }while((notAdded == true) && (c < tubeList.getItems().size()));
        }
        if(notAdded){
            rightTopButton.setImageResource(R.drawable.btn_love_off_2x);
        }else{
            rightTopButton.setImageResource(R.drawable.btn_love_on_2x);
        }

    }

    @Override
    public void setSlideBackgroundRes(int drawableRes) {
        slideView.loadBaseImage(drawableRes);
    }

    /**
     * Type "1" reads x and y as cells of a 9-by-9 grid split into 3-by-3 blocks of width mapSize:
     * x 1..3, 4..6 and 7..9 pick the column, y 1..3 and 4..6 the top and middle rows, any other y
     * the bottom row. E.g. x=8, y=5 loads bg_square06. An x outside 1..9 loads nothing and keeps
     * the previous image. Other types pick by the "smart" param, with bg_square01 for values other
     * than "1" to "4".
     */
    @Override
    public void updateSlideBackground(int x, int y) {
        int mapSize = 3;

        if(((MainActivity)getContext()).getPlayerService().getExtraParams().get("type").equals("1")){
            if(x > 0 && x < mapSize + 1) {
                //1
                if (y > 0 && y < mapSize + 1) {
                    slideView.loadBaseImage(R.drawable.bg_square01_v2_2x);
                }
                //4
                else if (y > mapSize && y < mapSize * 2 + 1) {
                    slideView.loadBaseImage(R.drawable.bg_square04_v2_2x);
                }
                //7
                else {
                    slideView.loadBaseImage(R.drawable.bg_square07_v2_2x);
                }
            }
            //2,5,8
            else if (x > mapSize && x < mapSize * 2 + 1) {
                //2
                if (y > 0 && y < mapSize + 1) {
                    slideView.loadBaseImage(R.drawable.bg_square02_v2_2x);
                }
                //5
                else if (y > mapSize && y < mapSize * 2 + 1) {
                    slideView.loadBaseImage(R.drawable.bg_square05_v2_2x);
                }
                //8
                else {
                    slideView.loadBaseImage(R.drawable.bg_square08_v2_2x);
                }
            }
            //3,6,9
            else if (x > mapSize * 2 && x < mapSize * 3 + 1) {
                //3
                if (y > 0 && y < mapSize + 1) {
                    slideView.loadBaseImage(R.drawable.bg_square03_v2_2x);
                }
                //6
                else if (y > mapSize && y < mapSize * 2 + 1) {
                    slideView.loadBaseImage(R.drawable.bg_square06_v2_2x);
                }
                //9
                else {
                    slideView.loadBaseImage(R.drawable.bg_square09_v2_2x);
                }
            }
        }else{
            String smartPlaylist = ((MainActivity) getContext()).getPlayerService().getExtraParams().get("smart");

            switch (smartPlaylist) {
                case "1":
                    slideView.loadBaseImage(R.drawable.bg_square02_v2_2x);
                    break;
                case "2":
                    slideView.loadBaseImage(R.drawable.bg_square07_v2_2x);
                    break;
                case "3":
                    slideView.loadBaseImage(R.drawable.bg_square03_v2_2x);
                    break;
                case "4":
                    slideView.loadBaseImage(R.drawable.bg_square04_v2_2x);
                    break;
                default:
                    slideView.loadBaseImage(R.drawable.bg_square01_v2_2x);
                    break;
            }
        }
    }

    @Override
    public void setTitle(String title) {
        titleText.setText(title);
    }

    @Override
    public void setFavorite(boolean favorited) {
        if(favorited){
            rightTopButton.setImageResource(R.drawable.btn_love_on_2x);
        }else{
            rightTopButton.setImageResource(R.drawable.btn_love_off_2x);
        }
    }

    @Override
    public void resetPanelColors() {
        rightCenterText.setBackgroundColor(Color.parseColor("#1d1d1d"));
        leftCenterText.setBackgroundColor(Color.parseColor("#3b3b3b"));
    }

    /**
     * Updates only the view-mode icon and the service flag; showing or hiding the map and list is
     * left to setSlideVisible and setRecyclerVisible.
     */
    @Override
    public void setSlideMode(boolean enabled) {
        if(enabled){
            viewModeButton.setImageResource(R.drawable.btn_to_playlist_v1_2);
            ((MainActivity) getContext()).getPlayerService().setSlideMode(true);
        }else{
            viewModeButton.setImageResource(R.drawable.btn_to_map_v1_3_1);
            ((MainActivity) getContext()).getPlayerService().setSlideMode(false);
        }
    }

    @Override
    public void setSlidePosition(int x, int y) {
        slideView.placeSlide(x, y);
    }

    /**
     * Passes the level string through to slideView unchanged.
     */
    public void zoomSlide(String zoomLevel){
        slideView.zoom(zoomLevel);
    }

    /**
     * Reports the map size to the container, then places the slide at a fixed spot chosen by the
     * "smart" param, built from tenths of the view size and the half slide size h. E.g. width
     * 1000, height 1500, h 50: "1" gives (500, 550), "2" (500, 900), "3" (350, 725), "4" (750,
     * 750); any other value leaves (0, 0). The position is saved in the service first, so a later
     * restore in onFinishInflate reuses it.
     */
    @Override
    public void placeSlideForSmart() {
        ((MainActivity)getContext()).getContainer().setViewSize(slideView.getWidth(), slideView.getHeight());

        String smartPlaylist = ((MainActivity) getContext()).getPlayerService().getExtraParams().get("smart");

        // These positions need slideView laid out; before layout its width and height read 0.
        int xPos = 0;
        int yPos = 0;

        switch (smartPlaylist){
            case "1":
                xPos = slideView.getWidth() / 2;
                yPos = (slideView.getHeight() / 2) - (slideView.getHeight() / 10) - slideView.getHalfSlideSize();

                break;
            case "2":
                xPos = slideView.getWidth() / 2;
                yPos = (slideView.getHeight() / 2) + (slideView.getHeight() / 10);
                break;
            case "3":
                xPos = slideView.getWidth() / 2 - (slideView.getWidth() / 10) - slideView.getHalfSlideSize();
                yPos = (slideView.getHeight() / 2) - (slideView.getHalfSlideSize() / 2);
                break;
            case "4":
                xPos = slideView.getWidth() / 2 + (slideView.getWidth() / 10) + (slideView.getHalfSlideSize() * 3);
                yPos = (slideView.getHeight() / 2);
                break;
        }

        //Save pos
        ((MainActivity) getContext()).getPlayerService().saveSlidePosition(xPos, yPos);

        slideView.placeSlide(xPos, yPos);
    }

    @Override
    public void setSlideVisible(boolean enabled) {
        if(enabled){
            slideView.setVisibility(VISIBLE);
        }else{
            slideView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Type "1" shows a map legend picked by getLanguage() and getCountry(), with the "en"
     * image as fallback. Other types only update the direction labels.
     */
    @Override
    public void showHintImage() {

        if(((MainActivity)getContext()).getPlayerService().getExtraParams().get("type").equals("1")){
            switch (((MainActivity)getContext()).getLanguage()){
                case "zh":
                    switch (((MainActivity)getContext()).getCountry()){
                        case "TW":
                            slideView.setHintImageResource(R.drawable.bg_square_index_tw_v2_2x);
                            break;
                        case "CN":
                            slideView.setHintImageResource(R.drawable.bg_square_index_ch_v2_2x);
                            break;
                        default:
                            slideView.setHintImageResource(R.drawable.bg_square_index_en_v2_2x);
                            break;
                    }
                    break;
                // Both "ja" and "jp" lead to the jp legend.
                case "ja":
                case "jp":
                    slideView.setHintImageResource(R.drawable.bg_square_index_jp_v2_2x);
                    break;
                default:
                    slideView.setHintImageResource(R.drawable.bg_square_index_en_v2_2x);
                    break;
            }
        }else{
            slideView.updateDirectionLabels();
        }
    }

    @Override
    public void setRecyclerVisible(boolean enabled) {
        if(enabled){
            recyclerView.setVisibility(VISIBLE);
        }else{
            recyclerView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Rebuilds the list from scratch with a new layout manager and a new PlaylistAdapter, which
     * becomes listAdapter. The service's shared decoration is removed before being added because
     * addItemDecoration appends, so repeated calls would otherwise apply it several times.
     */
    @Override
    public void showLinearList() {
        playModeButton.setVisibility(VISIBLE);
        viewModeButton.setVisibility(VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        listAdapter = new PlaylistAdapter(getContext());
        recyclerView.setAdapter(listAdapter);
        recyclerView.removeItemDecoration(((MainActivity)getContext()).getPlayerService().getItemDecoration());
        recyclerView.addItemDecoration(((MainActivity)getContext()).getPlayerService().getItemDecoration());
    }

    @Override
    public void setDirectionsVisible(boolean enabled) {
        slideView.setDirectionsVisible(enabled);
    }

    @Override
    public void enableTap() {
        tapEnabled = true;
    }

    /**
     * Disabling swaps in the off icon; enabling again changes only the flag and leaves the icon as
     * it is.
     */
    @Override
    public void setMapModeEnabled(boolean enabled) {
        mapModeEnabled = enabled;
        //Disable ViewMode in Player
        if(!mapModeEnabled){
            viewModeButton.setImageResource(R.drawable.btn_to_map_off_v1_3_1);
        }
    }

    @Override
    public void markReady() {
        ready = true;
    }

    /**
     * Toggles the slide's visibility inside slideView.
     */
    public void setSlideMarkerVisible(boolean enabled){
        slideView.setSlideVisible(enabled);
    }

    /**
     * Confirming resets the container and sets the first-launch flag, so the next inflate loads
     * the play data again.
     */
    @Override
    public void showConfirmDialog() {
        DialogHelper.showTextMessage(getContext(), ((MainActivity)getContext()).getText("Q9_a"), ((MainActivity)getContext()).getText("I1_b"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((MainActivity)getContext()).getContainer().handleBack();
                ((MainActivity)getContext()).getPlayerService().setFirstLaunch(true);
            }
        });
        DialogHelper.show();
    }

    public void setSlideLayoutMode(boolean enabled){
        slideView.setZoomable(enabled);
    }

    /**
     * listAdapter is null until showLinearList runs, in which case nothing happens.
     */
    public void refreshList(){
        if(listAdapter != null){
            listAdapter.refresh();
        }

    }

    /**
     * Delegates to the presenter; onFinishInflate does the same when restoring a type "1" map.
     */
    public void placeSlideRandomly(){
        presenter.placeRandomly(getContext());
    }

    /**
     * Shows the icon of the current repeat state: repeat icon when repeat-one is on, random icon
     * otherwise.
     */
    public void updatePlayModeIcon(){
        if(((MainActivity)getContext()).getPlayerService().isRepeatOne()){
            playModeButton.setImageResource(R.drawable.btn_repeat_bt_v2_2x);
        }else{
            playModeButton.setImageResource(R.drawable.btn_random_bt_v2_2x);
        }
    }

    /**
     * Every button except the back button first checks the network and shows the error dialog when
     * offline; online, the action runs only once ready is true. The heart also needs tapEnabled,
     * which it clears before toggling.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //Right Top Button
            case R.id.imageRightTopInPlayer:
                if(((MainActivity)getContext()).isNetworkAvailable()) {
                    // Online but with an empty "userMaid": the account settings open instead of
                    // the favorite request.
                    if(PrefsHelper.getString2(getContext().getApplicationContext(), "userMaid").equals("")){
                        ((MainActivity)getContext()).showAccountSettings();
                        ((MainActivity)getContext()).getPlayerService().snapToEdge();
                    }else{
                        if (ready && tapEnabled) {
                            tapEnabled = false;
                            toggleFavorite();
                        }
                    }
                }else{
                    showErrorDialog();
                }
                break;
            //Left Top Button
            case R.id.imageLeftTopInPlayer:
                goBack();
                break;
            //Repeat
            case R.id.imagePlayModeInPlayer:
                if(((MainActivity)getContext()).isNetworkAvailable()) {
                    if (ready) {
                        togglePlayMode();
                    }
                }else{
                    showErrorDialog();
                }
                break;
            //Switch View Mode
            case R.id.imageDownViewModeInPlayer:
                if(((MainActivity)getContext()).isNetworkAvailable()) {
                    if (ready) {
                        toggleViewMode();
                    }
                }else{
                    showErrorDialog();
                }
                break;
            //Title
            case R.id.textTitleInPlayer:
                if(((MainActivity)getContext()).isNetworkAvailable()) {
                    if (ready) {
                        openPlaylist();
                    }
                }else{
                    showErrorDialog();
                }
                break;
            //Right Center Button (Grid Button)
            case R.id.textCenterRightInPlayer:
                if(((MainActivity)getContext()).isNetworkAvailable()) {
                    if (ready) {
                        showGridPanel();
                    }
                }else{
                    showErrorDialog();
                }
                break;
            //Left Center Button (Map Button)
            case R.id.textCenterLeftInPlayer:
                if(((MainActivity)getContext()).isNetworkAvailable()) {
                    if (ready) {
                        showSlidePanel();
                    }
                }else{
                    showErrorDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs once the layout's children exist, so all lookups and listeners are set here, after the
     * drawer is locked for the player page. Then one of two paths: on first launch the flag is
     * cleared, the container reset to slide mode 1 and play data loaded, leaving ready false;
     * otherwise ready is set at once and title, map or list mode, play-mode icon, list and slide
     * position are restored from the service.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //Check network
        if(!(((MainActivity)getContext()).isNetworkAvailable())){
            // Only the dialog is shown; setup continues while offline.
            showErrorDialog();
        }

        //Lock Drawer
        ((MainActivity)getContext()).lockDrawer();

        //Load tubeList
        tubeList = ((MainActivity)getContext()).getContainer().getTubeListParameter();

        //Top Layout
        rightTopButton = (ImageView) findViewById(R.id.imageRightTopInPlayer);
        ImageView leftTopButton = (ImageView) findViewById(R.id.imageLeftTopInPlayer);

        //Bottom Layout
        playModeButton = (ImageView) findViewById(R.id.imagePlayModeInPlayer);
        viewModeButton = (ImageView) findViewById(R.id.imageDownViewModeInPlayer);

        //Title Layout
        titleText = (TextView) findViewById(R.id.textTitleInPlayer);

        //Center Layout
        leftCenterText = (TextView) findViewById(R.id.textCenterLeftInPlayer);
        rightCenterText = (TextView) findViewById(R.id.textCenterRightInPlayer);

        //Playlist recyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewInPlayer);

        //Slide Panel
        slideView = (PlayerSlideView) findViewById(R.id.layoutInPlayer);

        //Set rightTop image
        if(!tubeList.getTitle().equals("X_XF_1")){
            rightTopButton.setVisibility(VISIBLE);
        }else{
            // Hidden when the tube list title equals "X_XF_1"; onChannelSelected makes it visible
            // again.
            rightTopButton.setVisibility(GONE);
        }

        //Translate text
        leftCenterText.setText(((MainActivity)getContext()).getText("Q2"));
        rightCenterText.setText(((MainActivity)getContext()).getText("Q3"));

        //Assign listeners
        rightTopButton.setOnClickListener(this);
        leftTopButton.setOnClickListener(this);
        playModeButton.setOnClickListener(this);
        viewModeButton.setOnClickListener(this);
        titleText.setOnClickListener(this);
        rightCenterText.setOnClickListener(this);
        leftCenterText.setOnClickListener(this);


        //First time fetch request
        if(((MainActivity)getContext()).getPlayerService().isFirstLaunch()){
            // The log tag marks which path ran: "1" for the first load, "2" for a restore.
            Log.e("play", "1");
            ((MainActivity)getContext()).getPlayerService().setFirstLaunch(false);

            //Reset to slide mode
            ((MainActivity)getContext()).getContainer().setSlideMode(1);

            // ready stays false on this path, so clicks and touches wait for markReady.
            presenter.loadPlayData(this.getContext());
            //Set rightTop image
            //Check if favorited
            if(tubeList.getItems().size() != 0){
                int c = 0;
                boolean notAdded = true;
                do{
                    if(tubeList.getItems().get(c).getIsUse().equals("1") && tubeList.getItems().get(c).getWebItems().get(0).getWebId().equals(tubeList.getCategory().getWebId())){
                        notAdded = false;
                    }else{
                        c++;
                    }

                }while((notAdded == true) && (c < tubeList.getItems().size()));

                if(notAdded){
                    rightTopButton.setImageResource(R.drawable.btn_love_off_2x);
                }else{
                    rightTopButton.setImageResource(R.drawable.btn_love_on_2x);
                }
            }else{
                rightTopButton.setImageResource(R.drawable.btn_love_off_2x);
            }
        }else{
            Log.e("play", "2");

            //Ready
            ready = true;

            //Channel Name
            if(((MainActivity)getContext()).getContainer().getTubeListParameter().getTitle().equals("X_XF_1")){
                // For the "X_XF_1" title the category title is shown directly; otherwise
                // pickLocalizedTitle supplies it for the selected menu.
                titleText.setText(((MainActivity)getContext()).getContainer().getTubeListParameter().getCategory().getTitle());
            }else{
                titleText.setText(presenter.pickLocalizedTitle(((MainActivity)getContext()).getPlayerService().getSelectedMenu(), this.getContext()));
            }

            //View Style
            //SlideView
            if(((MainActivity)getContext()).getPlayerService().isSlideMode()){
                // Restoring the map: type "1" places the slide randomly, the hint appears unless
                // "showHint" is set, the background follows the container offsets and zoomability
                // follows getIsSlideAll.
                slideView.setVisibility(VISIBLE);
                if(((MainActivity)getContext()).getPlayerService().getExtraParams().get("type").equals("1")){
                    presenter.placeRandomly(getContext());
                }

                //Show Hint
                if(!PrefsHelper.getBoolean2(getContext().getApplicationContext(), "showHint")){
                    showHintImage();
                }

                updateSlideBackground(((MainActivity)getContext()).getContainer().getOffset("x"), ((MainActivity)getContext()).getContainer().getOffset("y"));
                recyclerView.setVisibility(INVISIBLE);
                viewModeButton.setImageResource(R.drawable.btn_to_playlist_v1_2);

                setSlideLayoutMode(((MainActivity)getContext()).getContainer().getIsSlideAll());
            }
            //RecyclerView
            else{
                recyclerView.setVisibility(VISIBLE);
                slideView.setVisibility(INVISIBLE);
                viewModeButton.setImageResource(R.drawable.btn_to_map_v1_3_1);
            }

            //Play Mode
            updatePlayModeIcon();

            presenter.updateMenuState(this.getContext());

            // The list is rebuilt even in map mode, so listAdapter exists for refreshList and for
            // the refresh in toggleViewMode.
            showLinearList();

            //SlidePos
            slideView.placeSlide(((MainActivity)getContext()).getPlayerService().getSlideX(), ((MainActivity)getContext()).getPlayerService().getSlideY());
        }



        //Touch Listener
        slideView.setOnTouchListener(new OnTouchListener() {
            // Coordinates of the last ACTION_DOWN, kept across the events of one gesture for the
            // drag threshold.
            int downX, downY;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                //Check network
                if(((MainActivity)PlayerView.this.getContext()).isNetworkAvailable()) {
                    if (ready) {
                        // With more than one pointer, touchState becomes 2 on the extra pointer's
                        // down, and only type "1" forwards the event to slideView.handleTouch.
                        if (event.getPointerCount() > 1) {
                            //Two Finger
                            //PointerDown for multi-touch
                            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                                touchState = 2;
                            }
                            //Only for type 1 playlists
                            if (((MainActivity) PlayerView.this.getContext()).getPlayerService().getExtraParams().get("type").equals("1")) {
                                slideView.handleTouch(event);
                            }
                        } else {
                            //One Finger
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    downX = (int) event.getX();
                                    downY = (int) event.getY();

                                    touchState = 0;
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    if (touchState == 0) {
                                        // A move more than 10 px from the press point, either way,
                                        // starts a drag.
                                        if ((Math.abs(event.getX() - downX) > 10) || (Math.abs(event.getY() - downY) > 10)) {
                                            touchState = 1;
                                        }
                                    }

                                    // While dragging, the slide follows the finger on every move.
                                    if (touchState == 1) {
                                        slideView.placeSlide((int) event.getX(), (int) event.getY());
                                    }

                                    break;
                                case MotionEvent.ACTION_UP:
                                    // A tap or the end of a drag places the slide at the release
                                    // point, passes it to the presenter and saves it in the
                                    // service; a release after a two-finger gesture (touchState 2)
                                    // does none of this.
                                    if (touchState != 2) {
                                        slideView.placeSlide((int) event.getX(), (int) event.getY());

                                        //Type 1 playlists and smart playlists are positioned differently
                                        if (((MainActivity) PlayerView.this.getContext()).getPlayerService().getExtraParams().get("type").equals("1")) {
                                            presenter.applySmartPosition((int) event.getX(), (int) event.getY(), getContext());
                                        } else {
                                            presenter.applyTapPosition(getContext(), (int) event.getX(), (int) event.getY());
                                        }

                                        //Save pos
                                        ((MainActivity) getContext()).getPlayerService().saveSlidePosition((int) event.getX(), (int) event.getY());
                                    }
                                    break;
                            }
                        }
                    }
                }else{
                    showErrorDialog();
                }
                return true;
            }
        });

        // The player and drop-target windows are attached only while the service is not ready.
        // Otherwise the player window is restored to its size on this page, and shown again if it
        // was dropped on its close target.
        if(!((MainActivity)getContext()).getPlayerService().isServiceReady()){
            //Player window
            ((MainActivity)getContext()).getPlayerService().attachToWindow(this.getContext());

            //Drop target
            ((MainActivity)getContext()).getPlayerService().attachCollapsedView(this.getContext());

        }else{
            //Mark launched
            ((MainActivity)getContext()).getPlayerService().setFirstLaunch(false);

            ((MainActivity)getContext()).getPlayerService().restoreFullSize();
            ((MainActivity)getContext()).getPlayerService().setViewVisible(true);
        }



        //Check ads
        boolean adCheck = true;
        // Scans banner items for product id "animemv0ad" and stops at the first match; a banner
        // goes into adViewInPlayer only when that item's purchased value is "NO".
        int a = 0;
        do{
            if(((MainActivity)getContext()).getBannerItems().get(a).getProductId().equals("animemv0ad")){
                if(((MainActivity)getContext()).getBannerItems().get(a).getPurchased().equals("NO")){
                    AdBanner.showBanner((FrameLayout) findViewById(R.id.adViewInPlayer), this.getContext());
                }
                adCheck = false;
            }
            a++;
        }while((adCheck == true) && (a < ((MainActivity)getContext()).getBannerItems().size()));
    }
}
