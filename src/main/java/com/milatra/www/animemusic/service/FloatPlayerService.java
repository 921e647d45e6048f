/*
 * Runs as a foreground service that hosts a floating player view and a small drop target as
 * overlay windows, and keeps the play queue the player walks through. attachToWindow creates and
 * places the player window and must run first, since it sets the context, metrics and sizes that
 * most other methods use; attachCollapsedView adds the drop target after it. The queue loaders
 * fill playQueue from database queries and rebuild selectionStates with one "0" per entry. A drag
 * ends in handleDropOnClose, which hides the player or closes the activity, and removeViews takes
 * both windows down. Clients reach the instance through LocalBinder.
 */
package com.milatra.www.animemusic.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.database.AppDatabase;
import com.milatra.www.animemusic.database.entity.ChannelEntity;
import com.milatra.www.animemusic.helper.DialogHelper;
import com.milatra.www.animemusic.helper.PrefsHelper;
import com.milatra.www.animemusic.helper.SpacingItemDecoration;
import com.milatra.www.animemusic.home.HomeEntry;
import com.milatra.www.animemusic.home.PageListener;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.menu.CardInfo;
import com.milatra.www.animemusic.player.BeatEntry;
import com.milatra.www.animemusic.player.FloatPlayerKillerView;
import com.milatra.www.animemusic.player.MusicPlayer;
import com.milatra.www.animemusic.player.PlayerView2;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class FloatPlayerService extends Service implements FloatPlayerController, PlaybackService {

    /**
     * Set by attachToWindow. The queue loaders, restoreFullSize, showBeatChooser and
     * handleDropOnClose cast it to MainActivity, so it must be that activity.
     */
    private Context context;
    private PlayerView2 floatView;
    /**
     * Each is built once, on the first attachToWindow or attachCollapsedView call, and later calls
     * reuse and reposition it.
     */
    private WindowManager.LayoutParams floatParams, collapsedParams;
    private FloatPlayerKillerView collapsedView;

    private String title, subtitle;
    private Map<String, String> extraParams;

    private ArrayList<BeatEntry> itemList;


    private WindowManager windowManager;
    private DisplayMetrics metrics;

    /**
     * Becomes true at the end of attachToWindow and is never reset here; isServiceReady reports
     * it.
     */
    private boolean serviceReady = false;
    /**
     * floatShown turns false in snapToEdge and true again in restoreFullSize; isPlayerPageShown
     * and isFloatShown both return it. With leftSide true, the layout math swaps screenWidth and
     * screenHeight.
     */
    private boolean floatShown = true, leftSide = false;
    private boolean playingNow = false;


    private ArrayList<MusicPlayer> trackList;
    /**
     * getPlayQueue hands out this same list, and the loaders refill it in place rather than
     * replacing it, so a held reference sees each new queue.
     */
    private ArrayList<ChannelEntity> playQueue = new ArrayList<>();

    private CardInfo selectedMenu;
    private ArrayList<CardInfo> menuList;
    private boolean viewVisible = true;

    /**
     * Set in attachToWindow from the display metrics. fullWidth by fullHeight is the 200 by 110 dp
     * size used after snapToEdge, smaller than compactWidth by compactHeight; at density 2.0,
     * fullWidth is 400 px and fullHeight 220 px.
     */
    private int screenWidth, screenHeight;
    private int fullWidth, fullHeight;
    private int compactWidth, compactHeight;
    private int edgeMargin, topMargin, collapsedX, centerY;
    /**
     * exitOnDrop decides in handleDropOnClose whether a drop finishes the activity or only hides
     * the player.
     */
    private boolean firstLaunch = true, exitOnDrop = false;
    private int currentIndex = 0;
    private boolean repeatOne = false;
    private int slideX = 0, slideY = 0;
    private boolean showAll = true, liveMode = false;
    private String altTitle, altSubtitle;
    /**
     * Kept parallel to playQueue: after each load it holds one "0" per queue entry, and
     * getFailureMarks returns this same list.
     */
    private ArrayList<String> selectionStates = new ArrayList<>();
    // Set when loadQueueWide found nothing one step out and loaded the wider range itself.
    private boolean widened = false;
    private boolean signInShowing = false;
    private boolean slideMode = false;
    private SpacingItemDecoration itemDecoration;

    /**
     * onBind returns a new one on each bind, and getService gives the running service so a bound
     * client calls its methods directly.
     */
    public class LocalBinder extends Binder {
        public FloatPlayerService getService() {
            return FloatPlayerService.this;
        }
    }




    // Swaps two random items inside each batch of the queue
    private void shuffleQueue(int batch) {
        // With 13 entries and batch 5, count is 2 and leftOver 3: indices 0 to 4 and 5 to 9 swap
        // within their blocks, and 10 to 12 use the tail branch with nextInt(3) + 10.
        int size = playQueue.size();
        int count = size / batch;
        int leftOver = size%batch;

        int next = 1;

        Random random = new Random();
        // One swap attempt per element, always inside the current batch, so no entry leaves its
        // block. The tail branch runs only when leftOver is positive, because next passes count
        // only once i reaches count*batch, which is below size. An empty queue does nothing.
        // Callers pass 5 to 8; full-batch offsets go up to batch - 1.
        for (int i=0; i < size; i++) {
            // next counts blocks from 1 and steps up as i enters each new block, so base is always
            // the first index of the block holding i.
            if (i == batch * next) next++;
            int base = (next-1)*batch;
            if (next <= count) {
                int a = random.nextInt(batch) + base;
                ChannelEntity item1 = playQueue.get(a);
                int b = random.nextInt(batch) + base;
                ChannelEntity item2 = playQueue.get(b);
                // Drawing the same index twice skips the swap, so a pass can make fewer swaps than
                // there are entries.
                if (a != b) {
                    playQueue.set(a, item2);
                    playQueue.set(b, item1);
                }
            } else {
                int a = random.nextInt(leftOver) + base;
                ChannelEntity item1 = playQueue.get(a);
                int b = random.nextInt(leftOver) + base;
                ChannelEntity item2 = playQueue.get(b);
                if (a != b) {
                    playQueue.set(a, item2);
                    playQueue.set(b, item1);
                }
            }
        }
    }


    /**
     * Appends rows whose keys equal x and y, passed as strings, without clearing first;
     * loadQueueFromTube clears before calling. No match zooms the container's slide out and falls
     * back to loadQueueWide, which then rebuilds the marks itself.
     */
    private void loadQueueByRange(int x, int y) {
        playQueue.addAll(AppDatabase.getInstance(context).tubeDao().findByKeyAndValue(String.valueOf(x), String.valueOf(y)));
        if (playQueue.size() == 0) {
            ((MainActivity)context).getContainer().zoomSlide("zoomOut");
            loadQueueWide(x, y);
        } else {
            selectionStates.clear();
            for (int j = 0; j<playQueue.size(); j++) {
                selectionStates.add("0");
            }
        }
    }


    /**
     * Appends the rows for the keys one step around x and y, six values in all. Both callers reach
     * it with an empty queue, so size 0 afterwards means the query found nothing; then it zooms
     * out again and falls through to loadQueueWider, which resets the marks, and otherwise the
     * marks are reset here.
     */
    private void loadQueueWide(int x, int y) {
        playQueue.addAll(AppDatabase.getInstance(context).tubeDao().findBySixKeys(String.valueOf(x-1), String.valueOf(x+1), String.valueOf(x), String.valueOf(y-1), String.valueOf(y+1), String.valueOf(y)));
        // Assigned on every call, so a true left from an earlier load cannot hold back
        // loadQueueWider in slide mode 2.
        widened = playQueue.size() == 0;
        if (playQueue.size() == 0) {
            ((MainActivity)context).getContainer().zoomSlide("zoomOut");
            loadQueueWider(x, y);
        } else {
            selectionStates.clear();
            for (int j = 0; j<playQueue.size(); j++) {
                selectionStates.add("0");
            }
        }
    }


    /**
     * Third level, two steps around (x, y). With a non-empty queue it appends the two-step range
     * to what is already there. With an empty one it queries findByTenKeys and, if still nothing,
     * clears the matches flag and loads every entry.
     */
    private void loadQueueWider(int x, int y) {
        // A non-empty queue here only comes from slide mode 2 after a one-step match, so the
        // two-step rows are added after those rows and the marks are rebuilt to the new length.
        if (playQueue.size() > 0) {
            playQueue.addAll(AppDatabase.getInstance(context).tubeDao().findByFourKeys(String.valueOf(x-2), String.valueOf(x+2), String.valueOf(y-2), String.valueOf(y+2)));
            selectionStates.clear();
            for (int j = 0; j<playQueue.size(); j++) {
                selectionStates.add("0");
            }
        } else {
            playQueue.addAll(AppDatabase.getInstance(context).tubeDao().findByTenKeys(String.valueOf(x-2), String.valueOf(x+2), String.valueOf(x-1), String.valueOf(x+1), String.valueOf(x), String.valueOf(y-2), String.valueOf(y+2), String.valueOf(y-1), String.valueOf(y+1), String.valueOf(y)));
            if (playQueue.size() == 0) {
                ((MainActivity)context).getContainer().setSlideLayoutMode(false);
                playQueue.addAll(AppDatabase.getInstance(context).tubeDao().findAll());
            }
            selectionStates.clear();
            for (int j = 0; j<playQueue.size(); j++) {
                selectionStates.add("0");
            }
        }
    }


    @Override
    public String getAltTitle() {
        return altTitle;
    }


    @Override
    public String getAltSubtitle() {
        return altSubtitle;
    }


    /**
     * slideX and slideY hold the last values passed to saveSlidePosition, 0 until the first call.
     */
    @Override
    public int getSlideX() {
        return slideX;
    }


    @Override
    public int getSlideY() {
        return slideY;
    }


    /**
     * Reports usage only when the stored "userMaid" string is empty; reportUsage, by contrast,
     * reports every time.
     */
    @Override
    public void reportGuestUsage() {
        String maid = PrefsHelper.getString2(getApplicationContext(), "userMaid");
        if (maid.isEmpty()) {
            floatView.reportUsage(false, true, false);
        }
    }


    @Override
    public boolean isShowAll() {
        return showAll;
    }


    @Override
    public void stopChecker() {
        floatView.stopChecker();
    }


    @Override
    public boolean isLiveMode() {
        return liveMode;
    }


    @Override
    public void hideControls() {
        floatView.hideControls();
    }


    /**
     * Returns the live selectionStates list, not a copy, so it changes whenever a loader or
     * clearFailureMarks runs.
     */
    @Override
    public ArrayList<String> getFailureMarks() {
        return selectionStates;
    }


    /**
     * Same call to the player view as reportGuestUsage but without the "userMaid" check;
     * setViewVisible(false) and removeViews use it.
     */
    public void reportUsage() {
        floatView.reportUsage(false, true, false);
    }


    /**
     * Parks the player at its small fullWidth by fullHeight size. On the right-hand layout at
     * density 2.0 on a 1080 by 1920 screen it goes to x = collapsedX = 670 and y = centerY = 960;
     * with leftSide it uses the swapped width, x = screenHeight - 400 - 20 and y = 140.
     */
    @Override
    public void snapToEdge() {
        floatShown = false;
        floatView.hideControls();
        floatParams.width = fullWidth;
        floatParams.height = fullHeight;

        if (leftSide) {
            floatParams.x = screenHeight-fullWidth-(int)(10*metrics.density);
            floatParams.y = (int)(70*metrics.density);
        } else {
            floatParams.x = collapsedX;
            floatParams.y = centerY;
        }

        windowManager.updateViewLayout(floatView, floatParams);
    }


    @Override
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }


    /**
     * Treats (x, y) as where the view's centre should be: it clamps that point so the fullWidth by
     * fullHeight box stays on screen, then converts it to a top-left corner. At density 2.0 on a
     * 1080-wide screen, x = 1000 clamps to 880 and gives params x 680, while x = 50 becomes 200
     * and gives 0. With leftSide the limits use the swapped screen sizes.
     */
    @Override
    public void moveFloatTo(int x, int y) {
        int xLimit, yLimit;

        if (leftSide) {
            xLimit = screenHeight-fullWidth/2;
            yLimit = screenWidth-fullHeight/2;
        } else {
            xLimit = screenWidth-fullWidth/2;
            yLimit = screenHeight-fullHeight/2;
        }

        if (x <= fullWidth/2) x = fullWidth/2;
        if (x >= xLimit) x = xLimit;
        if (y <= fullHeight/2) y = fullHeight/2;
        if (y >= yLimit) y = yLimit;

        floatParams.x = x-fullWidth/2;
        floatParams.y = y-fullHeight/2;
        windowManager.updateViewLayout(floatView, floatParams);
    }


    /**
     * Clears the queue, switches the container to slide layout, then chooses by the container's
     * slide mode: 0 tries the exact keys first and widens step by step, 1 starts one step out, and
     * 2 takes the one-step set plus the two-step rows. Any other mode leaves the queue empty. The
     * loaders it calls use the context field from attachToWindow, not this parameter.
     */
    @Override
    public void loadQueueFromTube(int x, int y, Context context) {
        if (playQueue.size() != 0) playQueue.clear();
        MainActivity mainActivity = (MainActivity)context;
        HomeEntry tubeParam = mainActivity.getContainer().getTubeListParameter();
        mainActivity.getContainer().setSlideLayoutMode(true);

        // The "X_XT_1" entry takes every row, with one "0" each in selectionStates, and returns
        // before nearby mode is set.
        if (tubeParam.getTitle().equals("X_XT_1")) {
            playQueue.addAll(AppDatabase.getInstance(getApplicationContext()).tubeDao().findAll());
            clearFailureMarks();
            return;
        }

        mainActivity.getContainer().setSlideMarkerVisible(true);

        switch (mainActivity.getContainer().getSlideMode()) {
            case 0:
                loadQueueByRange(x, y);
                break;

            case 1:
                loadQueueWide(x, y);
                break;

            case 2:
                loadQueueWide(x, y);
                // An empty one-step set has made loadQueueWide load the wider range already.
                if (!widened) loadQueueWider(x, y);
                break;
        }
    }


    @Override
    public void attachToWindow(Context context) {
        this.context = context;

        // The WindowManager is fetched once, but metrics and every size below are recomputed on
        // each call, so a later call sees the current display size.
        if (windowManager == null) windowManager = (WindowManager) context.getSystemService(Service.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // At density 2.0 on a 1080 by 1920 screen: compactWidth 1048, compactHeight 752,
        // edgeMargin 16, topMargin 140, collapsedX 670 and centerY 960.
        compactWidth = screenWidth - (int)(16*metrics.density);
        compactHeight = screenHeight/2 - (int)(104*metrics.density);
        edgeMargin = (int)(8*metrics.density);
        topMargin = (int)(70*metrics.density);
        fullWidth = (int)(200*metrics.density);
        fullHeight = (int)(110*metrics.density);
        collapsedX = screenWidth-(int)(205*metrics.density);
        centerY = screenHeight/2;

        if (floatView == null) floatView = new PlayerView2(context, this);
        if (floatParams == null) {
            floatParams = new WindowManager.LayoutParams();

            // Overlay window type by API level: TYPE_APPLICATION_OVERLAY from Android O,
            // TYPE_PHONE on level 25 only, and TYPE_TOAST on the rest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                floatParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                floatParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                floatParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }

            floatParams.format = PixelFormat.RGBA_8888;
            // FLAG_NOT_FOCUSABLE leaves key input to the app underneath, and FLAG_NOT_TOUCH_MODAL
            // lets touches outside the window reach the windows behind it.
            floatParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            floatParams.gravity = Gravity.TOP | Gravity.START;
            floatParams.width = compactWidth;
            floatParams.height = compactHeight;
        }

        // addView throws if the view is already in a window, so removeViews must run before
        // attaching again. The start position is applied after adding, through updateViewLayout.
        windowManager.addView(floatView, floatParams);
        floatParams.x = edgeMargin;
        floatParams.y = topMargin;
        windowManager.updateViewLayout(floatView, floatParams);

        serviceReady = true;
    }


    /**
     * Targets MainActivity by explicit package and class name. createNew clears anything above an
     * existing instance and may start a new task; otherwise REORDER_TO_FRONT brings a running
     * instance forward rather than stacking a second one.
     */
    @Override
    public void openMainActivity(Context context, boolean createNew) {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("com.milatra.www.animemusic", "com.milatra.www.animemusic.home.view.MainActivity"));

        if(createNew) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        context.startActivity(intent);
    }


    @Override
    public void setSelectedMenu(CardInfo selectedMenu) {
        this.selectedMenu = selectedMenu;
    }


    @Override
    public void playWithOffset(String playlistId, float offset) {
        floatView.loadVideo(playlistId, offset);
    }


    @Override
    public void playWithOffsetFlag(String playlistId, float offset, boolean setNext) {
        floatView.playVideo(playlistId, offset, setNext);
    }


    @Override
    public void loadByGenre(String amount, Context context) {
        if (playQueue.size() > 0) {
            playQueue.clear();
        }

        // Each code picks a sorted query and shuffles by that group size: "3" pairs
        // findAllShortest with 8, and "4" pairs findAllLongest with 7. An unknown code leaves
        // the queue empty and showAll unchanged, but still refreshes the list.
        switch (amount) {
            case "1":
                showAll = false;
                playQueue.addAll(AppDatabase.getInstance(getApplicationContext()).tubeDao().findAllOldest());
                shuffleQueue(5);
                break;

            case "2":
                showAll = false;
                playQueue.addAll(AppDatabase.getInstance(getApplicationContext()).tubeDao().findAllRecent());
                shuffleQueue(6);
                break;

            case "3":
                showAll = false;
                playQueue.addAll(AppDatabase.getInstance(getApplicationContext()).tubeDao().findAllShortest());
                shuffleQueue(8);
                break;

            case "4":
                showAll = false;
                playQueue.addAll(AppDatabase.getInstance(getApplicationContext()).tubeDao().findAllLongest());
                shuffleQueue(7);
                break;

            case "5":
                showAll = true;
                playQueue.addAll(AppDatabase.getInstance(getApplicationContext()).tubeDao().findAll());
                break;
        }

        // The marks are rebuilt after the switch, so even an unknown code leaves them matching the
        // queue's length.
        selectionStates.clear();
        for (int j = 0; j<playQueue.size(); j++) {
            selectionStates.add("0");
        }

        // Uses the context parameter, not the field, to reach the container, and turns slide
        // layout on before the list is refreshed.
        MainActivity mainActivity = (MainActivity) context;
        mainActivity.getContainer().setSlideLayoutMode(true);
        mainActivity.getContainer().refreshList();
    }


    @Override
    public void setTitles(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }


    @Override
    public void setItemList(ArrayList<BeatEntry> itemList) {
        this.itemList = itemList;
    }


    @Override
    public void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }


    /**
     * Recomputes the target's position on every call before toggling it: on the right-hand layout
     * at density 2.0 on 1080 by 1920, the 100 px square goes to x 490 and y 1800; with leftSide
     * the swapped sizes are used and the 10 dp bottom gap is dropped. attachCollapsedView must
     * have created the view and its params.
     */
    @Override
    public void setCollapsedVisible(boolean visible) {
        if (leftSide) {
            collapsedParams.x = screenHeight/2-collapsedParams.width/2;
            collapsedParams.y = screenWidth-collapsedParams.height;
        } else {
            collapsedParams.x = screenWidth/2-collapsedParams.width/2;
            collapsedParams.y = screenHeight-collapsedParams.height-(int)(10*metrics.density);
        }

        windowManager.updateViewLayout(collapsedView, collapsedParams);
        if (visible) {
            collapsedView.setVisibility(View.VISIBLE);
        } else {
            collapsedView.setVisibility(View.GONE);
        }
    }


    /**
     * Turns a count of seconds into m:ss, or h:mm:ss once it reaches an hour: 75 gives "1:15", and
     * 3725 gives minute 62, so h 1, m 2 and "1:02:05".
     */
    @Override
    public String formatTime(int time) {
        int minute = time/60;
        @SuppressLint("DefaultLocale") String duration;
        int second = time%60;

        if (minute >= 60) {
            int h = time/3600;
            int leftS = time%3600;
            int m = leftS/60;
            duration = String.format(Locale.getDefault(), "%d:%02d:%02d", h, m, second);

        } else {
            duration = String.format(Locale.getDefault(), "%d:%02d", minute, second);
        }

        return duration;
    }


    /**
     * Acts only while the container's page is "player"; elsewhere nothing changes, floatShown
     * included. It puts back the compactWidth by compactHeight size at edgeMargin and topMargin,
     * as first set by attachToWindow.
     */
    @Override
    public void restoreFullSize() {
        if (((MainActivity)context).getContainer().getPageName().equals("player")) {
            floatShown = true;
            floatParams.width = compactWidth;
            floatParams.height = compactHeight;
            floatParams.x = edgeMargin;
            floatParams.y = topMargin;
            windowManager.updateViewLayout(floatView, floatParams);

            // When signInShowing is true, restoring also closes the sign-in dialog.
            if (signInShowing) ((MainActivity) context).dismissSignInDialog();
        }
    }


    @Override
    public void saveSlidePosition(int x, int y) {
        slideX = x;
        slideY = y;
    }


    /**
     * Reads metrics, screenWidth and screenHeight, so attachToWindow must run first. The target
     * starts bottom-centre, at the spot setCollapsedVisible computes for the right-hand layout,
     * and is added hidden.
     */
    @Override
    public void attachCollapsedView(Context context) {
        if (collapsedView == null) collapsedView = new FloatPlayerKillerView(context);
        if (collapsedParams == null) {
            collapsedParams = new WindowManager.LayoutParams();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                collapsedParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                collapsedParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                collapsedParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }

            collapsedParams.format = PixelFormat.RGBA_8888;
            collapsedParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            collapsedParams.gravity = Gravity.TOP | Gravity.START;
            collapsedParams.width = (int)(50*metrics.density);
            collapsedParams.height = (int)(50*metrics.density);
            collapsedParams.x = screenWidth/2-collapsedParams.width/2;
            collapsedParams.y = screenHeight-collapsedParams.height-(int)(10*metrics.density);
        }

        windowManager.addView(collapsedView, collapsedParams);
        collapsedView.setVisibility(View.GONE);
    }


    @Override
    public void loadByCategory(String category, Context context) {
        if (playQueue.size() > 0) {
            playQueue.clear();
        }

        // "4" loads the oldest-first set without shuffling, unlike loadByGenre. Unknown codes
        // leave the queue empty.
        switch (category) {
            case "1":
                showAll = false;
                playQueue.addAll(AppDatabase.getInstance(getApplicationContext()).tubeDao().findAllMostViewed());
                break;
            case "2":
                showAll = true;
                playQueue.addAll(AppDatabase.getInstance(getApplicationContext()).tubeDao().findAll());
                break;
            case "3":
                showAll = false;
                playQueue.addAll(AppDatabase.getInstance(getApplicationContext()).tubeDao().findAllShuffled());
                break;
            case "4":
                showAll = false;
                playQueue.addAll(AppDatabase.getInstance(getApplicationContext()).tubeDao().findAllOldest());
                break;
        }

        selectionStates.clear();
        for (int j = 0; j<playQueue.size(); j++) {
            selectionStates.add("0");
        }

        // As in loadByGenre, slide layout is turned on and the list refreshed after the marks are
        // rebuilt.
        MainActivity mainActivity = (MainActivity) context;
        mainActivity.getContainer().setSlideLayoutMode(true);
        mainActivity.getContainer().refreshList();
    }


    @Override
    public void setAltTitles(String title, String subtitle) {
        altTitle = title;
        altSubtitle = subtitle;
    }


    @Override
    public void setTrackList(ArrayList<MusicPlayer> trackList) {
        this.trackList = trackList;
    }


    @Override
    public void setLeftSide(boolean left) {
        leftSide = left;
    }


    @Override
    public void stopPlayback() {
        floatView.fillParent();
    }


    /**
     * Loads rows in findAllByNameLength order with no shuffle, leaves showAll alone and, unlike
     * loadByGenre and loadByCategory, does not refresh the container's list.
     */
    @Override
    public void loadFavorites(Context context) {
        if (playQueue.size() > 0) {
            playQueue.clear();
        }

        ((MainActivity)context).getContainer().setSlideLayoutMode(true);

        playQueue.addAll(AppDatabase.getInstance(getApplicationContext()).tubeDao().findAllByNameLength());
        selectionStates.clear();
        for (int j = 0; j<playQueue.size(); j++) {
            selectionStates.add("0");
        }
    }


    @Override
    public ArrayList<CardInfo> getMenuList() {
        return menuList;
    }


    @Override
    public void setMenuList(ArrayList<CardInfo> menuList) {
        this.menuList = menuList;
    }


    @Override
    public CardInfo getSelectedMenu() {
        return selectedMenu;
    }


    /**
     * true goes through restoreFullSize, so it only has an effect on the player page; false
     * stretches the window to MATCH_PARENT both ways and keeps x, y and floatShown as they are.
     */
    @Override
    public void setFullscreen(boolean portrait) {
        if (portrait) {
            restoreFullSize();
        } else {
            floatParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            floatParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            windowManager.updateViewLayout(floatView, floatParams);
        }
    }


    @Override
    public void setPlayingNow(boolean nowPlaying) {
        playingNow = nowPlaying;
    }


    @Override
    public boolean isPlayingNow() {
        return playingNow;
    }


    /**
     * Reads playingNow as the wanted state: true resumes and false pauses. The flag is not changed
     * here, so it must be set with setPlayingNow first.
     */
    @Override
    public void togglePlayback() {
        if (playingNow) {
            floatView.resume();
        } else {
            floatView.pause();
        }
    }


    @Override
    public void setViewVisible(boolean visible) {
        // INVISIBLE keeps the view in its window. Hiding also pauses playback and calls
        // reportUsage.
        if (visible) {
            viewVisible = true;
            floatView.setVisibility(View.VISIBLE);
        } else {
            viewVisible = false;
            floatView.setVisibility(View.INVISIBLE);
            floatView.pause();
            reportUsage();
        }
    }


    @Override
    public Map<String, String> getExtraParams() {
        return extraParams;
    }


    @Override
    public boolean isRepeatOne() {
        return repeatOne;
    }


    @Override
    public String getTitle() {
        return title;
    }


    @Override
    public String getSubtitle() {
        return subtitle;
    }


    /**
     * Snaps the player to the edge, then shares a watch link built from the stId of the queue
     * entry at currentIndex, which must be a valid index. A service is not an activity, so the
     * start needs FLAG_ACTIVITY_NEW_TASK: below Android N the plain send intent carries it, from N
     * on the chooser wrapping it does.
     */
    @Override
    public void shareVideo() {
        snapToEdge();
        floatShown = false;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + playQueue.get(currentIndex).getStId());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(shareIntent);
        } else startActivity(Intent.createChooser(shareIntent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }


    @Override
    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }


    @Override
    public ArrayList<ChannelEntity> getPlayQueue() {
        return playQueue;
    }


    @Override
    public void setExitOnDrop(boolean exit) {
        exitOnDrop = exit;
    }


    @Override
    public void setRepeatOne(boolean repeatOne) {
        this.repeatOne = repeatOne;
    }


    @Override
    public boolean isServiceReady() {
        return serviceReady;
    }


    @Override
    public ArrayList<MusicPlayer> getTrackList() {
        return trackList;
    }


    /**
     * Reloads the queue from scratch, all rows when showAll is set and most-viewed rows otherwise,
     * resets marks and index, then plays entry 0 from offset 0. It returns true whenever it
     * finishes; an empty result makes get(0) throw instead.
     */
    @Override
    public boolean playFirst() {
        if (playQueue.size() > 0) playQueue.clear();

        if (showAll) playQueue.addAll(AppDatabase.getInstance(getApplicationContext()).tubeDao().findAll());
        else playQueue.addAll(AppDatabase.getInstance(getApplicationContext()).tubeDao().findAllMostViewed());
        clearFailureMarks();

        setCurrentIndex(0);
        floatView.playVideo(playQueue.get(0).getStId(), 0, false);
        return true;
    }


    @Override
    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }


    /**
     * Snaps the player aside and builds one title and subtitle per itemList entry in the
     * activity's language: "ja" or "jp" use the Jp fields, "zh" with country "TW" or "CN" uses Tw
     * or Cn, and every other case the plain fields. Picking an item opens the "webView" page with
     * a PageListener for that pair.
     */
    @Override
    public void showBeatChooser() {
        snapToEdge();

        int length = itemList.size();
        final String[] titles = new String[length];
        final String[] subtitles = new String[length];

        String lang = ((MainActivity)context).getLanguage();
        String country = ((MainActivity)context).getCountry();

        for (int p = 0; p<length; p++) {
            switch (lang) {
                case "ja":
                case "jp":
                    titles[p] = itemList.get(p).getTitleJp();
                    subtitles[p] = itemList.get(p).getSubtitleJp();
                    break;
                case "zh":
                    switch (country) {
                        case "TW":
                            titles[p] = itemList.get(p).getTitleTw();
                            subtitles[p] = itemList.get(p).getSubtitleTw();
                            break;
                        case "CN":
                            titles[p] = itemList.get(p).getTitleCn();
                            subtitles[p] = itemList.get(p).getSubtitleCn();
                            break;
                        default:
                            titles[p] = itemList.get(p).getTitle();
                            subtitles[p] = itemList.get(p).getSubtitle();
                            break;
                    }
                    break;
                default:
                    titles[p] = itemList.get(p).getTitle();
                    subtitles[p] = itemList.get(p).getSubtitle();
            }
        }

        DialogHelper.showItemsDialog(context, titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivity)context).getContainer().setFromPlayer(true);
                ((MainActivity)context).getContainer().setListener(new PageListener(titles[which], subtitles[which]));
                ((MainActivity)context).getContainer().showPage("webView");
            }

        }, ((MainActivity)context).getText("E2_b2"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // floatShown is set true here even when restoreFullSize then changes nothing
                // because the page is not "player".
                if (!floatShown) {
                    floatShown = true;
                    restoreFullSize();
                }
            }
        });
        DialogHelper.show();
    }


    @Override
    public void setLive(boolean liveMode) {
        this.liveMode = liveMode;
    }


    @Override
    public void setSignInShowing(boolean showing) {
        signInShowing = showing;
    }


    @Override
    public boolean isViewVisible() {
        return viewVisible;
    }


    @Override
    public boolean isFirstLaunch() {
        return firstLaunch;
    }


    @Override
    public boolean isSlideMode() {
        return slideMode;
    }


    @Override
    public void setSlideMode(boolean slideMode) {
        this.slideMode = slideMode;
    }


    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return itemDecoration;
    }


    @Override
    public void clearFailureMarks() {
        // Clears the failure marks, one "0" per queue entry as after a load.
        selectionStates.clear();
        for (int j = 0; j<playQueue.size(); j++) {
            selectionStates.add("0");
        }
    }


    /**
     * Counts a drop when the player overlaps the target area: at density 2.0, with the target at x
     * 490, y 1800 and width 100, a player 400 wide at x 300, y 1700 passes, since 300 + 200 > 440,
     * 300 < 540 and 1700 + 110 > 1800. collapsedParams must already be set by attachCollapsedView.
     */
    @Override
    public void handleDropOnClose() {

        if (floatParams.x + floatParams.width/2 > collapsedParams.x - collapsedParams.width/2 && floatParams.x < collapsedParams.x + collapsedParams.width/2 && floatParams.y + fullHeight/2 > collapsedParams.y) {

            // exitOnDrop closes the activity. Otherwise the player is hidden, and reportGuestUsage
            // runs only while a network is available.
            if (exitOnDrop) {
                ((MainActivity)context).finish();
            } else {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()) reportGuestUsage();
                setViewVisible(false);
            }
        }

    }


    @Override
    public boolean isPlayerPageShown() {
        return floatShown;
    }


    @Override
    public boolean isLeftSide() {
        return leftSide;
    }


    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }


    /**
     * reportUsage runs first and needs floatView, so attachToWindow must have created it. Each
     * window is removed only while attached, so a second call removes nothing.
     */
    @Override
    public void removeViews() {
        reportUsage();

        if(floatView != null && floatView.isAttachedToWindow()) {
            windowManager.removeView(floatView);
        }

        if(collapsedView != null && collapsedView.isAttachedToWindow()) {
            windowManager.removeView(collapsedView);
        }
    }


    @Override
    public boolean isExitOnDrop() {
        return exitOnDrop;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }


    @Override
    public boolean isFloatShown() {
        return floatShown;
    }


    /**
     * Creates the item decoration, then goes to the foreground at once with notification id
     * 111111. From Android O the notification needs a channel, created here with IMPORTANCE_NONE
     * and private lock-screen visibility; earlier versions ignore the channel id.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        itemDecoration = new SpacingItemDecoration(this, 4, 0, 4, 4);

        String channelId = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "myId";
            NotificationChannel channel = new NotificationChannel(channelId, "myName", NotificationManager.IMPORTANCE_NONE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            service.createNotificationChannel(channel);
        }

        String contentTitle = getApplicationContext().getString(R.string.notification_message);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId);
        mBuilder.setSmallIcon(R.drawable.ic_stat_notify).setContentTitle(contentTitle);
        startForeground(111111, mBuilder.build());
    }


    /**
     * Pauses and frees the player view if it was created; the overlay windows are removed only by
     * removeViews.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (floatView != null) {
            floatView.pause();
            floatView.release();
        }
    }
}
