/*
 * Runs the on-video controls of the player: the constructor binds the overlay's views, touches on
 * them are sent to the FloatPlayerController, the PlayerView2 and MainActivity, and player events
 * update the seek bar, time labels, title and loading indicators. controlsEnabled gates every
 * fade, and controlsVisible remembers the direction of the last one. seeking and seekTarget stop
 * player progress updates from moving the seek bar while the user drags it or while a seek is
 * still settling. A main-looper Handler fades the controls out 2000 ms after activity, but only
 * while playing. The context is cast to MainActivity throughout, so it must be one.
 */
package com.milatra.www.animemusic.player;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.service.FloatPlayerController;

public class YouTubePlayerOverlay implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, PlayerEvents.Listener {

    /**
     * Posted by scheduleHide. Fading to alpha 0 also marks the controls hidden and sets the
     * overlay GONE when the animation ends.
     */
    private final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            fadeControls(0f);
        }
    };
    /**
     * Static, so every overlay shares it. Each exit-on-drop tap flips it, so openMainActivity
     * receives true and false in turn.
     */
    public static boolean createNewOnOpen = true;
    /**
     * Bound to the main looper so the delayed hide task touches views on the UI thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private PlayerView2 playerView;
    private Context context;
    private View viewBar;
    /**
     * Set true only by onPlaybackStateChanged for states 1, 2 or 5 when the player page is shown
     * or isLeftSide holds. While it is false, fadeControls does nothing.
     */
    private boolean controlsEnabled = false;
    private boolean controlsVisible = true;
    /**
     * True from the start to the end of a seek bar drag. During that time onProgressUpdated
     * ignores player progress, so the thumb is not pulled away from the finger.
     */
    private boolean seeking = false;
    private TextView leftDownText, rightDownText, titleText;
    private RelativeLayout overlayLayout;
    private ProgressBar progressBar;
    private SeekBar seekBar;
    private ImageView topLeftImage, topRightImage, bottomRightImage, playImage, centerLeftImage, centerRightImage;
    private FloatPlayerController playbackService;
    // touchMode: 0 = tap, 1 = dragging the floating player
    private int touchStartX = 0, touchStartY = 0, touchMode = 0;

    /**
     * Each control is looked up inside the given overlay view. The same listener object takes
     * touches from the six images and the bar, and it also takes seek bar changes.
     */
    YouTubePlayerOverlay(Context context, PlayerView2 playerView, View overlayLayout, FloatPlayerController playbackService) {
        this.playbackService = playbackService;
        topRightImage = (ImageView) overlayLayout.findViewById(R.id.imageRightTopInYouTubePlayer);
        topLeftImage = (ImageView) overlayLayout.findViewById(R.id.imageLeftTopInYouTubePlayer);
        bottomRightImage = (ImageView) overlayLayout.findViewById(R.id.imageRightDownInYouTubePlayer);
        playImage = (ImageView) overlayLayout.findViewById(R.id.imagePlayInYouTubePlayer);
        centerRightImage = (ImageView) overlayLayout.findViewById(R.id.imageRightCenterInYouTubePlayer);
        centerLeftImage = (ImageView) overlayLayout.findViewById(R.id.imageLeftCenterInYouTubePlayer);
        titleText = (TextView) overlayLayout.findViewById(R.id.textTitleInYouTubePlayer);
        rightDownText = (TextView) overlayLayout.findViewById(R.id.textRightDownInYouTubePlayer);
        leftDownText = (TextView) overlayLayout.findViewById(R.id.textLeftDownInYouTubePlayer);
        progressBar = (ProgressBar) overlayLayout.findViewById(R.id.progressBarInYouTubePlayer);
        seekBar = (SeekBar) overlayLayout.findViewById(R.id.seekBarInYouTubePlayer);
        // The field holds the inner layoutInYouTubePlayer child, not the view that was passed in.
        // This inner layout is the one that fades and changes visibility.
        this.overlayLayout = (RelativeLayout) overlayLayout.findViewById(R.id.layoutInYouTubePlayer);
        this.viewBar = overlayLayout.findViewById(R.id.viewBarInYouTubePlayer);
        this.context = context;
        this.playerView = playerView;
        this.topLeftImage.setOnTouchListener(this);
        this.topRightImage.setOnTouchListener(this);
        this.bottomRightImage.setOnTouchListener(this);
        this.playImage.setOnTouchListener(this);
        this.centerRightImage.setOnTouchListener(this);
        this.centerLeftImage.setOnTouchListener(this);
        this.viewBar.setOnTouchListener(this);
        this.seekBar.setOnSeekBarChangeListener(this);
    }

    private void setPlayIcon(boolean playing) {
        playImage.setImageResource(playing ? R.drawable.ic_pause_36dp : R.drawable.ic_play_36dp);
    }

    /**
     * alpha is 1 to show the controls and 0 to hide them. toggleControls, hideControlsTask and the
     * bar tap all route through here.
     */
    private void fadeControls(final float alpha) {
        // in the case all the controls are disabled, skip
        if (!controlsEnabled)
            return;
        // Any nonzero alpha counts as visible.
        controlsVisible = (alpha != 0);

        // Only a full show during playback re-arms the auto-hide. A hide, or a show while paused,
        // cancels any pending hide, so paused controls stay up.
        if (alpha == 1 && playbackService.isPlayingNow())
            scheduleHide();
        else
            uiHandler.removeCallbacks(hideControlsTask);

        // On the isLeftSide layout the button shows the small-screen icon. Otherwise it shows the
        // fullscreen icon.
        if (playbackService.isLeftSide())
            bottomRightImage.setImageResource(R.drawable.btn_smallscreen_1_1);
        else
            bottomRightImage.setImageResource(R.drawable.btn_fullscreen_v1_1);

        overlayLayout.animate().alpha(alpha).setDuration(500).setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The overlay becomes VISIBLE when a fade-in starts and GONE only after a fade-out
                // ends, so both fades can be seen.
                if (alpha == 1) {
                    overlayLayout.setVisibility(View.VISIBLE);
                    // Top-left is hidden when the footer is "mycard" or isLeftSide holds.
                    // Top-right is hidden only on the isLeftSide layout.
                    if (!((MainActivity) context).getContainer().getTubeListParameter().getFooter().equals("mycard") && !playbackService.isLeftSide())
                        topLeftImage.setVisibility(View.VISIBLE);
                    else
                        topLeftImage.setVisibility(View.INVISIBLE);
                    if (playbackService.isLeftSide())
                        topRightImage.setVisibility(View.INVISIBLE);
                    else
                        topRightImage.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (alpha == 0)
                    overlayLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    /**
     * An earlier post is removed, so the controls hide 2000 ms after the last call, and only while
     * playing: paused controls stay up.
     */
    private void scheduleHide() {
        uiHandler.removeCallbacks(hideControlsTask);
        if (playbackService.isPlayingNow()) uiHandler.postDelayed(hideControlsTask, 2000);
    }

    /**
     * Flips the direction of the last fade. If the controls are disabled, fadeControls returns at
     * once and controlsVisible stays as it was.
     */
    private void toggleControls() {
        fadeControls(controlsVisible ? 0 : 1);
    }

    /**
     * -1 means no seek is pending. onStopTrackingTouch sets it to the released seek bar position.
     */
    private int seekTarget = -1;

    @Override
    public void onProgressUpdated(float seconds) {
        if (seeking) return;
        // After a seek, progress is dropped until the reported time formats like the target. For
        // target 90, a report of 12.4 formats as formatTime(12), which differs, so it is ignored.
        // A report of 90.7 truncates to 90, which matches, so it is applied and the target is
        // cleared. A target of 0 is not above zero, so it is applied at once.
        if (seekTarget > 0) {
            if (!playbackService.formatTime((int) seconds).equals(playbackService.formatTime(seekTarget)))
                return;
        }
        seekTarget = -1;
        seekBar.setProgress((int) seconds);
    }

    @Override
    public void onPlaybackPrepared() {
    }

    /**
     * States 1, 2 and 5 restore the controls. State 3 and -1 show the spinner and disable the
     * controls. Any other value changes only seekTarget.
     */
    @Override
    public void onPlaybackStateChanged(int newState) {

        // Any state change ends the wait for a pending seek.
        seekTarget = -1;

        if (newState == 1 || newState == 2 || newState == 5) {
            viewBar.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            playImage.setVisibility(View.VISIBLE);
            centerLeftImage.setVisibility(View.VISIBLE);
            centerRightImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            if (!((MainActivity) context).getContainer().getTubeListParameter().getFooter().equals("mycard"))
                topLeftImage.setVisibility(View.VISIBLE);
            else
                topLeftImage.setVisibility(View.GONE);

            // When the player page is hidden and isLeftSide is false, the controls stay disabled.
            // The method returns before the icon and hide timer are updated.
            if (!playbackService.isPlayerPageShown() && !playbackService.isLeftSide()) {
                controlsEnabled = false;
                return;
            } else
                controlsEnabled = true;

            // Only state 1 gets the pause icon.
            setPlayIcon(newState == 1);
            // Whether the hide timer is armed follows the service's playing flag, not newState.
            if (playbackService.isPlayingNow())
                scheduleHide();
            else
                uiHandler.removeCallbacks(hideControlsTask);
        } else if (newState == 3) {
            // State 3 leaves the bar's background unchanged. State -1 also paints it black.
            progressBar.setVisibility(View.VISIBLE);
            controlsEnabled = false;
        } else if (newState == -1) {
            viewBar.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
            controlsEnabled = false;
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStatusMessage(String message) {

    }

    @Override
    public void onPositionChangedPrecise(double seconds) {
    }

    @Override
    public void onVideoLoaded() {
    }

    /**
     * The seek bar's maximum is the duration in whole seconds. For 215.8 seconds, the max is 215
     * and the label shows formatTime(215).
     */
    @Override
    public void onDurationChanged(float durationSeconds) {
        rightDownText.setText(playbackService.formatTime((int) durationSeconds));
        seekBar.setMax((int) durationSeconds);
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void setTitle(String title) {
        titleText.setText(title);
    }

    @Override
    public void onErrorCode(int errorCode) {
    }

    @Override
    public void onMessage(String message) {
    }

    /**
     * Hides at once without animation. It leaves controlsEnabled and any pending hide task as they
     * are.
     */
    void hideOverlay() {
        controlsVisible = false;
        overlayLayout.setVisibility(View.GONE);
    }

    /**
     * The seek bar is reset directly. The two labels are reset through post, so their text changes
     * on a later pass of the UI thread.
     */
    void resetTimes() {
        seekBar.setProgress(0);
        seekBar.setMax(0);
        leftDownText.post(new Runnable() {
            @Override
            public void run() {
                leftDownText.setText(R.string.player_youtube_time_default);
            }
        });
        rightDownText.post(new Runnable() {
            @Override
            public void run() {
                rightDownText.setText(R.string.player_youtube_time_default);
            }
        });
    }

    /**
     * Runs for user drags and for setProgress calls alike, so the left label follows both.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        leftDownText.setText(playbackService.formatTime(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        // The target is recorded before seekTo, so the progress updates that follow wait for the
        // player to reach it.
        seekTarget = seekBar.getProgress();
        playerView.seekTo(seekBar.getProgress());
    }

    /**
     * Returning true on ACTION_DOWN claims the gesture, so the move and up events for it arrive
     * here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start coordinates are recorded only for the collapsed player. touchMode is reset
                // on every press.
                if (!playbackService.isPlayerPageShown()) {
                    playbackService.setCollapsedVisible(true);
                    touchStartX = (int) motionEvent.getRawX();
                    touchStartY = (int) motionEvent.getRawY();
                }
                touchMode = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!playbackService.isPlayerPageShown()) {
                    // A move of more than 5 px on either axis switches to dragging. For example,
                    // from a start at (100,200), a move to (103,207) changes y by 7, which turns
                    // dragging on. After that, the float follows the raw pointer coordinates.
                    if (touchMode == 0 && (Math.abs(motionEvent.getRawX() - touchStartX) > 5 || Math.abs(motionEvent.getRawY() - touchStartY) > 5))
                        touchMode = 1;
                    if (touchMode == 1) {
                        int x = (int) motionEvent.getRawX();
                        int y = (int) motionEvent.getRawY();
                        playbackService.moveFloatTo(x, y);
                        return true;
                    }
                }
                break;
            // The action taken depends on which view was touched. Every release then re-arms the
            // hide, lets the service handle a drop, and clears the collapsed visibility flag.
            case MotionEvent.ACTION_UP:
                switch (view.getId()) {
                    case R.id.imageRightTopInYouTubePlayer:
                        playbackService.shareVideo();
                        break;
                    case R.id.imageLeftTopInYouTubePlayer:
                        if (!((MainActivity) context).getContainer().getTubeListParameter().getFooter().equals("mycard"))
                            playbackService.showBeatChooser();
                        break;
                    // The icon is set to the opposite of the current side, because
                    // toggleOrientation is about to switch it.
                    case R.id.imageRightDownInYouTubePlayer:
                        if (playbackService.isLeftSide())
                            bottomRightImage.setImageResource(R.drawable.btn_fullscreen_v1_1);
                        else
                            bottomRightImage.setImageResource(R.drawable.btn_smallscreen_1_1);
                        ((MainActivity) context).toggleOrientation();
                        break;
                    case R.id.imagePlayInYouTubePlayer:
                        // The icon is set from the inverse of the current flag before the flag
                        // flips, so it shows the new state.
                        setPlayIcon(!playbackService.isPlayingNow());
                        if (playbackService.isPlayingNow()) {
                            playbackService.setPlayingNow(false);
                            playerView.pause();
                        } else {
                            playbackService.setPlayingNow(true);
                            playerView.resume();
                        }
                        ((MainActivity) context).getContainer().updatePlayModeIcon();
                        break;
                    case R.id.imageRightCenterInYouTubePlayer:
                        playerView.playNext();
                        break;
                    case R.id.imageLeftCenterInYouTubePlayer:
                        playerView.playPrevious();
                        break;
                    case R.id.viewBarInYouTubePlayer:
                        // Only taps act on the bar; drags just move the float.
                        if (touchMode == 0) {

                            // In exit-on-drop mode with the player page hidden, a tap reopens
                            // MainActivity, passing true and false on alternate taps.
                            if (playbackService.isExitOnDrop() && !playbackService.isPlayerPageShown()) {
                                if (createNewOnOpen) {
                                    playbackService.openMainActivity(context, true);
                                    createNewOnOpen = false;
                                } else {
                                    playbackService.openMainActivity(context, false);
                                    createNewOnOpen = true;
                                }
                            } else {
                                // On the player page a tap toggles the controls. Otherwise, if the
                                // current page is not "player", the keyboard is hidden and that
                                // page is shown.
                                if (playbackService.isPlayerPageShown()) {
                                    toggleControls();
                                    scheduleHide();
                                } else if (!playbackService.isPlayerPageShown() && !((MainActivity) context).getContainer().getPageName().equals("player") && touchMode != 1) {
                                    ((MainActivity) context).hideKeyboard((IBinder) null);
                                    ((MainActivity) context).getContainer().showPage("player");
                                }
                            }
                        }
                        break;
                }
                scheduleHide();
                playbackService.handleDropOnClose();
                playbackService.setCollapsedVisible(false);
                return true;
            // Any other action, such as a cancel, is consumed without effect.
            default:
                return true;
        }
        return true;
    }
}
