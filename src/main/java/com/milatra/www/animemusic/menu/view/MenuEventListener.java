package com.milatra.www.animemusic.menu.view;

/**
 * Receives the invite page's voucher lookup and reference-code results.
 */
public interface MenuEventListener {

    void clearVoucher();

    void onPageSelected(int position);

    void showVoucher(String voucher);

}
