/*
 * Callbacks for showing a titled message and for reacting to a confirmation.
 */
package com.milatra.www.animemusic.menu.view;

public interface MenuDialogListener {

    void showMessage(String title, String body);

    void onConfirm();

}
