/*
 * Hosts a PlayerEvents player with a YouTubePlayerOverlay on top, and drives playback through the
 * queue held by FloatPlayerController. loadVideo registers the player listener. Its callbacks
 * update each queue item's study count and searched mark, post usage reports to the API, and move
 * through the queue with playNext or playPrevious. playVideo loads the current queue item and arms
 * a delayed check that retries, skips or pauses while the player keeps reporting state 3. The
 * queue, current index, track list and failure marks all live in the controller and are read and
 * changed here, and every page and dialog call casts the context to MainActivity.
 */
package com.milatra.www.animemusic.player;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.database.entity.ChannelEntity;
import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.helper.DialogHelper;
import com.milatra.www.animemusic.helper.PrefsHelper;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.service.FloatPlayerController;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerView2 extends RelativeLayout {
    /**
     * Request body for reportUsage; the one map is cleared and refilled on every call rather than
     * built anew.
     */
    private Map<String, String> postParams = new HashMap<>();
    /**
     * duration holds the length last reported through onDurationChanged.
     * currentTime holds the latest progress in seconds.
     */
    private float currentTime=0.0f,duration=0.0f;
    /**
     * True from each playVideo until progress first reaches 60 s, so the 60-second record in
     * onProgressUpdated fires at most once per load.
     */
    private boolean pendingRecord = true;
    /**
     * The last id and start passed to playVideo; stateChecker replays them on each retry.
     */
    private String videoId;
    private float startTime;
    /**
     * Only states 1 and 3 are stored here, so any other reported state leaves the previous value
     * for stateChecker to see.
     */
    private int playerState;
    private int retryCount=0;
    private int reloadCount=0;
    /**
     * Set by playNext when no failure mark is "0" and cleared when one is; while set, playVideo
     * arms no state check.
     */
    private boolean skipAutoAdvance=false;
    /**
     * Removing a pending check first keeps at most one queued, and each call restarts the 4 s
     * wait. For example, two loads 1 s apart give a single check 4 s after the second.
     */
    private void postStateCheck(){
        checkerHandler.removeCallbacks(stateChecker);
        checkerHandler.postDelayed(stateChecker, 4000);
    }

    // While the player stays in state 3: retry the video, then skip ahead, finally pause
    private Runnable stateChecker = new Runnable() {
        // Runs on the main looper, as it calls the player and dialogs, 4 s after postStateCheck.
        // Each of the three retries calls playVideo, which rearms the check. After that,
        // retryCount restarts at 0 and the queue advances, up to four times, before playback
        // pauses. Both counters go back to 0 only when state 1 is reported.
        @Override
        public void run() {
            if(playerState == 3){
                if(retryCount < 3){
                    retryCount += 1;
                    playVideo(videoId, startTime, false);
                }else{
                    retryCount = 0;
                    if(reloadCount < 4){
                        reloadCount += 1;
                        playNext();
                    }else{
                        pause();
                    }
                }
            }
        }
    };
    /**
     * False when the service is missing, when there is no active network, or when that network is
     * not available. playNext, playPrevious and resume do nothing in that case.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null
                && connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable();
    }
    private Handler checkerHandler;

    /**
     * Plays only with a network and arms no state check, unlike playVideo.
     */
    public void resume(){
        if(isNetworkAvailable()){
            youTubeView.play();
            playbackService.setPlayingNow(true);
        }
    }
    private final PlayerEvents youTubeView;
    private final YouTubePlayerOverlay controls;
    private FloatPlayerController playbackService;
    /**
     * The context must be a MainActivity, since playNext, playPrevious, moveSlideToCurrentTube and
     * the state-3 callback cast it to one.
     */
    public PlayerView2(Context context,FloatPlayerController playbackService) {
        super(context);
        // The checks run on the main looper, as they call the player and dialogs.
        checkerHandler = new Handler(Looper.getMainLooper());

        this.playbackService = playbackService;
        //Create youTubeView
        youTubeView = new PlayerEvents(getContext());
        // The player is added first so the overlay inflated next sits above it in drawing order.
        addView(youTubeView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Inflating with this view as root attaches the layout to it and returns the root, so
        // playerOverlay is this PlayerView2 itself.
        View playerOverlay = inflate(getContext(), R.layout.layout_youtube_player_view, this);
        controls = new YouTubePlayerOverlay(getContext(), this, playerOverlay,playbackService);
        youTubeView.attachOverlay(controls);
    }
    public void loadVideo(String videoId, float startTime) {
        // Inside the listener, videoId and startTime name this method's parameters, not the
        // fields, so onPlaybackPrepared plays what was passed here.
        youTubeView.initialize(new PlayerEvents.Listener() {

            @Override
            public void setTitle(String title) {
            }

            @Override
            public void onDurationChanged(float durationSeconds) {
                // State 0 compares against this value, which stays 0 until the first report.
                duration = durationSeconds;
            }

            @Override
            public void onVideoLoaded() {
            }

            @Override
            public void onPositionChangedPrecise(double positionSecondsPrecise) {

            }

            @Override
            public void onProgressUpdated(float progress) {
                currentTime = progress;
                // Example: progress 59.8 does nothing; progress 60.2 with pendingRecord true
                // records once, and later updates skip until the next playVideo.
                if(progress >= 60 && pendingRecord){
                    pendingRecord = false;
                    // With the track's study flag "1", the queue item's study count becomes "1".
                    // Otherwise the count is copied from the track's amount when the two differ.
                    // The track is found by the current item's web id.
                    if(playbackService.getTrackList().get(findVideoIndex(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getWebId())).getStudyFlag().equals("1")){
                        playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).setStudyCount("1");
                    }else if(!playbackService.getTrackList().get(findVideoIndex(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getWebId())).getAmount().equals(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getStudyCount())){
                        playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).setStudyCount(playbackService.getTrackList().get(findVideoIndex(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getWebId())).getAmount());
                    }
                    // Marks the current item as searched, which the G1 mode in playNext and
                    // playPrevious uses to skip it.
                    if(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getSearched().equals("0")){
                        playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).setSearched("1");
                    }
                    // The report is sent only when a non-empty userMaid is stored. It passes
                    // playNextAfter false, so playback continues on the same item.
                    if(!PrefsHelper.getString2(getContext().getApplicationContext(),"userMaid").isEmpty()){
                        reportUsage(false,false,false);
                    }
                }
            }

            @Override
            public void onBufferingUpdate(int percent) {
            }

            @Override
            public void onPlaybackPrepared() {
                playVideo(videoId, startTime, false);
            }

            @Override
            public void onStatusMessage(String state) {
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onErrorCode(int code) {
                // Only codes 2 and 3 are handled. The first error at a queue position marks its
                // failure mark "1" and reports a failure, which advances once the response arrives.
                // Later errors at that position advance at once without reporting.
                if(code == 2 || code == 3){
                    // Same study-count update as at the 60-second mark, done here because a
                    // failing item never reaches it.
                    if(playbackService.getTrackList().get(findVideoIndex(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getWebId())).getStudyFlag().equals("1")){
                        playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).setStudyCount("1");
                    }else if(!playbackService.getTrackList().get(findVideoIndex(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getWebId())).getAmount().equals(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getStudyCount())){
                        playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).setStudyCount(playbackService.getTrackList().get(findVideoIndex(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getWebId())).getAmount());
                    }
                    // Failure marks are indexed by queue position, like the play queue itself.
                    if(playbackService.getFailureMarks().get(playbackService.getCurrentIndex()).equals("0")){
                        playbackService.getFailureMarks().set(playbackService.getCurrentIndex(),"1");
                        reportUsage(true,false,true);
                    }else{
                        playNext();
                    }
                }
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                // Under 60 s, progress can never reach the 60-second record, so the study and
                // searched updates are made here. The report then advances the queue when it
                // returns, whether or not userMaid is stored. At 60 s or more, playNext runs
                // directly.
                if (state == 0) {
                    if(duration < 60){
                        if(playbackService.getTrackList().get(findVideoIndex(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getWebId())).getStudyFlag().equals("1")){
                            playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).setStudyCount("1");
                        }else if(!playbackService.getTrackList().get(findVideoIndex(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getWebId())).getAmount().equals(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getStudyCount())){
                            playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).setStudyCount(playbackService.getTrackList().get(findVideoIndex(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getWebId())).getAmount());
                        }
                        if(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getSearched().equals("0")){
                            playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).setSearched("1");
                        }
                        reportUsage(false,false,true);
                    }else{
                        playNext();
                    }

                }
                if(state == 3) {
                    playerState = state;
                    // Which screen is refreshed depends on the container's page name. "player"
                    // refreshes the list, and "playlist" refreshes the playlist only while
                    // getCheckSearched is false.
                    if(((MainActivity)getContext()).getContainer().getPageName().equals("player")){
                        ((MainActivity)getContext()).getContainer().refreshList();
                    }else if(((MainActivity)getContext()).getContainer().getPageName().equals("playlist") && !((MainActivity)getContext()).getContainer().getCheckSearched()){
                        ((MainActivity)getContext()).getContainer().refreshPlaylist();
                    }
                }
                // Reaching state 1 ends a failure run, so the next stall gets three fresh retries
                // and four fresh skips.
                if(state == 1) {
                    retryCount = 0;
                    reloadCount = 0;
                    playerState = state;
                    // Playback is not left running while the controller reports its view as
                    // hidden.
                    if(!playbackService.isViewVisible()){
                        pause();
                    }
                }
            }
        });
    }

    public void pause() {
        // Also clears the controller's playing flag, which resume and playVideo set back to true.
        youTubeView.pause();
        playbackService.setPlayingNow(false);
    }

    public void seekTo(int value) {
        youTubeView.seekTo(value);
    }

    public void playVideo(String videoId, float startTime,boolean replay) {
        // The watched check reads the item at the current queue index, not videoId. A watched item
        // is skipped through playNext unless replay is true.
        if(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getWatched().equals("0") || replay){
            pendingRecord = true;
            this.videoId = videoId;
            this.startTime = startTime;
            // The id and start are stored before loading so that a retry from stateChecker reloads
            // the same item at the same offset.
            youTubeView.loadVideo(videoId, startTime);
            playbackService.setPlayingNow(true);
            controls.resetTimes();
            // With no network, no check is armed, so a stall without a connection triggers no
            // retry or skip.
            if(!skipAutoAdvance && isNetworkAvailable()){
                postStateCheck();
            }
        }else{
            playNext();
        }
    }

    public void reportUsage(boolean failure,boolean usableTime,boolean playNextAfter){
        // With a null or empty queue nothing is sent, and playNextAfter then has no effect, since
        // neither callback runs.
        if(playbackService.getPlayQueue() != null && playbackService.getPlayQueue().size() != 0){
            int currentIndex = playbackService.getCurrentIndex();
            // The web id is captured when the request is built, so the response updates the track
            // it was sent for even if the current index has moved by then.
            final String webid = playbackService.getPlayQueue().get(currentIndex).getWebId();
            postParams.clear();
            postParams.putAll(ApiClient.buildParams(false,getContext()));
            postParams.put("webid",webid);
            postParams.put("stid",playbackService.getPlayQueue().get(currentIndex).getStId());
            postParams.put("utid", playbackService.getTrackList().get(findVideoIndex(webid)).getUtid());
            postParams.put("utvid",playbackService.getPlayQueue().get(currentIndex).getUTVId());
            postParams.put("utamount",playbackService.getTrackList().get(findVideoIndex(webid)).getAmount());
            // Example: usableTime true with currentTime 0 sends "1", and with 75.5 it sends
            // "75.5". Every call in this class passes false, so "sec" is empty.
            postParams.put("sec",usableTime?(currentTime == 0 ?"1":String.valueOf(currentTime)):"");
            postParams.put("failure",(failure?"YES":"NO"));
            // Retrofit runs the request in the background. The advance requested by playNextAfter
            // happens in either callback, so it waits for the response or the failure.
            ApiClient.getInstance().getService().request("PostLargeAppChannelToMission_v1.php",postParams).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        JSONObject jsObj = new JSONObject(response.body());
                        if(findVideoIndex(webid) != -1){
                            // The new amount returned by the server replaces the track's amount,
                            // which the T1 and T2 skipping rules compare against.
                            playbackService.getTrackList().get(findVideoIndex(webid)).setAmount(jsObj.getString("utamount"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This still runs after a JSON error.
                    if(playNextAfter){
                        playNext();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if(playNextAfter){
                        playNext();
                    }
                }
            });
        }
    }

    /**
     * Advances the current index with wraparound (size 5, index 4 goes to 0), then skips items
     * according to the watched marks, the failure marks and the container's study mode. Each skip
     * recurses one step further. Without a network, the index is left unchanged.
     */
    public void playNext(){
        if(isNetworkAvailable()){
            playbackService.setCurrentIndex(((playbackService.getCurrentIndex() + 1 < playbackService.getPlayQueue().size()) ? (playbackService.getCurrentIndex() + 1) : 0));
            if(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getWatched().equals("1")){
                /*視聴済み*/
                int pSize = playbackService.getPlayQueue().size();
                boolean done = true;
                for(int i = 0; done && (i < pSize) ;i++){
                    if(playbackService.getPlayQueue().get(i).getWatched().equals("0")){
                        done = false;
                    }
                }
                if(!done){//再生できるものがあるケース
                    playNext();
                    return;
                }else{
                    playbackService.setLive(true);
                    // Moves back one with wraparound, restoring the index that was current before
                    // this call.
                    playbackService.setCurrentIndex((playbackService.getCurrentIndex() - 1 >= 0) ? (playbackService.getCurrentIndex() - 1) : (playbackService.getPlayQueue().size() - 1));
                    DialogHelper.showTextMessage(getContext(), ((MainActivity)getContext()).getText("Q8_a"), ((MainActivity)getContext()).getText("I1_b"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    DialogHelper.show();
                    return;
                }
            }else{
                // When every failure mark is non-"0", the index stays advanced, skipAutoAdvance
                // stops further state checks and a message is shown. Nothing is played.
                int pSize = playbackService.getFailureMarks().size();
                boolean done = true;
                for(int i = 0; done && (i < pSize) ;i++){
                    if(playbackService.getFailureMarks().get(i).equals("0")){
                        done = false;
                    }
                }
                if(done){
                    skipAutoAdvance = true;
                    DialogHelper.showTextMessage(getContext(), ((MainActivity)getContext()).getText("Q7_a"), ((MainActivity)getContext()).getText("I1_b"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    DialogHelper.show();
                    return;
                }else{//再生できるものがあるケース
                    skipAutoAdvance = false;
                    // Snapshots of every queue item's searched mark and study count, taken after
                    // the index has moved.
                    List<String> checkSearchList = new ArrayList<>();
                    List<String> checkStudyList = new ArrayList<>();
                    for (int cnt = 0; cnt < playbackService.getPlayQueue().size(); cnt++) {
                        checkSearchList.add(playbackService.getPlayQueue().get(cnt).getSearched());
                        checkStudyList.add(playbackService.getPlayQueue().get(cnt).getStudyCount());
                    }
                    String webId = playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getWebId();
                    if(((MainActivity)getContext()).getContainer().getStudyMode().equals("G1")){
                        // G1 skips already searched items while any queue item is still
                        // unsearched.
                        if(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getSearched().equals("1") && checkSearchList.contains("0")){
                            playNext();
                            return;
                        }else{
                            playVideo(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getStId(), 0, false);
                        }
                    }else if(((MainActivity)getContext()).getContainer().getStudyMode().equals("T1")||((MainActivity)getContext()).getContainer().getStudyMode().equals("T2")){
                        // With study flag "1", items whose study count is not "0" are skipped
                        // while any item still has "0". Otherwise, items whose study count already
                        // equals the track's amount are skipped while any item's count is below it.
                        if(playbackService.getTrackList().get(findVideoIndex(webId)).getStudyFlag().equals("1")){
                            if(checkStudyList.contains("0") && !playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getStudyCount().equals("0")){
                                playNext();
                                return;
                            }else{
                                moveSlideToCurrentTube();
                                playVideo(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getStId(), 0, false);
                            }
                        }else{
                            // Example: the current track's amount is "3" and the queue counts are
                            // ["3","1","3"]. The frequency is 2, which is below 3, so an item with
                            // count "3" is skipped. Counts are compared as strings, across all
                            // queue items, against the current track's amount.
                            if(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getStudyCount().equals(playbackService.getTrackList().get(findVideoIndex(webId)).getAmount())
                                    && Collections.frequency(checkStudyList, playbackService.getTrackList().get(findVideoIndex(webId)).getAmount()) < checkStudyList.size()){
                                playNext();
                                return;
                            }else{
                                moveSlideToCurrentTube();
                                playVideo(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getStId(), 0, false);
                            }
                        }
                    }else{
                        // Any other study mode plays the next item with no skipping and no slide
                        // move.
                        playVideo(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getStId(), 0, false);
                    }
                }
            }
        }
    }


    /**
     * Mirrors playNext in the backward direction, but without the failure-mark check, setLive or
     * any change to skipAutoAdvance.
     */
    public void playPrevious(){
        if(isNetworkAvailable()){
            // Steps back one with wraparound: index 0 in a queue of 5 goes to 4.
            playbackService.setCurrentIndex((playbackService.getCurrentIndex() - 1 >= 0) ? (playbackService.getCurrentIndex() - 1) : (playbackService.getPlayQueue().size() - 1));
            if(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getWatched().equals("1")){
                int pSize = playbackService.getPlayQueue().size();
                boolean done = true;
                for(int i = 0; done && (i < pSize) ;i++){
                    if(playbackService.getPlayQueue().get(i).getWatched().equals("0")){
                        done = false;
                    }
                }
                if(!done){//再生できるものがあるケース
                    playPrevious();
                    return;
                }else{
                    // When nothing is unwatched, this steps forward one to restore the starting
                    // index before showing the dialog.
                    playbackService.setCurrentIndex((playbackService.getCurrentIndex() + 1 < playbackService.getPlayQueue().size()) ? (playbackService.getCurrentIndex() + 1) : 0);
                    DialogHelper.showTextMessage(getContext(), ((MainActivity)getContext()).getText("Q8_a"), ((MainActivity)getContext()).getText("I1_b"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    DialogHelper.show();
                    return;
                }
            }

            List<String> checkSearchList = new ArrayList<>();
            List<String> checkStudyList = new ArrayList<>();
            for (int cnt = 0; cnt < playbackService.getPlayQueue().size(); cnt++) {
                checkSearchList.add(playbackService.getPlayQueue().get(cnt).getSearched());
                checkStudyList.add(playbackService.getPlayQueue().get(cnt).getStudyCount());
            }
            String webId = playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getWebId();
            if(((MainActivity)getContext()).getContainer().getStudyMode().equals("G1")){
                if(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getSearched().equals("1") && checkSearchList.contains("0")){
                    playPrevious();
                    return;
                }else{
                    playVideo(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getStId(), 0, false);
                }
            }else if(((MainActivity)getContext()).getContainer().getStudyMode().equals("T1")||((MainActivity)getContext()).getContainer().getStudyMode().equals("T2")){
                if(playbackService.getTrackList().get(findVideoIndex(webId)).getStudyFlag().equals("1")){
                    if(checkStudyList.contains("0")&& !playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getStudyCount().equals("0")){
                        playPrevious();
                        return;
                    }else{
                        moveSlideToCurrentTube();
                        playVideo(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getStId(), 0, false);
                    }
                }else{
                    if(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getStudyCount().equals(playbackService.getTrackList().get(findVideoIndex(webId)).getAmount())
                            && Collections.frequency(checkStudyList, playbackService.getTrackList().get(findVideoIndex(webId)).getAmount()) < checkStudyList.size()){
                        playPrevious();
                        return;
                    }else{
                        moveSlideToCurrentTube();
                        playVideo(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getStId(), 0, false);
                    }
                }
            }else{
                playVideo(playbackService.getPlayQueue().get(playbackService.getCurrentIndex()).getStId(), 0, false);
            }
        }
    }

    public void release() {
        // Only the player is destroyed; a check already posted by postStateCheck is removed only
        // by stopChecker.
        youTubeView.destroy();
    }

    public void fillParent() {
        // Needs layout params already set, as they are once the view has been added to a parent.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a WRAP_CONTENT height, the height is forced to 16:9 of the given width. For
        // example, width 1080 gives 1080*9/16 = 607 after integer division. Any other height spec
        // is passed through unchanged.
        heightMeasureSpec = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT
                ? MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(widthMeasureSpec) * 9) / 16, MeasureSpec.EXACTLY)
                : heightMeasureSpec;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // Index of the track with the given web id, or -1 if it is not in the track list
    private int findVideoIndex(String id) {
        // Linear scan from index 0 that stops at the first match, so with duplicate web ids the
        // first one wins. It reads index 0 before comparing against the size.
        int jCount = playbackService.getTrackList().size();
        int j = 0;
        boolean searching = true;
        while (searching) {
            if (playbackService.getTrackList().get(j).getWebId().equals(id)) {
                searching = false;
            } else {
                j++;
                if (j >= jCount) {
                    searching = false;
                    // With no match, j is pulled back to the last valid index, and the final
                    // comparison then yields -1.
                    j -= 1;
                }
            }
        }
        if(playbackService.getTrackList().get(j).getWebId().equals(id)){
            return j;
        }else{
            return -1;
        }
    }
    public void moveSlideToCurrentTube(){
        // The item's Xx and Yy strings are parsed with Integer.parseInt, so both must hold decimal
        // integers or a NumberFormatException is thrown.
        ArrayList<ChannelEntity> temp = playbackService.getPlayQueue();
        int pos = playbackService.getCurrentIndex();
        ((MainActivity)getContext()).getContainer().setOffset(Integer.parseInt(temp.get(pos).getXx()),Integer.parseInt(temp.get(pos).getYy()));
        // The offset is always set, but the slide is placed randomly only on the "player" page.
        if(((MainActivity)getContext()).getContainer().getPageName().equals("player"))((MainActivity)getContext()).getContainer().placeSlideRandomly();
    }
    public void hideControls(){
        controls.hideOverlay();
    }

    public void stopChecker(){
        // The null check covers a call made before the constructor assigns the handler.
        if(checkerHandler != null) checkerHandler.removeCallbacks(stateChecker);
        // A pending check is dropped; a later postStateCheck arms a new one.
    }
}
