/*
 * Plays videos inside this WebView by loading a fixed HTML page that drives the IFrame player,
 * with this object exposed to the page's script as Bridge. Commands such as play, pause, seekTo
 * and loadVideo go out as JavaScript through evaluateJavascript. Events come back through the
 * @JavascriptInterface methods, which WebView calls off the main thread, so each one posts its
 * fan-out to the main thread. initialize must come first because it resets listeners and loads the
 * page, and commands only act once onPlaybackPrepared has arrived.
 */
package com.milatra.www.animemusic.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

 /**
  * Hosts the YouTube IFrame player in a WebView. The page's script calls the bridge methods below,
  * which hand each event on, on the main thread, to the listener given to initialize and to the
  * overlay. States are the IFrame API's: -1 unstarted, 0 ended, 1 playing, 2 paused, 3 buffering,
  * 5 cued. Times are in seconds.
  */
 public class PlayerEvents extends WebView {
     /**
      * When the API script has loaded it calls onYouTubeIframeAPIReady, which builds the player;
      * onReady then polls getCurrentTime every 500 ms, so onProgress fires about twice a second.
      * Duration and title are read only when the state becomes 1, before that state itself is
      * reported.
      */
     private static final String PAGE = "<!DOCTYPE html><html><body style='margin:0;background:#000'>"
             + "<div id='player'></div><script src='https://www.youtube.com/iframe_api'></script><script>"
             + "var player;function onYouTubeIframeAPIReady(){player=new YT.Player('player',{width:'100%',height:'100%',"
             + "playerVars:{controls:0,playsinline:1,rel:0},events:{"
             + "onReady:function(){Bridge.onReady();setInterval(function(){if(player.getCurrentTime)Bridge.onProgress(player.getCurrentTime());},500);},"
             + "onStateChange:function(e){if(e.data==1){Bridge.onDuration(player.getDuration());"
             + "Bridge.onTitle(player.getVideoData().title);}Bridge.onStateChange(e.data);},"
             + "onError:function(e){Bridge.onError(e.data);}}});}"
             + "</script></body></html>";

     private final List<Listener> listeners = new ArrayList<>();
     private Listener overlay;

     @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
     public PlayerEvents(Context context) {
         super(context);
         // JavaScript and the Bridge object are both needed for the page to call back; the gesture
         // rule is lifted so the script can start playback without a tap.
         getSettings().setJavaScriptEnabled(true);
         getSettings().setMediaPlaybackRequiresUserGesture(false);
         addJavascriptInterface(this, "Bridge");
     }

     /**
      * Loads the player page. The listener, and the overlay, receive onPlaybackPrepared once the
      * player is ready.
      */
     public void initialize(Listener listener) {
         // Clearing drops listeners from an earlier initialize; the overlay, if attached, is then
         // re-added after the new listener.
         listeners.clear();
         listeners.add(listener);
         if (overlay != null) listeners.add(overlay);
         loadDataWithBaseURL("https://www.youtube.com", PAGE, "text/html", "utf-8", null);
     }

     public void attachOverlay(Listener overlay) {
         this.overlay = overlay;
         listeners.add(overlay);
     }

     public void loadVideo(String videoId, float startSeconds) {
         // startSeconds is written as Java prints a float, e.g. 12.5f gives
         // player.loadVideoById('id',12.5). Listeners hear onVideoLoaded at once, not when
         // playback starts.
         evaluateJavascript("player.loadVideoById('" + videoId + "'," + startSeconds + ")", null);
         for (Listener listener : listeners) listener.onVideoLoaded();
     }

     public void play() {
         evaluateJavascript("player.playVideo()", null);
     }

     public void pause() {
         evaluateJavascript("player.pauseVideo()", null);
     }

     public void seekTo(int seconds) {
         evaluateJavascript("player.seekTo(" + seconds + ",true)", null);
     }

     @Override
     public void destroy() {
         // Posted callbacks read listeners only when they run, so any still queued after destroy
         // find an empty list.
         listeners.clear();
         super.destroy();
     }

     @JavascriptInterface
     public void onReady() {
         post(() -> { for (Listener listener : listeners) listener.onPlaybackPrepared(); });
     }

     @JavascriptInterface
     public void onStateChange(int state) {
         post(() -> {
             for (Listener listener : listeners) {
                 listener.onPlaybackStateChanged(state);
                 listener.onStatusMessage(String.valueOf(state));
             }
         });
     }

     /**
      * Hands on the IFrame error as the listeners count it: 0 invalid parameter, 1 HTML5 player,
      * 2 video not found, 3 not playable embedded.
      */
     @JavascriptInterface
     public void onError(int error) {
         // Example: 101 and 150 both give 3, and any unlisted code such as 99 gives -1.
         int code = error == 2 ? 0 : error == 5 ? 1 : error == 100 ? 2 : (error == 101 || error == 150) ? 3 : -1;
         post(() -> { for (Listener listener : listeners) listener.onErrorCode(code); });
     }

     @JavascriptInterface
     public void onDuration(float seconds) {
         post(() -> { for (Listener listener : listeners) listener.onDurationChanged(seconds); });
     }

     @JavascriptInterface
     public void onProgress(double seconds) {
         post(() -> {
             for (Listener listener : listeners) {
                 // One reading goes out twice: cast to float for onProgressUpdated, and as the
                 // full double for onPositionChangedPrecise.
                 listener.onProgressUpdated((float) seconds);
                 listener.onPositionChangedPrecise(seconds);
             }
         });
     }

     @JavascriptInterface
     public void onTitle(String title) {
         post(() -> { for (Listener listener : listeners) listener.setTitle(title); });
     }

     public interface Listener {
         void setTitle(String title);
         void onDurationChanged(float durationSeconds);
         void onVideoLoaded();
         void onPositionChangedPrecise(double positionSecondsPrecise);
         void onProgressUpdated(float progress);
         void onBufferingUpdate(int percent);
         void onPlaybackPrepared();
         void onStatusMessage(String state);
         void onMessage(String message);
         void onErrorCode(int code);
         void onPlaybackStateChanged(int state);
     }
 }
