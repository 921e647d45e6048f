/*
 * Supplies the concrete schema and DAO access for the two tables, language and tube.
 * createOpenHelper wraps a RoomOpenHelper delegate for schema version 1, whose callbacks create,
 * drop, validate and open the tables. It then passes that delegate to the configured SQLite open
 * helper factory. The invalidation tracker watches both tables, and clearAllTables empties them in
 * a single transaction. Each DAO accessor builds its implementation on first use under a lock on
 * this object, then returns the cached instance held in a volatile field.
 */
package com.milatra.www.animemusic.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.milatra.www.animemusic.database.dao.ItemDao;
import com.milatra.www.animemusic.database.dao.LanguageDao;
import com.milatra.www.animemusic.database.dao.LanguageDaoImpl;
import com.milatra.www.animemusic.database.dao.TubeDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

 public class AppDatabase_Impl extends AppDatabase {
     /**
      * Written once, inside the lock in languageDao(). Being volatile, the unlocked read there
      * sees the fully built object.
      */
     private volatile LanguageDao languageDao;

     private volatile ItemDao tubeDao;

     /**
      * RoomOpenHelper calls createAllTables for a new file. On a version change it either runs
      * migrations and then validateMigration, or, under destructive fallback, runs dropAllTables
      * and then createAllTables. The returned helper comes from
      * configuration.sqliteOpenHelperFactory, configured with this callback and the database name.
      */
     @Override
     protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
         // The first hash string passed after this callback is the same value that createAllTables
         // inserts into room_master_table. Edit both together.
         final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
             // Runs during a destructive reset. IF EXISTS keeps it from failing when a table was
             // never created.
             @Override
             public void dropAllTables(SupportSQLiteDatabase _db) {
                 _db.execSQL("DROP TABLE IF EXISTS `language`");
                 _db.execSQL("DROP TABLE IF EXISTS `tube`");
             }

             @Override
             public void createAllTables(SupportSQLiteDatabase _db) {
                 // Every column here must match the expected maps in validateMigration by name,
                 // declared type and key, or validateMigration throws for that table.
                 _db.execSQL("CREATE TABLE IF NOT EXISTS `language` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `wordId` TEXT, `wordEN` TEXT, `wordTW` TEXT, `wordCN` TEXT, `wordJP` TEXT, `status` TEXT, `urlEN` TEXT, `urlTW` TEXT, `urlCN` TEXT, `urlJP` TEXT)");
                 // Sixteen columns. Only id is an INTEGER key; every other column is nullable
                 // TEXT.
                 _db.execSQL("CREATE TABLE IF NOT EXISTS `tube` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` TEXT, `isDel` TEXT, `webId` TEXT, `stId` TEXT, `name` TEXT, `xx` TEXT, `yy` TEXT, `atDate` TEXT, `lengths` TEXT, `view` TEXT, `uTVId` TEXT, `uTVStatus` TEXT, `uTVAmount` TEXT, `sec` TEXT, `ag` TEXT)");
                 // room_master_table holds one row with id 42. Room compares that row's hash with
                 // the expected one on every open. INSERT OR REPLACE keeps it at a single row even
                 // if creation runs again.
                 _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                 _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"28f4c0ba3eeb30ee821b9e9c949645b3\")");
             }

             @Override
             public void onOpen(SupportSQLiteDatabase _db) {
                 // The field is assigned first, so internalInitInvalidationTracker(_db) and every
                 // entry of mCallbacks run with it already set. Nothing loops when mCallbacks is null.
                 AppDatabase_Impl.this.mDatabase = _db;
                 // Starts change tracking for the tables named in createInvalidationTracker.
                 // Queries observing language or tube rely on this.
                 AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                 if (AppDatabase_Impl.this.mCallbacks != null) {
                     int _size = AppDatabase_Impl.this.mCallbacks.size();
                     for (int _i = 0; _i < _size; _i++) {
                         AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                     }
                 }
             }

             @Override
             protected void onCreate(SupportSQLiteDatabase _db) {
                 // Each entry of mCallbacks receives onCreate(_db) in list order. Nothing runs when
                 // mCallbacks is null.
                 if (AppDatabase_Impl.this.mCallbacks != null) {
                     int _size = AppDatabase_Impl.this.mCallbacks.size();
                     for (int _i = 0; _i < _size; _i++) {
                         AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                     }
                 }
             }

             @Override
             protected void validateMigration(SupportSQLiteDatabase _db) {
                 // Expected shape of language: the eleven columns from the CREATE statement in
                 // createAllTables with the same names and types, and no foreign keys or indices.
                 final HashMap<String, TableInfo.Column> _columnsLanguage = new HashMap<String, TableInfo.Column>(11);
                 // The Column arguments are name, declared type, NOT NULL flag and primary-key
                 // position. For example, "true, 1" makes id non-null and the first key column,
                 // while "false, 0" makes a column nullable and outside the key.
                 _columnsLanguage.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                 _columnsLanguage.put("wordId", new TableInfo.Column("wordId", "TEXT", false, 0));
                 _columnsLanguage.put("wordEN", new TableInfo.Column("wordEN", "TEXT", false, 0));
                 _columnsLanguage.put("wordTW", new TableInfo.Column("wordTW", "TEXT", false, 0));
                 _columnsLanguage.put("wordCN", new TableInfo.Column("wordCN", "TEXT", false, 0));
                 _columnsLanguage.put("wordJP", new TableInfo.Column("wordJP", "TEXT", false, 0));
                 _columnsLanguage.put("status", new TableInfo.Column("status", "TEXT", false, 0));
                 _columnsLanguage.put("urlEN", new TableInfo.Column("urlEN", "TEXT", false, 0));
                 _columnsLanguage.put("urlTW", new TableInfo.Column("urlTW", "TEXT", false, 0));
                 _columnsLanguage.put("urlCN", new TableInfo.Column("urlCN", "TEXT", false, 0));
                 _columnsLanguage.put("urlJP", new TableInfo.Column("urlJP", "TEXT", false, 0));
                 final HashSet<TableInfo.ForeignKey> _foreignKeysLanguage = new HashSet<TableInfo.ForeignKey>(0);
                 final HashSet<TableInfo.Index> _indicesLanguage = new HashSet<TableInfo.Index>(0);
                 final TableInfo _infoLanguage = new TableInfo("language", _columnsLanguage, _foreignKeysLanguage, _indicesLanguage);
                 // Reads the live schema of the table from _db, so the check compares the file as
                 // it actually is.
                 final TableInfo _existingLanguage = TableInfo.read(_db, "language");
                 // The comparison covers columns, foreign keys and indices. A missing, extra or
                 // retyped column makes it fail, and the exception aborts opening the database.
                 if (! _infoLanguage.equals(_existingLanguage)) {
                     throw new IllegalStateException("Migration didn't properly handle language(com.milatra.www.animemusic.database.entity.LanguageEntity).\n"
                             + " Expected:\n" + _infoLanguage + "\n"
                             + " Found:\n" + _existingLanguage);
                 }
                 // Performs the same check for tube against its sixteen expected columns.
                 final HashMap<String, TableInfo.Column> _columnsTube = new HashMap<String, TableInfo.Column>(16);
                 _columnsTube.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                 _columnsTube.put("clId", new TableInfo.Column("clId", "TEXT", false, 0));
                 _columnsTube.put("isDel", new TableInfo.Column("isDel", "TEXT", false, 0));
                 _columnsTube.put("webId", new TableInfo.Column("webId", "TEXT", false, 0));
                 _columnsTube.put("stId", new TableInfo.Column("stId", "TEXT", false, 0));
                 _columnsTube.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                 _columnsTube.put("xx", new TableInfo.Column("xx", "TEXT", false, 0));
                 _columnsTube.put("yy", new TableInfo.Column("yy", "TEXT", false, 0));
                 _columnsTube.put("atDate", new TableInfo.Column("atDate", "TEXT", false, 0));
                 _columnsTube.put("lengths", new TableInfo.Column("lengths", "TEXT", false, 0));
                 _columnsTube.put("view", new TableInfo.Column("view", "TEXT", false, 0));
                 _columnsTube.put("uTVId", new TableInfo.Column("uTVId", "TEXT", false, 0));
                 _columnsTube.put("uTVStatus", new TableInfo.Column("uTVStatus", "TEXT", false, 0));
                 _columnsTube.put("uTVAmount", new TableInfo.Column("uTVAmount", "TEXT", false, 0));
                 _columnsTube.put("sec", new TableInfo.Column("sec", "TEXT", false, 0));
                 _columnsTube.put("ag", new TableInfo.Column("ag", "TEXT", false, 0));
                 final HashSet<TableInfo.ForeignKey> _foreignKeysTube = new HashSet<TableInfo.ForeignKey>(0);
                 final HashSet<TableInfo.Index> _indicesTube = new HashSet<TableInfo.Index>(0);
                 final TableInfo _infoTube = new TableInfo("tube", _columnsTube, _foreignKeysTube, _indicesTube);
                 final TableInfo _existingTube = TableInfo.read(_db, "tube");
                 if (! _infoTube.equals(_existingTube)) {
                     throw new IllegalStateException("Migration didn't properly handle tube(com.milatra.www.animemusic.database.entity.TubeListEntity).\n"
                             + " Expected:\n" + _infoTube + "\n"
                             + " Found:\n" + _existingTube);
                 }
             }
         }, "28f4c0ba3eeb30ee821b9e9c949645b3", "cb113679ab39a6777b6d940f581a4684");
         // The helper receives the application's context, the database file name and the callback
         // above. Creation, upgrade and open events then reach the delegate.
         final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
         final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
         return _helper;
     }

     @Override
     protected InvalidationTracker createInvalidationTracker() {
         // Names the same two tables that createAllTables creates.
         return new InvalidationTracker(this, "language", "tube");
     }

     /**
      * Removes all rows but keeps both tables. If either DELETE throws, setTransactionSuccessful
      * is skipped, so endTransaction rolls back and neither table is emptied.
      */
     @Override
     public void clearAllTables() {
         // getWritableDatabase opens the file if it is not open yet, which can run the create or
         // validate callbacks first.
         final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
         beginTransaction();
         try {
             _db.execSQL("DELETE FROM `language`");
             _db.execSQL("DELETE FROM `tube`");
             setTransactionSuccessful();
         } finally {
             endTransaction();
         }
     }

     @Override
     public LanguageDao languageDao() {
         if (languageDao != null) {
             return languageDao;
         } else {
             // The second null check inside the lock stops two threads that both saw null from
             // each building a DAO. Both return the same object.
             synchronized(this) {
                 if(languageDao == null) {
                     languageDao = new LanguageDaoImpl(this);
                 }
                 return languageDao;
             }
         }
     }

     /**
      * Follows the same lazy, locked pattern as languageDao(), building one TubeDaoImpl bound to
      * this database.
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
