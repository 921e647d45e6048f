/*
 * Declares the one generic server call: the path is resolved against Retrofit's base URL, the map
 * is sent as a form-encoded POST body, and the reply comes back typed as text.
 */
package com.milatra.www.animemusic.service;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The app's server, created by ApiClient: every call posts form fields to a path under the base
 * URL and answers with the response text (JSON).
 */
public interface ApiService {

    @FormUrlEncoded
    @POST
    Call<String> request(@Url String path, @FieldMap Map<String, String> params);
}
