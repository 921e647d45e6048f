/*
 * Receives the raw reply strings of MemberApi's two member requests.
 */
package com.milatra.www.animemusic.menu.presenter;

public interface VoucherCallback {
    void onVoucherFound(String response);
    void onRenewFound(String response);
}
