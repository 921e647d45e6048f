package com.milatra.www.animemusic.home.view;

 /**
  * Outcomes of the launch check: offline, a newer version needed (onPageExit), or ready to go on.
  */
 public interface PageListener {
    
    void onOffline();

    void onPageExit();
    
    void onReady();
}
