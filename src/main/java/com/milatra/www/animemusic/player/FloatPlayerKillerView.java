/*
 * Inflates the layout_float_player_killer resource into this RelativeLayout when it is
 * constructed, so the view holds that inflated content and adds no behavior of its own.
 */
package com.milatra.www.animemusic.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.milatra.www.animemusic.R;

public class FloatPlayerKillerView extends RelativeLayout {

    public FloatPlayerKillerView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_float_player_killer, this);
    }
}
