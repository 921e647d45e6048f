/*
 * Drives the member voucher screen: fetchVoucher asks the server for the member's wsid and
 * voucher, and requestWsidVoucher sends a wsid request. MemberApi returns each raw reply to
 * onVoucherFound or onRenewFound, which parse the JSON and update the view. A parse failure is
 * printed and leaves the view unchanged.
 */
package com.milatra.www.animemusic.menu.presenter;

import android.content.Context;

import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.helper.PrefsHelper;
import com.milatra.www.animemusic.menu.api.MemberApi;
import com.milatra.www.animemusic.menu.view.MenuEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherPresenter implements VoucherCallback {
    private MenuEventListener view;
    private MemberApi api;

    public VoucherPresenter(MenuEventListener view) {
        this.view = view;
        api = new MemberApi(this);
    }

    // Method to request the member's wsid from the remote server
    public void fetchVoucher(Context context) {
        Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
        // The account id sent is the stored userEmail value, read through the application context.
        params.put("accid", PrefsHelper.getString2(context.getApplicationContext(),
                "userEmail"));
        api.fetchMemberWsid(params);
    }

    public void requestWsidVoucher(Context context, String wsidKey) {
        Map<String, String> params = new HashMap<>(ApiClient.buildParams(false, context));
        // The fixed value "ST" is sent with every call, alongside the given wsid.
        params.put("parameter", "ST");
        params.put("wsid", wsidKey);
        api.sendMemberVoucher(params);
    }

    @Override
    public void onVoucherFound(String response) {
        try {
            // Malformed JSON throws here, and a missing voucher key throws at getString, so in
            // either case neither view method runs.
            JSONObject jObj = new JSONObject(response);
            // An empty voucher clears the field; any other value is passed to showVoucher.
            if (!jObj.getString("voucher").isEmpty()) {
                view.showVoucher(jObj.getString("voucher"));
            } else {
                view.clearVoucher();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRenewFound(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            // mrenew must be present and numeric; if not, the exception is caught and
            // onPageSelected is not called.
            view.onPageSelected(jObj.getInt("mrenew"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
