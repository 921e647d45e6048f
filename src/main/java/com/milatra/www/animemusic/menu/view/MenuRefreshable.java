/*
 * Lets a caller ask its view to raise an alert dialog.
 */
package com.milatra.www.animemusic.menu.view;

public interface MenuRefreshable {

    void showAlertDialog();

}
