/*
 * Makes two member requests, one fetching the wsid and voucher and the other sending a voucher,
 * and hands each raw reply string to the matching VoucherCallback method. Both use the shared
 * request service and leave parsing to the callback.
 */
package com.milatra.www.animemusic.menu.api;

import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.menu.presenter.VoucherCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Map;

public class MemberApi {
    private VoucherCallback callback;

    // Constructor
    public MemberApi(VoucherCallback callback) {
        this.callback = callback;
    }

    // Request the member's wsid and voucher
    public void fetchMemberWsid(Map<String, String> params) {
        // The params map is sent unchanged; building it, including the accid field, is the
        // caller's job.
        ApiClient.getInstance().getService().request("GetMemberWsid_v1.php", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The value of response.body() goes to onVoucherFound unparsed; the presenter does
                // the parsing.
                callback.onVoucherFound(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) { }
        });
    }

    // Request renew status
    public void sendMemberVoucher(Map<String, String> params) {
        ApiClient.getInstance().getService().request("SendMemberCardVoucher_v1.php", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The raw body goes to onRenewFound as it is; for an error status, Retrofit gives
                // a null body here.
                callback.onRenewFound(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) { }
        });
    }
}
