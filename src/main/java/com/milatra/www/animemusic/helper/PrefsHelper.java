/*
 * Reads and writes string and boolean values in the private preferences file "swiNote". The
 * SharedPreferences object and a single Editor are cached in static fields on first use. A missing
 * key reads as "" or false. Each put calls apply(), which updates memory at once and writes to
 * disk in the background.
 */
package com.milatra.www.animemusic.helper;

import android.content.Context;
import android.content.SharedPreferences;

 public class PrefsHelper {
     private static SharedPreferences preferences;
     private static SharedPreferences.Editor editor;

     private static SharedPreferences getPreferences(Context context) {
         if (preferences == null) {
             preferences = context.getSharedPreferences("swiNote", Context.MODE_PRIVATE);
         }
         return preferences;
     }

     public static String getString2(Context context, String key) {
         return getPreferences(context).getString(key, "");
     }

     public static void putString2(Context context, String key, String value) {
         getEditor(context).putString(key, value);
         getEditor(context).apply();
     }
     public static void putBoolean2(Context context, String key, boolean value){
         getEditor(context).putBoolean(key,value);
         getEditor(context).apply();
     }

     /**
      * The Editor is created once and reused by every put, so writes from different callers all go
      * through this one object.
      */
     private static SharedPreferences.Editor getEditor(Context context) {
         if (editor == null) {
             editor = getPreferences(context).edit();
         }
         return editor;
     }

     public static boolean getBoolean2(Context context, String key) {
         return getPreferences(context).getBoolean(key,false);
     }
 }
