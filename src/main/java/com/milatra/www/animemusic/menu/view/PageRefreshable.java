/*
 * A single callback asking its implementer to refresh its content.
 */
package com.milatra.www.animemusic.menu.view;

public interface PageRefreshable {

    void refresh();

}
