package com.milatra.www.animemusic.menu.api;

import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.menu.presenter.VoucherCallback;

import d.l;

import java.util.Map;

/**
 * Two member requests sharing one VoucherCallback: the wsid lookup and the renew status.
 */
public class MemberApi {
    private VoucherCallback callback;

    // Constructor
    public MemberApi(VoucherCallback callback) {
        this.callback = callback;
    }

    // Request the member's wsid and voucher
    public void fetchMemberWsid(Map<String, String> params) {
        final String SLASH = "GetMemberWsid_v1.php";
        d.b_2<String> callBack = ApiClient.getInstance().getService().post(SLASH, params);
        callBack.a(new d.d_2<String>() {
            @Override
            public void a(d.b_2<String> call, l<String> response) {
                // The value of response.a() goes to onVoucherFound unparsed; the presenter does
                // the parsing.
                callback.onVoucherFound(response.a());
            }

            // On failure neither onVoucherFound nor onRenewFound runs.
            @Override
            public void a(d.b_2<String> call, Throwable t) { }
        });
    }

    // Request renew status
    public void sendMemberVoucher(Map<String, String> params) {
        final String SLASH = "SendMemberCardVoucher_v1.php";
        d.b_2<String> callBack = ApiClient.getInstance().getService().post(SLASH, params);
        callBack.a(new d.d_2<String>() {
            @Override
            public void a(d.b_2<String> call, l<String> response) {
                // Passed on unparsed; VoucherPresenter reads "mrenew" from it.
                callback.onRenewFound(response.a());
            }

            @Override
            public void a(d.b_2<String> call, Throwable t) { }
        });
    }
}
