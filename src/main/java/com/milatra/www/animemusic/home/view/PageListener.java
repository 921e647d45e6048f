package com.milatra.www.animemusic.home.view;

 /**
  * Callbacks for a page being entered, exited or reset.
  */
 public interface PageListener {
    
    void onPageEnter();

    void onPageExit();
    
    void onPageReset();
}
