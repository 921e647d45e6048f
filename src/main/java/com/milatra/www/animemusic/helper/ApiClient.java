/*
 * Holds one Retrofit ApiService, built over an OkHttp client with a 20-second connect timeout,
 * connection retry, and an interceptor that fails any non-2xx reply. Replies convert through the
 * scalars converter, so they arrive as plain strings. buildParams fills a shared map of request
 * fields for callers to send, and getInstance creates the client on first use.
 */
package com.milatra.www.animemusic.helper;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import com.milatra.www.animemusic.service.ApiService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

 public class ApiClient {
     private final ApiService service;
     private static ApiClient instance;
     /**
      * A single static map reused by every buildParams call. Each call clears and refills this
      * same object, so a map a caller kept from an earlier call changes under it.
      */
     private static Map<String, String> params = new HashMap<>();

     private ApiClient() {
         OkHttpClient httpClient = new OkHttpClient.Builder()
                 .connectTimeout(20L, TimeUnit.SECONDS).retryOnConnectionFailure(true)
                 // An error reply has no body to parse, so it reaches the callers' onFailure, as a
                 // failed connection does.
                 .addInterceptor(new Interceptor() {
                     @Override
                     public okhttp3.Response intercept(Chain chain) throws IOException {
                         okhttp3.Response response = chain.proceed(chain.request());
                         if (!response.isSuccessful()) {
                             response.close();
                             throw new IOException("HTTP " + response.code());
                         }
                         return response;
                     }
                 }).build();
         // The server's address is a setting, so a run or a test can point it at a stand-in.
         Retrofit retrofit = new Retrofit.Builder()
                 .baseUrl(System.getProperty("animemusic.baseUrl", "https://www.switube.com/mobile_switube/"))
                 .client(httpClient).addConverterFactory(ScalarsConverterFactory.create()).build();
         service = retrofit.create(ApiService.class);
     }

     /**
      * When excludeUser is true, maid and wsid are left out. Stored ids that are missing go in as
      * empty strings, since getString2 defaults to "".
      */
     public static Map<String, String> buildParams(boolean excludeUser, Context context){
         params.clear();
         params.put("appname", "animemv");
         if (!excludeUser){
             params.put("maid", PrefsHelper.getString2(context.getApplicationContext(), "userMaid"));
             params.put("wsid", PrefsHelper.getString2(context.getApplicationContext(), "userWsid"));
         }
         params.put("serialid", Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
         // Joins board and model with an underscore. For example, board "msm8996" and model
         // "Pixel" give "msm8996_Pixel".
         params.put("pattern", Build.BOARD + "_" + Build.MODEL);
         return params;
     }

     /**
      * Builds the client under the class lock on the first call. Later calls return that same
      * client and its service.
      */
     public static ApiClient getInstance() {
        if (instance == null){
            synchronized (ApiClient.class){
                if (instance == null){
                    instance = new ApiClient();
                }
            }
        }
         return instance;
     }

     public ApiService getService() {
         return service;
     }
 }
