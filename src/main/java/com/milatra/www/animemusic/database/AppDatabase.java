package com.milatra.www.animemusic.database;

import android.arch.b.b.e;
import android.arch.b.b.f;
import android.content.Context;

import com.milatra.www.animemusic.database.dao.ItemDao;
import com.milatra.www.animemusic.database.dao.LanguageDao;

 /**
  * One database file, "swi-database", shared by the whole process.
  */
 public abstract class AppDatabase extends f {
     public abstract LanguageDao languageDao();
     public abstract ItemDao tubeDao();

     private static AppDatabase instance;

     /**
      * Only the first context is used. Later calls return the same instance whatever context they
      * pass.
      */
     public static AppDatabase getInstance(final Context context) {
         if (instance == null) {
             synchronized (AppDatabase.class) {
                 if (instance == null) {
                     instance = buildDatabase(context);
                 }
             }
         }
         return instance;
     }

     private static AppDatabase buildDatabase(final Context context) {
         return e
                 .a(context, AppDatabase.class, "swi-database")
                 .a()
                 .b()
                 .c();
     }

 }
