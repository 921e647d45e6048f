/*
 * A screen that shows one web page, taking its title and URL from the PageListener stored in
 * MainActivity's container. On inflate it labels the left text with the "X5" string, which calls
 * handleBack on the container when tapped. It enables JavaScript, database, DOM storage and zoom,
 * then loads the URL. After each page finishes loading, it runs the page's callJS function and
 * discards the result.
 */
package com.milatra.www.animemusic.menu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.PageListener;
import com.milatra.www.animemusic.home.view.MainActivity;

public class MenuWebView extends RelativeLayout {

    /**
     * All setup waits for onFinishInflate; the context must be a MainActivity for the casts there.
     */
    public MenuWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TextView textView = findViewById(R.id.textLeftInWebView);
        TextView titleView = findViewById(R.id.textTitleInWebView);
        WebView webView = findViewById(R.id.webView);
        // The container's web view parameter must be set before this layout inflates; it supplies
        // both the title and the URL.
        final PageListener listener =
                ((MainActivity) getContext()).getContainer().getWebViewParameter();
        textView.setText(((MainActivity) getContext()).getText("X5"));
        titleView.setText(listener.getTitle());
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).getContainer().handleBack();
            }
        });

        // The callJS call in onPageFinished depends on JavaScript being enabled here.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // The WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app, and runs the page's callJS() once the page has loaded.
        webView.setWebViewClient(new WebViewClient() {
            // This runs for every page that finishes loading in this WebView, so callJS is invoked
            // after each navigation, not only the first load.
            @Override
            public void onPageFinished(WebView view, String url) {
                //noinspection Convert2Lambda
                view.evaluateJavascript("javascript:callJS()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            }
        });
        // The URL is loaded last, after the client is installed, so the first load already goes
        // through onPageFinished.
        String url = listener.getUrl();
        webView.loadUrl(url);
    }

}
