package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for android-gif-drawable's GifTextView, whose native library has no host build: a plain
 * TextView, so its backgrounds and compound drawables show as ordinary (non-animated) drawables.
 */
public class GifTextView extends TextView {
    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
