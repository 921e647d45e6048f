/*
 * A single-method listener that receives one piece of text.
 */
package com.milatra.www.animemusic.menu.callback;

public interface StringCallback {
    void onText(String str);
}
