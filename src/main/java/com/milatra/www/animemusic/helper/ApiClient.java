package com.milatra.www.animemusic.helper;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import b.x;

import d.m;

import com.milatra.www.animemusic.service.ApiService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

 public class ApiClient {
     private final ApiService service;
     private static ApiClient instance;
     private static Map<String, String> params = new HashMap<>();

     private ApiClient() {
         x httpClient = new x.a_2()
                 .a(20L, TimeUnit.SECONDS).a(true).a();
         m retrofit = new m.a_2()
                 .a("https://www.switube.com/mobile_switube/")
                 .a(httpClient).a(d.a.a.c_2.a()).a();
         service = retrofit.a(ApiService.class);
     }

     /**
      * Returns the single shared map, cleared and refilled on every call, so an earlier result
      * changes too. With excludeUser, maid and wsid are left out.
      */
     public static Map<String, String> buildParams(boolean excludeUser, Context context){
         params.clear();
         params.put("appname", "animemv");
         if (!excludeUser){
             params.put("maid", PrefsHelper.getString2(context.getApplicationContext(), "userMaid"));
             params.put("wsid", PrefsHelper.getString2(context.getApplicationContext(), "userWsid"));
         }
         // pattern joins board and model with an underscore, e.g. board "abc" and model "X1" give
         // "abc_X1".
         params.put("serialid", Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
         params.put("pattern", Build.BOARD + "_" + Build.MODEL);
         return params;
     }

     /**
      * Creates the client on first use. Later calls return the same instance.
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
