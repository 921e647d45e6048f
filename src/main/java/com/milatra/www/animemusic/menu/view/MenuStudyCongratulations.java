/*
 * Shows the level-up screen with an animated GIF loaded through Glide, a title, a message with the
 * single-game count spliced in, and a continue button that opens the "singleGame" page. All text
 * comes from the host MainActivity's lookup.
 */
package com.milatra.www.animemusic.menu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.view.MainActivity;

public class MenuStudyCongratulations extends RelativeLayout {

    public MenuStudyCongratulations(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TextView textTitle = (TextView) findViewById(R.id.textTitleInMenuStudyCongratulations);
        TextView textContinue = (TextView) findViewById(R.id.textContinueInMenuStudyCongratulations);
        TextView textContent = (TextView) findViewById(R.id.textContentInMenuStudyCongratulations);
        ImageView imagePicture = (ImageView) findViewById(R.id.imagePictureInMenuStudyCongratulations);
        Glide.with(getContext())
                .asGif()
                .load(Integer.valueOf(R.drawable.bg_level_up_v1))
                .into(imagePicture);
        // Put the game count in front of the placeholder, then drop the two-character placeholder
        StringBuilder stringContent = new StringBuilder(((MainActivity) getContext()).getText("L8_t2"));
        // The text must contain "%", because indexOf returns -1 otherwise and insert throws.
        // Example: "Won %d" with a count of 3 becomes "Won 3%d", and the second indexOf then finds
        // the shifted placeholder.
        stringContent.insert(stringContent.indexOf("%"), ((MainActivity) getContext()).getContainer().getSingleGameCounts());
        int singleIndex = stringContent.indexOf("%");
        // Removes exactly two characters, which fits a placeholder such as %d or %s. Continuing
        // the example, "Won 3%d" becomes "Won 3".
        stringContent.delete(singleIndex, singleIndex + 2);
        textTitle.setText(((MainActivity) getContext()).getText("L8_t1"));
        textContinue.setText(((MainActivity) getContext()).getText("L8_b"));
        textContent.setText(stringContent.toString());
        textContinue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).getContainer().showPage("singleGame");
            }
        });
    }
}
