/*
 * Creates the app's Room database once and hands the same instance to every caller. The first call
 * locks on the class and checks again, so two threads cannot build two databases. The file is
 * named "swi-database".
 */
package com.milatra.www.animemusic.database;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.milatra.www.animemusic.database.dao.ItemDao;
import com.milatra.www.animemusic.database.dao.LanguageDao;

 public abstract class AppDatabase extends RoomDatabase {
     public abstract LanguageDao languageDao();
     public abstract ItemDao tubeDao();

     private static volatile AppDatabase instance;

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
         // allowMainThreadQueries lets DAO calls run on the UI thread.
         // fallbackToDestructiveMigration means a version change with no migration drops and
         // recreates the tables, so the stored rows are lost.
         return Room
                 .databaseBuilder(context, AppDatabase.class, "swi-database")
                 .allowMainThreadQueries()
                 .fallbackToDestructiveMigration()
                 .build();
     }

 }
