/*
 * Turns the player screen's touches and the server's tube-list replies into player-service state
 * and view updates, and toggles whether the selected menu is pinned to a favorite card.
 * loadPlayData sends a request through the PlaylistPresenter; onTubeListLoaded parses the reply,
 * stores channels and side lists, then applyTubeSelection picks how the play queue is filled, and
 * startPlayback starts a channel from that queue. The touch handlers applySmartPosition and
 * applyTapPosition refill the queue from where the user tapped. updateCardAssignment and
 * onWebidListLoaded call each other to load the card list and then assign or release a card. Every
 * method casts its Context to MainActivity and shares state through its container and player
 * service, so any other Context throws ClassCastException.
 */
package com.milatra.www.animemusic.player.contract;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.helper.DialogHelper;
import com.milatra.www.animemusic.helper.PrefsHelper;
import com.milatra.www.animemusic.database.AppDatabase;
import com.milatra.www.animemusic.database.entity.ChannelEntity;
import com.milatra.www.animemusic.home.HomeEntry;
import com.milatra.www.animemusic.home.MenuPage;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.menu.CardInfo;
import com.milatra.www.animemusic.menu.FavoriteCard;
import com.milatra.www.animemusic.menu.WebItem;
import com.milatra.www.animemusic.player.BeatEntry;
import com.milatra.www.animemusic.player.MusicPlayer;
import com.milatra.www.animemusic.player.presenter.PlaylistPresenter;
import com.milatra.www.animemusic.player.view.PlayerViewContract;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PlaylistLoadView so the PlaylistPresenter built in the constructor can hand results
 * back to it.
 */
public class PlayerPresenter implements PlaylistLoadView {

  /**
   * Counts responses in a row whose "Data" array was empty. It goes back to zero only when a reply
   * carries at least one channel. With four empty replies in a row, the value reaches 4 and
   * loadPlayData shows the confirm dialog instead of asking again.
   */
  private int emptyRetries = 0;
  private PlayerViewContract view;
  /**
   * One generator shared by playRandomCell, which picks the cell, and placeRandomly, which picks a
   * pixel inside that cell.
   */
  private Random r = new Random();
  /**
   * Receives this presenter in the constructor, so this presenter is the target for its results.
   */
  private PlaylistPresenter loader;

  public PlayerPresenter(PlayerViewContract view) {

    this.view = view;
    loader = new PlaylistPresenter(this);

  }

  /**
   * Called by the loader. It only resets the panel colors and does not touch the queue or
   * playback.
   */
  @Override
  public void onPlaylistRefreshed() {

    view.resetPanelColors();
  }

  /**
   * Maps a touch point to a cell in a 9 by 9 grid numbered 1 to 9 on each axis, loads the queue
   * for that cell and switches to list mode. For example, a width of 900 gives xPart 100, so x =
   * 250 meets the check 200 <= x < 300 and gets gx = 3. Any x below xPart, including negative
   * values, gives column 1.
   */
  public void applySmartPosition(int x, int y, Context c) {

    // A coordinate at or beyond 9 × part keeps 0 here. For example, width 905 gives xPart 100, so
    // x = 902 falls through every branch.
    int gx = 0, gy = 0;

    // Integer division drops the remainder, so the last few pixels of a wide view lie outside the
    // nine parts. A view narrower than 9 pixels gives xPart 0, and then every x of 0 or more
    // leaves gx at 0.
    int xPart = ((MainActivity) c).getContainer().getViewSize("width") / 9;
    int yPart = ((MainActivity) c).getContainer().getViewSize("height") / 9;

    // x
    // sequence divide: 1~9
    if (x < xPart) {
      gx = 1;
    } else if (x >= xPart && x < xPart * 2) {
      gx = 2;
    } else if (x >= xPart * 2 && x < xPart * 3) {
      gx = 3;
    } else if (x >= xPart * 3 && x < xPart * 4) {
      gx = 4;
    } else if (x >= xPart * 4 && x < xPart * 5) {
      gx = 5;
    } else if (x >= xPart * 5 && x < xPart * 6) {
      gx = 6;
    } else if (x >= xPart * 6 && x < xPart * 7) {
      gx = 7;
    } else if (x >= xPart * 7 && x < xPart * 8) {
      gx = 8;
    } else if (x >= xPart * 8 && x < xPart * 9) {
      gx = 9;
    }

    // y
    // sequence divide: 1~9
    if (y < yPart) {
      gy = 1;
    } else if (y >= yPart && y < yPart * 2) {
      gy = 2;
    } else if (y >= yPart * 2 && y < yPart * 3) {
      gy = 3;
    } else if (y >= yPart * 3 && y < yPart * 4) {
      gy = 4;
    } else if (y >= yPart * 4 && y < yPart * 5) {
      gy = 5;
    } else if (y >= yPart * 5 && y < yPart * 6) {
      gy = 6;
    } else if (y >= yPart * 6 && y < yPart * 7) {
      gy = 7;
    } else if (y >= yPart * 7 && y < yPart * 8) {
      gy = 8;
    } else if (y >= yPart * 8 && y < yPart * 9) {
      gy = 9;
    }

    // The background is set from the cell before the queue is loaded. The same gx and gy are
    // stored as the container offset so that placeRandomly can read the cell later.
    view.updateSlideBackground(gx, gy);

    ((MainActivity) c).getContainer().setOffset(gx, gy);
    ((MainActivity) c).getPlayerService().loadQueueFromTube(gx, gy, c);

    view.showLinearList();
    view.setRecyclerVisible(true);
    view.setSlideVisible(false);
    view.setSlideMode(false);
    // Must run after loadQueueFromTube, because startPlayback reads queue.get(0) and an empty
    // queue throws.
    startPlayback(c);
  }

  // **** Region: control panel positioning ****
  public void applyTapPosition(Context c, int x, int y) {

    // The two diagonals of the view split it into four triangles. gx1 is the height, at the tapped
    // x, of the line from the top-left to the bottom-right corner, and gx2 is the height of the
    // line from the top-right to the bottom-left corner.
    int width = ((MainActivity) c).getContainer().getViewSize("width");
    int height = ((MainActivity) c).getContainer().getViewSize("height");

    // diagonals of the screen at the tapped x
    double gx1 = (double) height / (double) width * x;
    double gx2 = (double) height / (double) width * (width - x);

    // The chosen key is written under "smart" into the map that getExtraParams returns.
    Map<String, String> values = ((MainActivity) c).getPlayerService().getExtraParams();

    // Screen y grows downward, so being above both lines means the top triangle. The four
    // conditions cover every case, and exactly one runs. For example, width 1000, height 2000 and
    // x = 100 give gx1 = 200 and gx2 = 1800, so y = 1000 matches the third branch (the left
    // triangle, key "3"). A point that lies exactly on a line goes to the "<=" side.
    if (y <= gx1 && y <= gx2) {
      ((MainActivity) c).getPlayerService().loadByGenre("1", c);
      view.setSlideBackgroundRes(R.drawable.bg_square02_v2_2x);
      values.put("smart", "1");
    } else if (y > gx1 && y > gx2) {
      ((MainActivity) c).getPlayerService().loadByGenre("2", c);
      view.setSlideBackgroundRes(R.drawable.bg_square07_v2_2x);
      values.put("smart", "2");
    } else if (y > gx1 && y <= gx2) {
      ((MainActivity) c).getPlayerService().loadByGenre("3", c);
      view.setSlideBackgroundRes(R.drawable.bg_square03_v2_2x);
      values.put("smart", "3");
    } else if (y <= gx1 && y > gx2) {
      ((MainActivity) c).getPlayerService().loadByGenre("4", c);
      view.setSlideBackgroundRes(R.drawable.bg_square04_v2_2x);
      values.put("smart", "4");
    }

    // These are the same list-mode view steps as applySmartPosition uses. They must come before
    // startPlayback, which marks the view ready.
    view.showLinearList();
    view.setRecyclerVisible(true);
    view.setSlideVisible(false);
    view.setSlideMode(false);

    startPlayback(c);

  }

  /**
   * convey "1" loads the user's tubes. Otherwise si "5" enters navigation, which does its own view
   * setup and playback, hence the early return. Any other si sorts tubes locally by si. Map mode
   * is off only when type is "0".
   */
  private void applyTubeSelection(Context c, String si, String type,
      String wordKey) {
    // Runs first, before any of the branches below, so the slide is already placed even when the
    // navigation path takes over.
    view.placeSlideForSmart();

    String convey;
    // The menu title from the container is looked up in MainActivity, and the result decides
    // between favorites and sorting. It must not be null, because equals is called on it below.
    convey = ((MainActivity) c).findValueByKey(((MainActivity) c).getContainer()
        .getTubeListParameter().getTitle());

    // Only the exact string "0" turns map mode off. The default type "-1", used when there is no
    // "SmartData", leaves it on.
    if (type.equals("0")) {
      view.setMapModeEnabled(false);
    } else {
      view.setMapModeEnabled(true);
    }

    // This check comes before si, so a "1" here loads favorites even when si is "5".
    if (convey.equals("1")) {
      // user
      ((MainActivity) c).getPlayerService().setSlideMode(false);
      ((MainActivity) c).getPlayerService().loadFavorites(c);
    } else {
      if (si.equals("5")) {

        ((MainActivity) c).getPlayerService().setSlideMode(true);
        // The return skips the list-mode setup below, because applyNavigation leaves the view in
        // slide mode and calls startPlayback itself.
        applyNavigation(c, type, wordKey);
        return;
      } else {

        // *** local-sorting-tube ***
        ((MainActivity) c).getPlayerService().setSlideMode(false);
        ((MainActivity) c).getPlayerService().loadByCategory(si, c);
      }
    }

    // Shared by the favorites path and the local-sort path. Both end in list mode with the slide
    // hidden.
    view.setSlideMode(false);
    view.setSlideVisible(false);
    view.setRecyclerVisible(true);
    view.showLinearList();

    startPlayback(c);

  }

  /**
   * type "0" sorts with key "2", "1" starts at a random cell, and "2" applies wordKey from the
   * center. Any other value still switches to slide mode below.
   */
  private void applyNavigation(Context c, String type, String wordKey) {
    // The switch on type only chooses how the queue gets filled. Everything after it runs for
    // every type.
    switch (type) {
    case "0":
      // auto-nav
      ((MainActivity) c).getPlayerService().loadByCategory("2", c);
      break;
    // playRandomCell already sets slide mode, the hint and a random slide position. The lines
    // after the switch repeat the view part and then start playback.
    case "1":
      // random-position-start
      playRandomCell(c);
      break;
    case "2":
      // center-start

      ((MainActivity) c).getPlayerService().loadByGenre(wordKey, c);
      // Cell (0, 0) lies outside the 1 to 9 range that the grid handlers use.
      view.updateSlideBackground(0, 0);
      break;
    }
    // An unknown type loads nothing in this method, so startPlayback uses whatever queue the
    // service already holds.
    view.setSlideMode(true);
    view.setSlideVisible(true);
    view.setRecyclerVisible(false);
    view.showHintImage();
    // The directions show only while the "showHint" preference is not true.
    if (PrefsHelper.getBoolean2(c.getApplicationContext(), "showHint") != true) {
      view.setDirectionsVisible(true);
    } else {
      view.setDirectionsVisible(false);
    }

    // Runs even though the recycler was just hidden, so the list layout is ready when slide mode
    // is left.
    view.showLinearList();
    startPlayback(c);
  }

  /**
   * Places the user at a random grid cell and loads that cell's queue. The caller,
   * applyNavigation, starts playback afterwards.
   */
  private void playRandomCell(Context c) {
    int xRand, yRand;
    // nextInt(8) returns 0 to 7, so after adding 1 the row and column range from 1 to 8, and cell
    // 9 is not picked here.
    xRand = r.nextInt(8) + 1;
    yRand = r.nextInt(8) + 1;
    ((MainActivity) c).getContainer().setOffset(xRand, yRand);

    // The slide is placed before the queue loads, as in applyTubeSelection. updateSlideBackground
    // below then draws the chosen cell.
    view.placeSlideForSmart();
    ((MainActivity) c).getPlayerService().loadQueueFromTube(xRand, yRand, c);

    view.setSlideMode(true);
    view.setSlideVisible(true);
    view.setRecyclerVisible(false);
    view.updateSlideBackground(xRand, yRand);
    view.showHintImage();
    if (PrefsHelper.getBoolean2(c.getApplicationContext(), "showHint") != true) {
      view.setDirectionsVisible(true);
    } else {
      view.setDirectionsVisible(false);
    }

    // placeRandomly reads the grid position stored above, so setOffset must run first.
    placeRandomly(c);
  }

  /**
   * Resumes the first channel with a saved start position, but only for menu "X_XT_1" or study
   * mode "G1"; every other case starts channel 0 at 0 seconds. The channel list must be non-empty:
   * the do-while reads queue.get(0) before checking count, so an empty list throws
   * IndexOutOfBoundsException. For example, start seconds ["0", "0", "35"] give index 2, resumed
   * at 35 s.
   */
  private void startPlayback(Context c) {
    // The view is marked ready before the queue is read, on every path through this method.
    view.markReady();

    // This is the service's list itself, filled by whatever load call ran just before. This method
    // only reads it.
    ArrayList<ChannelEntity> queue = ((MainActivity) c)
        .getPlayerService()
        .getPlayQueue();

    // Resuming is limited to these two cases. Other menus always start at the top of the queue.
    if (((MainActivity) c).getContainer().getTubeListParameter().getTitle()
        .equals("X_XT_1")

        || ((MainActivity) c).getContainer().getStudyMode().equals("G1")) {

      // playedAll stays true while every entry checked has a start of "0". If the whole list is
      // "0", i ends equal to count, and the code below falls back to entry 0.
      int count = queue.size();
      int i = 0;

      // look for the first entry with a saved start position
      boolean playedAll = true;
      do {
        // Only the exact string "0" counts as no saved position. Any other value is later passed
        // to Integer.parseInt, which throws NumberFormatException for text such as "12.5".
        if (queue.get(i).getSec().equals("0")) {

          i++;

        } else {

          playedAll = false;
        }
      } while (i < count && playedAll);

      // When this is true, i is the index of the first entry with a non-"0" start. That index also
      // becomes the service's current index.
      if (!playedAll) {

        ((MainActivity) c).getPlayerService().setCurrentIndex(i);

        // The initialized flag is set before playWithOffset, so the first call creates the player and
        // every later call only loads a new video into it.
        if (((MainActivity) c).getContainer().getIsPlayerInitialized()) {

          ((MainActivity) c).getPlayerService().playWithOffsetFlag(
              queue.get(i).getStId(), Integer.parseInt(queue.get(i).getSec()),
              false);

        } else {

          ((MainActivity) c).getContainer().setIsPlayerInitialized(true);
          ((MainActivity) c).getPlayerService().playWithOffset(
              queue.get(i).getStId(),
              Integer.parseInt(queue.get(i).getSec()));
        }
      } else {

        ((MainActivity) c).getPlayerService().setCurrentIndex(0);

        // Same start-or-reuse rule as the resume branch, but at 0 seconds from entry 0.
        if (((MainActivity) c).getContainer().getIsPlayerInitialized()) {

          ((MainActivity) c).getPlayerService().playWithOffsetFlag(queue.get(0).getStId(),
              0.0F, false);

        } else {

          ((MainActivity) c).getContainer().setIsPlayerInitialized(true);
          ((MainActivity) c).getPlayerService().playWithOffset(
              queue.get(0).getStId(), 0.0F);
        }
      }

    } else {

      ((MainActivity) c).getPlayerService().setCurrentIndex(0);

      // The non-resume path needs a non-empty queue as well, because get(0) runs before any size
      // check.
      if (((MainActivity) c).getContainer().getIsPlayerInitialized()) {

        ((MainActivity) c).getPlayerService().playWithOffsetFlag(queue.get(0).getStId(),
            0.0F, false);

      } else {

        ((MainActivity) c).getContainer().setIsPlayerInitialized(true);
        ((MainActivity) c).getPlayerService().playWithOffset(
            queue.get(0).getStId(), 0.0F);
      }
    }

  }

  /**
   * The language picks the title and, for "zh", the country picks the script. An empty
   * title gives a single space, not another language's title.
   */
  public String pickLocalizedTitle(CardInfo ci, Context c) {
    // A single space is the fallback for every branch, so callers always get a non-null, non-empty
    // string.
    String displayTags = " ";

    // Switching on a String throws NullPointerException if getLanguage returns null. Each title
    // getter must also return non-null, because isEmpty is called on it.
    switch (((MainActivity) c).getLanguage()) {
    case "zh":
      displayTags = " ";
      switch (((MainActivity) c).getCountry()) {

      // Only "TW" and "CN" have their own fields. Any other country under "zh" uses the base
      // title.
      case "TW":
        if (!ci.getTitleTw().isEmpty()) {
          displayTags = ci.getTitleTw();
        }
        break;

      case "CN":
        if (!ci.getTitleCn().isEmpty()) {
          displayTags = ci.getTitleCn();
        }
        break;

      default:
        if (!ci.getTitle().isEmpty()) {
          displayTags = ci.getTitle();
        }
        break;
      }
      break;

    // Both "ja" and "jp" select the Japanese title.
    case "ja":
    case "jp":
      displayTags = " ";
      if (!ci.getTitleJp().isEmpty()) {
        displayTags = ci.getTitleJp();
      }
      break;

    // Every language other than zh, ja and jp uses the base title.
    default:
      displayTags = " ";
      if (!ci.getTitle().isEmpty()) {
        displayTags = ci.getTitle();
      }
      break;

    }

    return displayTags;
  }

  /**
   * Moves the slide to a random pixel inside the grid cell stored as the container offset. For
   * example, width 900 gives pw = 100, and offset x = 3 gives realX = 200 + nextInt(100), which is
   * from 200 to 299.
   */
  public void placeRandomly(Context c) {

    // nextInt throws IllegalArgumentException when its bound is 0 or less, so the view must be at
    // least 9 pixels in each direction.
    int pw = ((MainActivity) c).getContainer().getViewSize("width") / 9;
    int ph = ((MainActivity) c).getContainer().getViewSize("height") / 9;

    int realX = 0, realY = 0;

    // The offset must already be set, as applySmartPosition and playRandomCell do. A value outside
    // 1 to 9 matches no case and leaves the coordinate at 0.
    int x = ((MainActivity) c).getContainer().getOffset("x");
    int y = ((MainActivity) c).getContainer().getOffset("y");

    switch (x) {
    case 1:
      realX = r.nextInt(pw);
      break;
    case 2:
      realX = pw + r.nextInt(pw);
      break;
    case 3:
      realX = pw * 2 + r.nextInt(pw);
      break;
    case 4:
      realX = pw * 3 + r.nextInt(pw);
      break;
    case 5:
      realX = pw * 4 + r.nextInt(pw);
      break;
    case 6:
      realX = pw * 5 + r.nextInt(pw);
      break;
    case 7:
      realX = pw * 6 + r.nextInt(pw);
      break;
    case 8:
      realX = pw * 7 + r.nextInt(pw);
      break;
    case 9:
      realX = pw * 8 + r.nextInt(pw);
      break;
    }

    switch (y) {
    case 1:
      realY = 0 + r.nextInt(ph);
      break;
    case 2:
      // The unary plus has no effect, so this equals ph + nextInt(ph).
      realY = +ph + r.nextInt(ph);
      break;
    case 3:
      realY = ph * 2 + r.nextInt(ph);
      break;
    case 4:
      realY = ph * 3 + r.nextInt(ph);
      break;
    case 5:
      realY = ph * 4 + r.nextInt(ph);
      break;
    case 6:
      realY = ph * 5 + r.nextInt(ph);
      break;
    case 7:
      realY = ph * 6 + r.nextInt(ph);
      break;
    case 8:
      realY = ph * 7 + r.nextInt(ph);
      break;
    case 9:
      realY = ph * 8 + r.nextInt(ph);
      break;
    }

    // The coordinates are view pixels measured from the top-left corner, in the same space as the
    // touch points the grid handlers receive.
    view.setSlidePosition(realX, realY);
  }

  /**
   * Builds the tube-list request from the container's current HomeEntry. Once emptyRetries reaches
   * 4, it shows the confirm dialog instead of asking again.
   */
  public void loadPlayData(Context c) {

    if (emptyRetries < 4) {
      final HomeEntry cl = ((MainActivity) c).getContainer()
          .getTubeListParameter();

      // The base parameters are copied into a new HashMap, so the three puts below do not change
      // the map ApiClient returned.
      Map<String, String> param = new HashMap<>(ApiClient.buildParams(false, c));

      // tube-list param-1
      param.put("id", cl.getCategory().getWebId());

      // tube-list param-2
      param.put("convey", ((MainActivity) c).findValueByKey(cl.getTitle()));

      // tube-list param-3
      param.put("pwebid", cl.getSubtitle());
      // Logs the full parameter map at error level on every request.
      Log.e("playMap", param.toString());
      // The reply is not handled here. This method returns right after starting the load.
      loader.loadTubeList(c, param);

    } else {
      // Nothing resets emptyRetries on this path, so later calls keep showing the dialog until the
      // counter is cleared by a reply that has channels.
      view.showConfirmDialog();

    }

  }

  /**
   * Parses a tube-list reply section by section and then hands the chosen sort, type and key to
   * applyTubeSelection. A reply without "Data" is ignored, and no playback starts.
   */
  @Override
  public void onTubeListLoaded(String json, Context c) {

    try {
      JSONObject obj = new JSONObject(json);

      // Every later section, including "SmartData", is read only inside this branch.
      if (obj.has("Data")) {
        AppDatabase db = AppDatabase.getInstance(c);
        // The tube table is cleared before the emptiness check. An empty reply, or one that fails
        // to parse further down, therefore leaves the table empty.
        db.tubeDao().deleteAll();

        String s = obj.getString("Data");
        JSONArray jData = new JSONArray(s);
        List<ChannelEntity> channelList = new ArrayList<>();

        String appLanguage = ((MainActivity) c).getLanguage();
        String zhLanguage = ((MainActivity) c).getCountry();

        int dataLen = jData.length();

        // An empty list counts as a failed attempt. The request is sent again at once, and the
        // rest of the reply is skipped.
        if (dataLen == 0) {

          emptyRetries++;
          loadPlayData(c);
          return;
        } else {

          emptyRetries = 0;
        }

        // The first channel's webid replaces the subtitle, so the next loadPlayData sends it as
        // "pwebid".
        String keyword = jData.getJSONObject(0).getString("webid");
        ((MainActivity) c).getContainer().getTubeListParameter()
            .setSubtitle(keyword);

        // Every field is read with getString, so a channel missing any key throws JSONException.
        // The catch below then skips saving the channels and starting playback.
        for (int i = 0; i < dataLen; i++) {
          String sClid = jData.getJSONObject(i).getString("clid");
          String sIsDel = jData.getJSONObject(i).getString("is_del");
          String sWeb = jData.getJSONObject(i).getString("webid");
          String sStid = jData.getJSONObject(i).getString("stid");
          String sName = jData.getJSONObject(i).getString("name");
          String sXx = jData.getJSONObject(i).getString("xx");
          String sYy = jData.getJSONObject(i).getString("yy");
          String sDate = jData.getJSONObject(i).getString("atdate");
          String sLength = jData.getJSONObject(i).getString("lengths");
          String sView = jData.getJSONObject(i).getString("view");
          String sUtvid = jData.getJSONObject(i).getString("utvid");
          String sUtvstatus = jData.getJSONObject(i).getString("utvstatus");
          String sUtvamount = jData.getJSONObject(i).getString("utvamount");
          String sSec = jData.getJSONObject(i).getString("sec");
          String sAg = jData.getJSONObject(i).getString("ag");

          channelList.add(new ChannelEntity(sClid, sIsDel, sWeb, sStid, sName,
              sXx, sYy, sDate, sLength, sView, sUtvid, sUtvstatus, sUtvamount,
              sSec, sAg));
        }
        // saveChannels receives the whole list in one call after the loop, not one channel at a
        // time.
        loader.saveChannels(c, channelList);
        // Only the first "WData" entry is used. It becomes the selected menu that
        // updateCardAssignment and updateMenuState compare against.
        if (obj.has("WData")) {
          s = obj.getString("WData");
          jData = new JSONArray(s);
          if (jData.length() > 0) {
            String webid = jData.getJSONObject(0).getString("webid");
            String wtitle = jData.getJSONObject(0).getString("wtitle");
            String wtitle_tw = jData.getJSONObject(0).getString("wtitle_tw");
            String wtitle_ch = jData.getJSONObject(0).getString("wtitle_ch");
            String wtitle_jp = jData.getJSONObject(0).getString("wtitle_jp");
            String path_img = jData.getJSONObject(0).getString("path_img");
            String love = jData.getJSONObject(0).getString("love");
            String count = jData.getJSONObject(0).getString("count");
            String renew = jData.getJSONObject(0).getString("renew");
            CardInfo ci = new CardInfo(webid, wtitle, wtitle_tw, wtitle_ch,
                wtitle_jp, path_img, love, count, renew);

            ((MainActivity) c).getPlayerService().setSelectedMenu(ci);

            // Same language and country rules as pickLocalizedTitle, except that an empty title is
            // shown as is, not replaced by a space.
            switch (appLanguage) {
            case "zh":
              switch (zhLanguage) {
              case "TW":
                view.setTitle(jData.getJSONObject(0)
                    .getString("wtitle_tw"));
                break;

              case "CN":
                view.setTitle(jData.getJSONObject(0)
                    .getString("wtitle_ch"));
                break;

              default:
                view.setTitle(jData.getJSONObject(0).getString(
                    "wtitle"));
                break;
              }
              break;

            case "ja":
            case "jp":
              view.setTitle(jData.getJSONObject(0).getString("wtitle_jp"));
              break;

            default:
              view.setTitle(jData.getJSONObject(0).getString("wtitle"));
              break;
            }

          }

          // For menu "X_XF_1", the category title wins over the "WData" title. This check runs
          // only when "WData" is present.
          if (((MainActivity) c).getContainer().getTubeListParameter().getTitle()
              .equals("X_XF_1")) {
            view.setTitle(((MainActivity) c).getContainer()
                .getTubeListParameter().getCategory().getTitle());
          }
        }
        // UTDate
        if (obj.has("UTDate")) {
          // Each "UTDate" entry becomes one MusicPlayer. The service's track list is replaced only
          // when the key exists.
          s = obj.getString("UTDate");
          jData = new JSONArray(s);
          int len = jData.length();
          ArrayList<MusicPlayer> myMusicList = new ArrayList<>();
          for (int i = 0; i < len; i++) {
            String utid = jData.getJSONObject(i).getString("utid");
            String webid = jData.getJSONObject(i).getString("webid");
            String utamount = jData.getJSONObject(i).getString("utamount");
            String utstatus = jData.getJSONObject(i).getString("utstatus");
            myMusicList
                .add(new MusicPlayer(utid, webid, utamount, utstatus));
          }
          ((MainActivity) c).getPlayerService().setTrackList(myMusicList);
        }

        // Beat
        if (obj.has("BeatData")) {
          // Each entry keeps the name and URL fields for all four languages, and the list goes to
          // the service unfiltered.
          s = obj.getString("BeatData");
          jData = new JSONArray(s);

          int len = jData.length();
          ArrayList<BeatEntry> beatList = new ArrayList<>();
          for (int i = 0; i < len; i++) {
            String asname = jData.getJSONObject(i).getString("asname");
            String asname_tw = jData.getJSONObject(i).getString("asname_tw");
            String asname_ch = jData.getJSONObject(i).getString("asname_ch");
            String asname_jp = jData.getJSONObject(i).getString("asname_jp");
            String asurl = jData.getJSONObject(i).getString("asurl");
            String asurl_tw = jData.getJSONObject(i).getString("asurl_tw");
            String asurl_ch = jData.getJSONObject(i).getString("asurl_ch");
            String asurl_jp = jData.getJSONObject(i).getString("asurl_jp");
            beatList.add(new BeatEntry(asname, asname_tw, asname_ch, asname_jp,
                asurl, asurl_tw, asurl_ch, asurl_jp));
          }
          ((MainActivity) c).getPlayerService().setItemList(beatList);
        }

        // Push
        if (obj.has("PushData")) {
          // These cards are built like the "WData" card but become the service's menu list, not
          // the selected menu.
          s = obj.getString("PushData");
          jData = new JSONArray(s);

          ArrayList<CardInfo> menuList = new ArrayList<>();
          int lenLength = jData.length();
          for (int i = 0; i < lenLength; i++) {
            String sWebid = jData.getJSONObject(i).getString("webid");
            String sWtitle = jData.getJSONObject(i).getString("wtitle");
            String sWtitle_tw = jData.getJSONObject(i).getString("wtitle_tw");
            String sWtitle_ch = jData.getJSONObject(i).getString("wtitle_ch");
            String sWtitle_jp = jData.getJSONObject(i).getString("wtitle_jp");
            String sTitle_img = jData.getJSONObject(i).getString("path_img");
            String sLove = jData.getJSONObject(i).getString("love");
            String sCount = jData.getJSONObject(i).getString("count");
            String sRenew = jData.getJSONObject(i).getString("renew");

            menuList.add(new CardInfo(sWebid, sWtitle, sWtitle_tw, sWtitle_ch,
                sWtitle_jp, sTitle_img, sLove, sCount, sRenew));

          }
          ((MainActivity) c).getPlayerService().setMenuList(menuList);
        }

        // Defaults used when there is no "SmartData": si "0" leads to a local sort with "0", and
        // type "-1" leaves map mode enabled.
        String si = "0";
        String type = "-1";
        String wordKey = "0";

        // Only the first "SmartData" entry is read. The map built from it replaces the service's
        // extra params, the same map that applyTapPosition later writes "smart" into.
        if (obj.has("SmartData")) {

          Map<String, String> map1 = new HashMap<>();

          s = obj.getString("SmartData");
          jData = new JSONArray(s);
          // "wsort", "wtype" and "wsmart" are stored in the map and also kept in locals for the
          // call below.
          map1.put("sort", jData.getJSONObject(0).getString("wsort"));

          si = jData.getJSONObject(0).getString("wsort");
          map1.put("type", jData.getJSONObject(0).getString("wtype"));

          type = jData.getJSONObject(0).getString("wtype");
          map1.put("smart", jData.getJSONObject(0).getString("wsmart"));

          wordKey = jData.getJSONObject(0).getString("wsmart");

          // words
          map1.put("upEN", jData.getJSONObject(0).getString("u_en"));
          map1.put("upTW", jData.getJSONObject(0).getString("u_tw"));
          map1.put("upCN", jData.getJSONObject(0).getString("u_ch"));
          map1.put("upJP", jData.getJSONObject(0).getString("u_jp"));
          map1.put("downEN", jData.getJSONObject(0).getString("d_en"));
          map1.put("downTW", jData.getJSONObject(0).getString("d_tw"));
          map1.put("downCN", jData.getJSONObject(0).getString("d_ch"));
          map1.put("downJP", jData.getJSONObject(0).getString("d_jp"));
          map1.put("leftEN", jData.getJSONObject(0).getString("l_en"));
          map1.put("leftTW", jData.getJSONObject(0).getString("l_tw"));
          map1.put("leftCN", jData.getJSONObject(0).getString("l_ch"));
          map1.put("leftJP", jData.getJSONObject(0).getString("l_jp"));
          map1.put("rightEN", jData.getJSONObject(0).getString("r_en"));
          map1.put("rightTW", jData.getJSONObject(0).getString("r_tw"));
          map1.put("rightCN", jData.getJSONObject(0).getString("r_ch"));
          map1.put("rightJP", jData.getJSONObject(0).getString("r_jp"));

          ((MainActivity) c).getPlayerService().setExtraParams(map1);
        }

        // This is reached only when "Data" held at least one channel and every section above
        // parsed.
        applyTubeSelection(c, si, type, wordKey);
        return;
      }
    } catch (JSONException e) {

      // A parse failure is only printed, and the view gets no signal.
      e.printStackTrace();
    }

  }

  /**
   * Rebuilds the container's favorite-card list from the "cdata" array and then runs the
   * assign-or-release step again.
   */
  @Override
  public void onWebidListLoaded(String json, Context c) {
    ArrayList<FavoriteCard> FavoriteCards = new ArrayList<>();
    try {
      JSONObject jsonObject = new JSONObject(json);
      // "cdata" must exist, or the JSONException skips both the list update and
      // updateCardAssignment.
      JSONArray jsonArray = new JSONArray(jsonObject.getString("cdata"));
      int jsonArrayLen = jsonArray.length();
      for (int i = 0; i < jsonArrayLen; i++) {
        ArrayList<WebItem> icons = new ArrayList<>();
        // A card without "data", or with an empty "data" array, uses the constructor without web
        // items below.
        if (jsonArray.getJSONObject(i).has("data")) {
          JSONArray dArray = new JSONArray(jsonArray.getJSONObject(i).getString(
              "data"));
          int dArrayLen = dArray.length();

          for (int j = 0; j < dArrayLen; j++) {
            icons.add(new WebItem(
                dArray.getJSONObject(j).getString("webid"),
                dArray.getJSONObject(j).getString("wtitle"),
                dArray.getJSONObject(j).getString("wtitle_tw"),
                dArray.getJSONObject(j).getString("wtitle_ch"),
                dArray.getJSONObject(j).getString("wtitle_jp"),
                dArray.getJSONObject(j).getString("path_img"),
                dArray.getJSONObject(j).getString("total")));

          }
        }

        // The same nine fields are read in both branches. Only the web-item list differs.
        if (icons.size() == 0) {
          FavoriteCards.add(new FavoriteCard(jsonArray.getJSONObject(i)
              .getString("cid"), jsonArray.getJSONObject(i).getString("cname"),
              jsonArray.getJSONObject(i).getString("cgrid"), jsonArray
                  .getJSONObject(i).getString("oid"),
              jsonArray.getJSONObject(i).getString("ctype"), jsonArray
                  .getJSONObject(i).getString("edate"),
              jsonArray.getJSONObject(i).getString("total"), jsonArray
                  .getJSONObject(i).getString("is_use"),
              jsonArray.getJSONObject(i).getString("renew")));
        } else {
          FavoriteCards.add(new FavoriteCard(jsonArray.getJSONObject(i)
              .getString("cid"), jsonArray.getJSONObject(i).getString("cname"),
              jsonArray.getJSONObject(i).getString("cgrid"), jsonArray
                  .getJSONObject(i).getString("oid"),
              jsonArray.getJSONObject(i).getString("ctype"), jsonArray
                  .getJSONObject(i).getString("edate"),
              jsonArray.getJSONObject(i).getString("total"), jsonArray
                  .getJSONObject(i).getString("is_use"),
              jsonArray.getJSONObject(i).getString("renew"), icons));
        }
      }

      // update global
      ((MainActivity) c).getContainer().getTubeListParameter().getItems()
          .clear();
      ((MainActivity) c).getContainer().getTubeListParameter().getItems()
          .addAll(FavoriteCards);
    } catch (JSONException e) {
      e.printStackTrace();
      return;
    }

    // If the server sent no cards, updateCardAssignment finds the list empty and sends the request
    // again.
    updateCardAssignment(c);
  }

  /**
   * Toggles whether the selected menu is pinned to a favorite card. With no cards loaded, it
   * fetches them first. If a card in use already holds this menu, it releases that card. Otherwise
   * it fills the first unused, unexpired card whose capacity is at least the menu's count. Each
   * path that reaches the server re-enables tapping when the call finishes.
   */
  public void updateCardAssignment(final Context context) {
    {
      final HomeEntry cl = ((MainActivity) context).getContainer()
          .getTubeListParameter();
      final CardInfo ci = ((MainActivity) context).getPlayerService()
          .getSelectedMenu();

      try {
        JSONArray array = new JSONArray();
        // The list request goes to onWebidListLoaded, which refills the list and calls this method
        // again.
        if (cl.getItems().size() == 0) {
          Map<String, String> param = new HashMap<>(ApiClient.buildParams(false,
              context));

          param.put("menuid", "X_XF_1");
          loader.loadWebidList(context, param);
        } else {
          // The search stops at the first match or at the end of the list, so m is the matched
          // index or the list size.
          boolean notFound = true;
          int m = 0;

          boolean found = false;
          do {

            // A card in use must hold at least one web item. Otherwise get(0) throws
            // IndexOutOfBoundsException, which the JSONException handler does not catch.
            if (((FavoriteCard) cl.getItems().get(m)).getIsUse().equals("1")) {

              if (((WebItem) ((FavoriteCard) cl.getItems().get(m)).getWebItems()
                  .get(0)).getWebId().equals(ci.getWebId())) {

                found = true;
              }
            }

            if (!found) {

              m++;
            } else {

              notFound = false;
            }
          } while (notFound && m < cl.getItems().size());

          if (notFound) {

            // ci.getCount() must be numeric. A NumberFormatException is not caught by the
            // JSONException handler.
            int fc = (int) Integer.parseInt(ci.getCount());
            int n = cl.getItems().size();

            // The current time comes from MainActivity's stored login value. Each card's end date
            // below goes through the same getDate call, so the two can be compared.
            String rawServerTime = ((MainActivity) context).getLoginValue(true);
            Date currentDate = ((MainActivity) context).getDate(true,
                rawServerTime);

            // look for an unused, unexpired card with enough room
            m = 0;
            notFound = true;
            boolean canCaptured = false;
            // Unlike the first search, this one starts at m = 0 and needs no match, only a card
            // that has room.
            do {

              if (((FavoriteCard) cl.getItems().get(m)).getIsUse().equals("0")) {

                Date dc = ((MainActivity) context).getDate(true,
                    ((FavoriteCard) cl.getItems().get(m)).getEndDate());

                // A card whose end date equals the current time still counts as unexpired.
                if (currentDate.compareTo(dc) <= 0) {

                  // For example, with fc = 3, a card of capacity "5" is taken. A card of capacity
                  // "2" is skipped and sets canCaptured.
                  if (Integer.parseInt(((FavoriteCard) cl.getItems().get(m))
                      .getCapacity()) >= fc) {

                    notFound = false;
                  } else {

                    m++;
                    canCaptured = true;
                  }
                } else {

                  m++;
                }
              } else {

                m++;
              }
            } while (notFound && m < n);

            if (notFound) {

              // canCaptured means at least one unused, unexpired card was too small. Otherwise no
              // unused, unexpired card was found at all.
              if (canCaptured) {

                DialogHelper.showTextMessage(context,
                    ((MainActivity) context).getText("D3_a"),
                    ((MainActivity) context).getText("D3_b"),
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialogInterface, int i) {

                        view.enableTap();
                      }
                    });

              } else {

                // The first button opens the menu page at the purchase page index. Only the second
                // button re-enables tapping.
                DialogHelper.showTextMessageWithTwoButtons(context,
                    ((MainActivity) context).getText("D4_a"),

                    ((MainActivity) context).getText("D4_b1"),

                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialogInterface, int i) {

                        ((MainActivity) context)
                            .getContainer()
                            .setMenuDefaultPage(
                                new MenuPage(((MainActivity) context)
                                    .getContainer().findPurchasePageIndex(context), 0));
                        ((MainActivity) context).getContainer()
                            .showPage("menu");
                      }
                    },

                    ((MainActivity) context).getText("D4_b2"),

                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialogInterface, int i) {

                        view.enableTap();
                      }
                    });
              }
              // show is called once after either dialog is built, so it displays whichever one was
              // set up last.
              DialogHelper.show();

            } else {

              // At this point m is the free card that was found. The local card and the menu are
              // updated before the request is sent.
              ci.setLove("1");
              ArrayList<WebItem> icons = new ArrayList<>();

              // The card gets a new one-item list for this menu, in place of any items it had
              // before.
              icons.add(new WebItem(ci.getWebId(), ci.getTitle(), ci.getTitleTw(),
                  ci.getTitleCn(), ci.getTitleJp(), ci.getImagePath(), ci.getCount()));
              ((FavoriteCard) cl.getItems().get(m)).setWebItems(icons);
              ((FavoriteCard) cl.getItems().get(m)).setIsUse("1");

              view.setFavorite(true);
              Toast.makeText(context, ((MainActivity) context).getText("D5_c1"),
                  Toast.LENGTH_SHORT).show();
              JSONObject obj = new JSONObject();
              obj.put("cardname", ((FavoriteCard) cl.getItems().get(m)).getName());
              obj.put("cid", ((FavoriteCard) cl.getItems().get(m)).getCid());
              obj.put("webid", ci.getWebId());
              array.put(obj);

              Map<String, String> param = new HashMap<>(ApiClient.buildParams(
                  false, context));
              param.put("cjson", array.toString());

              // Sends a one-element array naming the card and the menu's webid.
              Call<String> clickCard3 = ApiClient.getInstance()
                  .getService().request("SendChannelToCard_v2.php", param);
              // The response and the failure both only re-enable tapping, so the local change
              // stays either way.
              clickCard3.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                  view.enableTap();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                  view.enableTap();
                }
              });
            }
          } else {
            // Here m is the card that already holds this menu. Releasing it clears its items and
            // marks it unused.
            ci.setLove("0");
            ((FavoriteCard) cl.getItems().get(m)).setIsUse("0");
            ((FavoriteCard) cl.getItems().get(m)).setWebItems(new ArrayList<WebItem>());

            view.setFavorite(false);
            Toast.makeText(context, ((MainActivity) context).getText("D5_c2"),
                Toast.LENGTH_SHORT).show();
            JSONObject obj = new JSONObject();
            obj.put("cardname", ((FavoriteCard) cl.getItems().get(m)).getName());
            obj.put("cid", ((FavoriteCard) cl.getItems().get(m)).getCid());
            // An empty webid in the request tells the server the card no longer holds a menu.
            obj.put("webid", "");
            array.put(obj);

            Map<String, String> param = new HashMap<>(ApiClient.buildParams(
                false, context));
            param.put("cjson", array.toString());
            Call<String> clickCard3 = ApiClient.getInstance()
                .getService().request("SendChannelToCard_v2.php", param);
            clickCard3.enqueue(new Callback<String>() {
              @Override
              public void onResponse(Call<String> call, Response<String> response) {

                view.enableTap();
              }

              @Override
              public void onFailure(Call<String> call, Throwable t) {
                view.enableTap();
              }
            });
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

    }

  }

  /**
   * Runs the same in-use card search as updateCardAssignment, but only to set the favorite icon.
   * It makes no requests and changes no cards.
   */
  public void updateMenuState(Context context) {
    {
      final HomeEntry cl = ((MainActivity) context).getContainer()
          .getTubeListParameter();
      final CardInfo ci = ((MainActivity) context).getPlayerService()
          .getSelectedMenu();
      boolean notFound = true;
      // With no cards loaded, notFound stays true and the icon shows as not favorite.
      if (cl.getItems().size() != 0) {

        int m = 0;

        boolean found = false;
        do {

          // As in updateCardAssignment, a card in use with no web items makes get(0) throw
          // IndexOutOfBoundsException.
          if (((FavoriteCard) cl.getItems().get(m)).getIsUse().equals("1")) {

            if (((WebItem) ((FavoriteCard) cl.getItems().get(m)).getWebItems()
                .get(0)).getWebId().equals(ci.getWebId())) {

              found = true;
            }
          }
          if (!found) {

            m++;
          } else {

            notFound = false;
          }
        } while (notFound && m < cl.getItems().size());
      }
      if (notFound) {

        view.setFavorite(false);
      } else {

        view.setFavorite(true);
      }

    }
  }

}
