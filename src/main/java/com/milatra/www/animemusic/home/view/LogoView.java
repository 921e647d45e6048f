/*
 * Launch-screen view that starts the presenter's network check and language load once its layout
 * inflates. It turns each outcome into an action: a dialog that finishes the activity when
 * offline, a two-button prompt to update or quit, or a sync request when ready. Every handler
 * casts the context to MainActivity, so this view must be hosted by one.
 */
package com.milatra.www.animemusic.home.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.helper.DialogHelper;
import com.milatra.www.animemusic.home.presenter.LaunchPresenter;

public class LogoView extends RelativeLayout implements PageListener {

    private LaunchPresenter presenter;

    public LogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter = new LaunchPresenter(LogoView.this);
    }

    @Override
    public void onOffline() {
        // The dialog's single button finishes the hosting MainActivity, so no path goes past this
        // screen once it is offline.
        DialogHelper.showMessage(getContext(), R.string.check_network_message, R.string.check_network_ok,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivity) getContext()).finish();
            }
        });
        DialogHelper.show();
    }

    @Override
    public void onPageExit() {
        // Texts come from MainActivity.getText keys. The first button opens the app's store
        // listing through a market URI and then finishes the activity. The second button only
        // finishes it.
        DialogHelper.showTextMessageWithTwoButtons(getContext(), ((MainActivity) getContext()).getText("X2_a"),
                ((MainActivity) getContext()).getText("X2_b1"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.milatra.www.animemusic"));
                        getContext().startActivity(intent);
                        ((MainActivity) getContext()).finish();
                    }
                }, ((MainActivity) getContext()).getText("X2_b2"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) getContext()).finish();
                    }
                });
        DialogHelper.show();
    }

    @Override
    public void onReady() {
        ((MainActivity) getContext()).requestSync();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each inflation of this view starts one network check and, when online, one language pack
        // load.
        presenter.loadIfOnline(getContext());
    }
}
