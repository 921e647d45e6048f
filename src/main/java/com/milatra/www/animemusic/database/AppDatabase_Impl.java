package com.milatra.www.animemusic.database;

import android.arch.b.b.h;

import com.milatra.www.animemusic.database.dao.ItemDao;
import com.milatra.www.animemusic.database.dao.LanguageDao;
import com.milatra.www.animemusic.database.dao.LanguageDaoImpl;
import com.milatra.www.animemusic.database.dao.TubeDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

 /**
  * Opens the database through configuration with the callback below and hands out a single DAO of
  * each kind per instance.
  */
 public class AppDatabase_Impl extends AppDatabase {
     private volatile LanguageDao languageDao;

     private volatile ItemDao tubeDao;

     @Override
     protected android.arch.b.a.c_2 b(android.arch.b.b.a_2 configuration) {
         // The first hash string passed after this callback is the same value that b inserts into
         // room_master_table. Edit both together.
         final h _openCallback = new h(configuration, new h.a_2(1) {
             @Override
             public void a(android.arch.b.a.b_2 _db) {
                 // Drops only the two data tables. room_master_table is left in place.
                 _db.c("DROP TABLE IF EXISTS `language`");
                 _db.c("DROP TABLE IF EXISTS `tube`");
             }

             @Override
             public void b(android.arch.b.a.b_2 _db) {
                 // Every column here must match the expected maps in e by name, declared type and
                 // key, or e throws for that table.
                 _db.c("CREATE TABLE IF NOT EXISTS `language` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `wordId` TEXT, `wordEN` TEXT, `wordTW` TEXT, `wordCN` TEXT, `wordJP` TEXT, `status` TEXT, `urlEN` TEXT, `urlTW` TEXT, `urlCN` TEXT, `urlJP` TEXT)");
                 _db.c("CREATE TABLE IF NOT EXISTS `tube` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` TEXT, `isDel` TEXT, `webId` TEXT, `stId` TEXT, `name` TEXT, `xx` TEXT, `yy` TEXT, `atDate` TEXT, `lengths` TEXT, `view` TEXT, `uTVId` TEXT, `uTVStatus` TEXT, `uTVAmount` TEXT, `sec` TEXT, `ag` TEXT)");
                 // INSERT OR REPLACE keeps room_master_table at a single row with id 42 however
                 // often this runs.
                 _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                 _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"28f4c0ba3eeb30ee821b9e9c949645b3\")");
             }

             @Override
             public void c(android.arch.b.a.b_2 _db) {
                 // The field is assigned first, so a(_db) and every entry of c run with it already
                 // set. Nothing loops when c is null.
                 AppDatabase_Impl.this.a = _db;
                 AppDatabase_Impl.this.a(_db);
                 if (AppDatabase_Impl.this.c != null) {
                     int _size = AppDatabase_Impl.this.c.size();
                     for (int _i = 0; _i < _size; _i++) {
                         AppDatabase_Impl.this.c.get(_i).b(_db);
                     }
                 }
             }

             @Override
             protected void d(android.arch.b.a.b_2 _db) {
                 // Each entry of c receives a(_db) in list order. Nothing runs when c is null.
                 if (AppDatabase_Impl.this.c != null) {
                     int _size = AppDatabase_Impl.this.c.size();
                     for (int _i = 0; _i < _size; _i++) {
                         AppDatabase_Impl.this.c.get(_i).a(_db);
                     }
                 }
             }

             @Override
             protected void e(android.arch.b.a.b_2 _db) {
                 // Expected shape of language: the eleven columns from the CREATE statement in b
                 // with the same names and types, and no foreign keys or indices.
                 final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsLanguage = new HashMap<String, android.arch.b.b.b.a_2.a_3>(11);
                 _columnsLanguage.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
                 _columnsLanguage.put("wordId", new android.arch.b.b.b.a_2.a_3("wordId", "TEXT", false, 0));
                 _columnsLanguage.put("wordEN", new android.arch.b.b.b.a_2.a_3("wordEN", "TEXT", false, 0));
                 _columnsLanguage.put("wordTW", new android.arch.b.b.b.a_2.a_3("wordTW", "TEXT", false, 0));
                 _columnsLanguage.put("wordCN", new android.arch.b.b.b.a_2.a_3("wordCN", "TEXT", false, 0));
                 _columnsLanguage.put("wordJP", new android.arch.b.b.b.a_2.a_3("wordJP", "TEXT", false, 0));
                 _columnsLanguage.put("status", new android.arch.b.b.b.a_2.a_3("status", "TEXT", false, 0));
                 _columnsLanguage.put("urlEN", new android.arch.b.b.b.a_2.a_3("urlEN", "TEXT", false, 0));
                 _columnsLanguage.put("urlTW", new android.arch.b.b.b.a_2.a_3("urlTW", "TEXT", false, 0));
                 _columnsLanguage.put("urlCN", new android.arch.b.b.b.a_2.a_3("urlCN", "TEXT", false, 0));
                 _columnsLanguage.put("urlJP", new android.arch.b.b.b.a_2.a_3("urlJP", "TEXT", false, 0));
                 final HashSet<android.arch.b.b.b.a_2.b_2> _foreignKeysLanguage = new HashSet<android.arch.b.b.b.a_2.b_2>(0);
                 final HashSet<android.arch.b.b.b.a_2.d_2> _indicesLanguage = new HashSet<android.arch.b.b.b.a_2.d_2>(0);
                 final android.arch.b.b.b.a_2 _infoLanguage = new android.arch.b.b.b.a_2("language", _columnsLanguage, _foreignKeysLanguage, _indicesLanguage);
                 // Reads the table as it exists in _db and throws IllegalStateException listing
                 // both the expected and the found layout when they differ.
                 final android.arch.b.b.b.a_2 _existingLanguage = android.arch.b.b.b.a_2.a(_db, "language");
                 if (! _infoLanguage.equals(_existingLanguage)) {
                     throw new IllegalStateException("Migration didn't properly handle language(com.milatra.www.animemusic.database.entity.LanguageEntity).\n"
                             + " Expected:\n" + _infoLanguage + "\n"
                             + " Found:\n" + _existingLanguage);
                 }
                 // Same check for tube: sixteen columns, all TEXT except the integer id, and no
                 // foreign keys or indices.
                 final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsTube = new HashMap<String, android.arch.b.b.b.a_2.a_3>(16);
                 _columnsTube.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
                 _columnsTube.put("clId", new android.arch.b.b.b.a_2.a_3("clId", "TEXT", false, 0));
                 _columnsTube.put("isDel", new android.arch.b.b.b.a_2.a_3("isDel", "TEXT", false, 0));
                 _columnsTube.put("webId", new android.arch.b.b.b.a_2.a_3("webId", "TEXT", false, 0));
                 _columnsTube.put("stId", new android.arch.b.b.b.a_2.a_3("stId", "TEXT", false, 0));
                 _columnsTube.put("name", new android.arch.b.b.b.a_2.a_3("name", "TEXT", false, 0));
                 _columnsTube.put("xx", new android.arch.b.b.b.a_2.a_3("xx", "TEXT", false, 0));
                 _columnsTube.put("yy", new android.arch.b.b.b.a_2.a_3("yy", "TEXT", false, 0));
                 _columnsTube.put("atDate", new android.arch.b.b.b.a_2.a_3("atDate", "TEXT", false, 0));
                 _columnsTube.put("lengths", new android.arch.b.b.b.a_2.a_3("lengths", "TEXT", false, 0));
                 _columnsTube.put("view", new android.arch.b.b.b.a_2.a_3("view", "TEXT", false, 0));
                 _columnsTube.put("uTVId", new android.arch.b.b.b.a_2.a_3("uTVId", "TEXT", false, 0));
                 _columnsTube.put("uTVStatus", new android.arch.b.b.b.a_2.a_3("uTVStatus", "TEXT", false, 0));
                 _columnsTube.put("uTVAmount", new android.arch.b.b.b.a_2.a_3("uTVAmount", "TEXT", false, 0));
                 _columnsTube.put("sec", new android.arch.b.b.b.a_2.a_3("sec", "TEXT", false, 0));
                 _columnsTube.put("ag", new android.arch.b.b.b.a_2.a_3("ag", "TEXT", false, 0));
                 final HashSet<android.arch.b.b.b.a_2.b_2> _foreignKeysTube = new HashSet<android.arch.b.b.b.a_2.b_2>(0);
                 final HashSet<android.arch.b.b.b.a_2.d_2> _indicesTube = new HashSet<android.arch.b.b.b.a_2.d_2>(0);
                 final android.arch.b.b.b.a_2 _infoTube = new android.arch.b.b.b.a_2("tube", _columnsTube, _foreignKeysTube, _indicesTube);
                 final android.arch.b.b.b.a_2 _existingTube = android.arch.b.b.b.a_2.a(_db, "tube");
                 if (! _infoTube.equals(_existingTube)) {
                     throw new IllegalStateException("Migration didn't properly handle tube(com.milatra.www.animemusic.database.entity.TubeListEntity).\n"
                             + " Expected:\n" + _infoTube + "\n"
                             + " Found:\n" + _existingTube);
                 }
             }
         }, "28f4c0ba3eeb30ee821b9e9c949645b3", "cb113679ab39a6777b6d940f581a4684");
         final android.arch.b.a.c_2.b_2 _sqliteConfig = android.arch.b.a.c_2.b_2.a(configuration.b).a(configuration.c).a(_openCallback).a();
         final android.arch.b.a.c_2 _helper = configuration.a.a(_sqliteConfig);
         return _helper;
     }

     @Override
     protected android.arch.b.b.d_2 c() {
         // Names the same two tables that b creates.
         return new android.arch.b.b.d_2(this, "language", "tube");
     }

     /**
      * Created lazily once per database. The volatile field plus the lock makes concurrent callers
      * get the same instance.
      */
     @Override
     public LanguageDao languageDao() {
         if (languageDao != null) {
             return languageDao;
         } else {
             synchronized(this) {
                 if(languageDao == null) {
                     languageDao = new LanguageDaoImpl(this);
                 }
                 return languageDao;
             }
         }
     }

     /**
      * Returns a TubeDaoImpl typed as ItemDao, created once in the same double-checked way.
      */
     @Override
     public ItemDao tubeDao() {
         if (tubeDao != null) {
             return tubeDao;
         } else {
             synchronized(this) {
                 if(tubeDao == null) {
                     tubeDao = new TubeDaoImpl(this);
                 }
                 return tubeDao;
             }
         }
     }
 }
