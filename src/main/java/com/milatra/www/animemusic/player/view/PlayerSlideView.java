/*
 * Draws a square slide over a base GIF image, moves it to touch points and resizes it through
 * pinch-zoom levels. The slide's left-top corner and side length are kept in this view and
 * reapplied on every layout. The zoom level and a copy of the size live in the activity's
 * container. Touches passed to handleTouch reach the scale detector, whose end callback picks a
 * direction and calls zoom. Direction labels and the hint image are chosen from the player
 * service's extra parameters by locale and by type.
 */
package com.milatra.www.animemusic.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.view.MainActivity;

import pl.droidsonroids.gif.GifTextView;

public class PlayerSlideView extends RelativeLayout implements ScaleGestureDetector.OnScaleGestureListener {
    private ImageView baseImage, hintImage;
    private GifTextView slideText;
    private TextView upText, downText, leftText, rightText;
    /**
     * Unit side length in pixels, and every zoom level is a multiple of it. The default of 60
     * holds only until onMeasure recomputes it from the view height.
     */
    private double baseSize = 60;
    /**
     * Current side of the square slide in pixels. Zero means placeSlide has not yet read a size
     * from the container.
     */
    private int slideSize = 0; // width or height
    /**
     * Spans from the most recent scale step. onScale writes them and onScaleEnd compares them to
     * choose the zoom direction.
     */
    private float previousSpan = 0, currentSpan = 0;
    /**
     * Written by placeSlide and zoom, and read by onLayout, which lays the slide out again at this
     * corner.
     */
    private int slideX = 0, slideY = 0; // Slide own left top X and Y
    private boolean zoomEnabled = true; // false in random mode, where zooming is disabled
    /**
     * Created in the constructor with this view as its listener, so every event passed to
     * handleTouch can reach the scale callbacks below.
     */
    private ScaleGestureDetector gestureDetector;

    public PlayerSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.gestureDetector = new ScaleGestureDetector(context, this);
    }

    /**
     * Picks a key suffix from the activity's language and country: TW or CN for those Mandarin
     * regions, JP for "ja" or "jp", and EN otherwise. Each label's text is the extra parameter
     * named by its direction plus that suffix, for example upTW or leftEN.
     */
    public void updateDirectionLabels() { // Update the slide control labels
        String language = ((MainActivity)getContext()).getLanguage();
        switch(language) {
            case "zh": // Mandarin
                switch(((MainActivity)getContext()).getCountry()) {
                    case "TW": // Taiwan
                        this.upText.setText(((MainActivity)getContext()).getPlayerService().getExtraParams().get("upTW"));
                        this.downText.setText(((MainActivity)getContext()).getPlayerService().getExtraParams().get("downTW"));
                        this.leftText.setText(((MainActivity)getContext()).getPlayerService().getExtraParams().get("leftTW"));
                        this.rightText.setText(((MainActivity)getContext()).getPlayerService().getExtraParams().get("rightTW"));
                        break;
                    case "CN": // China
                        this.upText.setText(((MainActivity)getContext()).getPlayerService().getExtraParams().get("upCN"));
                        this.downText.setText(((MainActivity)getContext()).getPlayerService().getExtraParams().get("downCN"));
                        this.leftText.setText(((MainActivity)getContext()).getPlayerService().getExtraParams().get("leftCN"));
                        this.rightText.setText(((MainActivity)getContext()).getPlayerService().getExtraParams().get("rightCN"));
                        break;
                    default: // The rest of Mandarin-speaking regions uses English
                        this.upText.setText(((MainActivity)getContext()).getPlayerService().getExtraParams().get("upEN"));
                        this.downText.setText(((MainActivity)getContext()).getPlayerService().getExtraParams().get("downEN"));
                        this.leftText.setText(((MainActivity)getContext()).getPlayerService().getExtraParams().get("leftEN"));
                        this.rightText.setText(((MainActivity)getContext()).getPlayerService().getExtraParams().get("rightEN"));
                        break;
                }
                break;
            case "ja":
            case "jp": // Japanese
                this.upText.setText(((MainActivity)getContext()).getPlayerService().getExtraParams().get("upJP"));
                this.downText.setText(((MainActivity)getContext()).getPlayerService().getExtraParams().get("downJP"));
                this.leftText.setText(((MainActivity)getContext()).getPlayerService().getExtraParams().get("leftJP"));
                this.rightText.setText(((MainActivity)getContext()).getPlayerService().getExtraParams().get("rightJP"));
                break;
            default:
                this.upText.setText(((MainActivity)getContext()).getPlayerService().getExtraParams().get("upEN"));
                this.downText.setText(((MainActivity)getContext()).getPlayerService().getExtraParams().get("downEN"));
                this.leftText.setText(((MainActivity)getContext()).getPlayerService().getExtraParams().get("leftEN"));
                this.rightText.setText(((MainActivity)getContext()).getPlayerService().getExtraParams().get("rightEN"));
                break;
        }
    }

    /**
     * Glide loads the resource id as an animated GIF into the base image view, asynchronously.
     */
    public void loadBaseImage(int imageId) {
        Glide.with(getContext()).asGif().load(imageId).into(this.baseImage);
    }

    /**
     * Centres the square on the touch point and clamps it to the container's view size. For
     * example, with slideSize 120 and width 1080: touchX 30 lies within 60 of the left edge,
     * giving slideX 0. touchX 1050 lies within 60 of the right edge, giving slideX 960. touchX 500
     * gives 440. The vertical axis works the same way with the height.
     */
    public void placeSlide(int touchX, int touchY) {
        // The container is read only while slideSize is still zero, so sizes set later by zoom or
        // onMeasure are kept.
        if(this.slideSize == 0) { // First time
            this.slideSize = ((MainActivity)getContext()).getContainer().getSlideSize();
        }
        int fullWidth = ((MainActivity)getContext()).getContainer().getViewSize("width"); // Full width
        int fullHeight = ((MainActivity)getContext()).getContainer().getViewSize("height"); // Full height
        // The slide is centred on the touch, and pinned to an edge only where it would not fit.
        if(touchX <= this.slideSize/2) {
            this.slideX = 0;
        } else if(touchX >= (fullWidth-this.slideSize/2)) {
            this.slideX = fullWidth-this.slideSize;
        } else {
            this.slideX = touchX-this.slideSize/2;
        }
        if(touchY <= this.slideSize/2) {
            this.slideY = 0;
        } else if(touchY >= (fullHeight-this.slideSize/2)) {
            this.slideY = fullHeight-this.slideSize;
        } else {
            this.slideY = touchY-this.slideSize/2;
        }
        int slideRightBottomX = this.slideX+this.slideSize; // Slide right bottom X
        int slideRightBottomY = this.slideY+this.slideSize; // Slide right bottom Y
        // Width and height are set as well as the bounds, so the text view's own size matches the
        // square it is laid out in.
        this.slideText.setWidth(this.slideSize);
        this.slideText.setHeight(this.slideSize);
        this.slideText.layout(this.slideX, this.slideY, slideRightBottomX, slideRightBottomY);
    }

    public void handleTouch(MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
    }

    /**
     * Steps the slide between sizes stored as container slide modes: mode 0 is baseSize, mode 1 is
     * 1.5 times it, and mode 2 is twice it. Within modes 0 to 2, zoomIn moves one step toward mode
     * 0 and zoomOut one step toward mode 2, stopping at the ends. Any other string keeps the
     * current size. For example, with baseSize 100, zoomOut from mode 0 gives 150 and mode 1, and
     * a second zoomOut gives 200 and mode 2.
     */
    public void zoom(String zoomLevel) {
        // Slide size START
        int currentRightBottomX, currentRightBottomY;
        if(zoomLevel.equals("zoomIn")) { // Zoom in
            if(((MainActivity)getContext()).getContainer().getSlideMode() != 2) { // 3rd level
                this.slideSize = (int)(this.baseSize);
                ((MainActivity)getContext()).getContainer().setSlideMode(0);
            } else { // 2nd level
                this.slideSize = (int)(this.baseSize*1.5);
                ((MainActivity)getContext()).getContainer().setSlideMode(1);
            }
        } else if(zoomLevel.equals("zoomOut")) { // Zoom out
            if(((MainActivity)getContext()).getContainer().getSlideMode() != 0) { // 1st level
                this.slideSize = (int)(this.baseSize*2);
                ((MainActivity)getContext()).getContainer().setSlideMode(2);
            } else { // 2nd level
                this.slideSize = (int)(this.baseSize*1.5);
                ((MainActivity)getContext()).getContainer().setSlideMode(1);
            }
        }
        // Growing keeps the left-top corner fixed, so only the right and bottom edges can cross
        // the screen. For example, slideX 1000 with size 150 on a width of 1080 ends at 1150, so
        // slideX moves back to 930.
        currentRightBottomX = this.slideX + this.slideSize; // Current right bottom X
        currentRightBottomY = this.slideY + this.slideSize; // Current right bottom Y
        // Slide size END
        // Keep slide inside screen START
        int screenWidth = ((MainActivity)getContext()).getContainer().getViewSize("width"); // Screen width
        int screenHeight = ((MainActivity)getContext()).getContainer().getViewSize("height"); // Screen height
        if(currentRightBottomX > screenWidth) {
            this.slideX = screenWidth - this.slideSize;
        }
        if(currentRightBottomY > screenHeight) {
            this.slideY = screenHeight - this.slideSize;
        }
        // Keep slide inside screen END
        // Slide zoom START
        this.slideText.layout(this.slideX, this.slideY, this.slideX + this.slideSize, this.slideY + this.slideSize);
        this.slideText.setWidth(this.slideSize);
        this.slideText.setHeight(this.slideSize);
        this.slideText.setGravity(Gravity.CENTER);
        // Slide zoom END
        // Store slide size START
        ((MainActivity)getContext()).getContainer().setSlideSize(this.slideSize);
        // Store slide size END
    }

    public void setDirectionsVisible(boolean directions) { // Show or hide direction labels
        // When the type parameter is "1", the four labels are always hidden and only the hint
        // image follows the flag. For any other type, the hint image is always hidden and the four
        // labels follow the flag together.
        if(((MainActivity)getContext()).getPlayerService().getExtraParams().get("type").equals("1")) {
            this.upText.setVisibility(View.GONE);
            this.downText.setVisibility(View.GONE);
            this.leftText.setVisibility(View.GONE);
            this.rightText.setVisibility(View.GONE);
            if(directions) { // Show directions
                this.hintImage.setVisibility(View.VISIBLE);
            } else { // Hide directions
                this.hintImage.setVisibility(View.GONE);
            }
        } else {
            this.hintImage.setVisibility(View.GONE);
            if(directions) { // Show directions
                this.upText.setVisibility(View.VISIBLE);
                this.downText.setVisibility(View.VISIBLE);
                this.leftText.setVisibility(View.VISIBLE);
                this.rightText.setVisibility(View.VISIBLE);
            } else { // Hide directions
                this.upText.setVisibility(View.GONE);
                this.downText.setVisibility(View.GONE);
                this.leftText.setVisibility(View.GONE);
                this.rightText.setVisibility(View.GONE);
            }
        }
    }

    public void setHintImageResource(int imageId) {
        this.hintImage.setImageResource(imageId);
    }

    public void setSlideVisible(boolean visible) {
        this.slideText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setZoomable(boolean zoomable) {
        if(zoomable) { // Replay mode is selected
            this.zoomEnabled = true; // Allow users to zoom
            this.slideText.setBackgroundResource(R.drawable.btn_bean_3x);
            // The replay background carries no caption, so any random-mode text is cleared.
            this.slideText.setText("");
        } else { // Random mode is selected
            this.zoomEnabled = false; // Do not allow users to zoom
            this.slideText.setBackgroundResource(R.drawable.btn_play_all_v1);
            this.slideText.setText(R.string.slidle_view_random_text);
            this.slideText.setGravity(Gravity.CENTER);
            // Right and bottom padding of 28 and 36 pixels shift the centred caption up and left
            // within the random-mode background.
            this.slideText.setPadding(0, 0, 28, 36);
        }
    }

    /**
     * For modes 0 to 3, returns half the side of the next smaller level: 0, baseSize/2, 0.75 times
     * baseSize, and baseSize. Any other mode returns 0. With baseSize 120 these are 0, 60, 90 and
     * 120, truncated to int.
     */
    public int getHalfSlideSize() { // Get half of slide's width or height
        int result = 0;
        switch(((MainActivity)getContext()).getContainer().getSlideMode()) {
            case 0: // 3rd level
                result = 0;
                break;
            case 1: // 2nd level
                result = (int)(this.baseSize/2);
                break;
            case 2: // 1st level
                result = (int)(this.baseSize*1.5/2);
                break;
            case 3:
                result = (int)(this.baseSize);
                break;
        }
        return result;
    }

    @Override
    protected void onFinishInflate() { // Bind views
        super.onFinishInflate();
        // Children exist only after inflation, and every other method uses these fields, so none
        // of them may run before this.
        this.baseImage = (ImageView)findViewById(R.id.imageBaseInPlayer);
        this.slideText = (GifTextView)findViewById(R.id.textSlideInPlayer);
        this.hintImage = (ImageView)findViewById(R.id.imageHintInPlayer);
        this.upText = (TextView)findViewById(R.id.textUpInPlayer);
        this.downText = (TextView)findViewById(R.id.textDownInPlayer);
        this.leftText = (TextView)findViewById(R.id.textLeftInPlayer);
        this.rightText = (TextView)findViewById(R.id.textRightInPlayer);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // RelativeLayout positions the slide by its layout params during super.onLayout. Laying it
        // out again afterwards puts the square back at slideX and slideY.
        super.onLayout(changed, left, top, right, bottom);
        this.slideText.layout(this.slideX, this.slideY, this.slideX + this.slideSize, this.slideY + this.slideSize);
        this.slideText.setWidth(this.slideSize);
        this.slideText.setHeight(this.slideSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { // Default square slide size; first time settings
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getHeight() reports the height from the last layout pass, and the division is integer,
        // so a height of 845 gives a baseSize of 120.
        this.baseSize = getHeight()/7;
        // With baseSize 120, modes 0, 1 and 2 give 120, 180 and 240. Any other mode leaves
        // slideSize unchanged, and the result is stored in the container on every measure.
        switch(((MainActivity)getContext()).getContainer().getSlideMode()) {
            case 1: // 2nd level
                this.slideSize = (int)(this.baseSize*1.5);
                break;
            case 2: // 1st level
                this.slideSize = (int)(this.baseSize*2);
                break;
            case 0: // 3rd level
                this.slideSize = (int)(this.baseSize);
                break;
        }
        ((MainActivity)getContext()).getContainer().setSlideSize(this.slideSize);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) { // Pinch-in/pinch out listener
        // Only the latest step is kept, so onScaleEnd compares the last movement of the pinch, not
        // its start with its end.
        this.previousSpan = detector.getPreviousSpan();
        this.currentSpan = detector.getCurrentSpan();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to deliver onScale and onScaleEnd for this
        // gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) { // Decide which zoom level it is
        if(this.zoomEnabled) { // Only the replay mode allows users to zoom in/zoom out
            String zoomLevel;
            // Fingers moving apart make the current span larger and select zoomOut, which enlarges
            // the slide. For example, a previous span of 300 and a current span of 320 give
            // zoomOut. Equal spans change nothing.
            if(this.currentSpan > this.previousSpan) {
                zoomLevel = "zoomOut";
            } else if(this.previousSpan > this.currentSpan) {
                zoomLevel = "zoomIn";
            } else {
                return;
            }
            zoom(zoomLevel);
        }
    }
}
