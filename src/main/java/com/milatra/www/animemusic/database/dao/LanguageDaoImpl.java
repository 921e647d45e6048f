/*
 * Implements LanguageDao over the `language` table of a RoomDatabase. It builds one reusable
 * insert adapter and one shared delete statement in the constructor. findByWordId binds the id,
 * reads at most one row and maps its eleven columns into a DbEntry. insertAll and deleteAll each
 * run inside their own transaction, so a failure part way leaves the table as it was.
 */
package com.milatra.www.animemusic.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.milatra.www.animemusic.database.entity.DbEntry;

import java.util.List;

public class LanguageDaoImpl implements LanguageDao {
  private final RoomDatabase __db;

  /**
   * Owns the INSERT statement and binds one DbEntry per row, so insertAll can write a whole list
   * with one prepared statement.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDbEntry;

  /**
   * Shared so repeated deleteAll calls reuse one compiled statement; acquire and release must stay
   * paired.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LanguageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbEntry = new EntityInsertionAdapter<DbEntry>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL instead of 0; OR ABORT makes a constraint
        // violation throw and abort the statement.
        return "INSERT OR ABORT INTO `language`(`id`,`wordId`,`wordEN`,`wordTW`,`wordCN`,`wordJP`,`status`,`urlEN`,`urlTW`,`urlCN`,`urlJP`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbEntry value) {
        // Placeholders are 1-based and follow the column list in order, so moving a column means
        // renumbering every later bind.
        stmt.bindLong(1, value.getId());
        // bindString does not accept null, so each nullable text field takes the bindNull branch
        // instead.
        if (value.getWordId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWordId());
        }
        if (value.getWordEN() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWordEN());
        }
        if (value.getWordTW() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getWordTW());
        }
        if (value.getWordCN() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getWordCN());
        }
        if (value.getWordJP() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getWordJP());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStatus());
        }
        if (value.getUrlEN() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUrlEN());
        }
        if (value.getUrlTW() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUrlTW());
        }
        if (value.getUrlCN() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUrlCN());
        }
        if (value.getUrlJP() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUrlJP());
        }
      }
    };
    // Runs with no bind arguments, so the same compiled statement can be handed out again on each
    // deleteAll.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM language";
      }
    };
  }

  @Override
  public DbEntry findByWordId(final String wordId) {
    // The second argument is the count of placeholders, here the single wordId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM language WHERE wordId = ?", 1);
    int _argIndex = 1;
    // A null wordId binds NULL, and `wordId = NULL` never matches in SQL, so a null argument
    // always returns null.
    if (wordId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, wordId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are found by name, so the query can use SELECT *; a missing column throws rather
      // than reading the wrong index.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfWordId = _cursor.getColumnIndexOrThrow("wordId");
      final int _cursorIndexOfWordEN = _cursor.getColumnIndexOrThrow("wordEN");
      final int _cursorIndexOfWordTW = _cursor.getColumnIndexOrThrow("wordTW");
      final int _cursorIndexOfWordCN = _cursor.getColumnIndexOrThrow("wordCN");
      final int _cursorIndexOfWordJP = _cursor.getColumnIndexOrThrow("wordJP");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUrlEN = _cursor.getColumnIndexOrThrow("urlEN");
      final int _cursorIndexOfUrlTW = _cursor.getColumnIndexOrThrow("urlTW");
      final int _cursorIndexOfUrlCN = _cursor.getColumnIndexOrThrow("urlCN");
      final int _cursorIndexOfUrlJP = _cursor.getColumnIndexOrThrow("urlJP");
      final DbEntry _result;
      // Only the first row is read. Other rows sharing the wordId are ignored, and no row gives
      // null.
      if(_cursor.moveToFirst()) {
        final String _tmpWordId;
        _tmpWordId = _cursor.getString(_cursorIndexOfWordId);
        final String _tmpWordEN;
        _tmpWordEN = _cursor.getString(_cursorIndexOfWordEN);
        final String _tmpWordTW;
        _tmpWordTW = _cursor.getString(_cursorIndexOfWordTW);
        final String _tmpWordCN;
        _tmpWordCN = _cursor.getString(_cursorIndexOfWordCN);
        final String _tmpWordJP;
        _tmpWordJP = _cursor.getString(_cursorIndexOfWordJP);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpUrlEN;
        _tmpUrlEN = _cursor.getString(_cursorIndexOfUrlEN);
        final String _tmpUrlTW;
        _tmpUrlTW = _cursor.getString(_cursorIndexOfUrlTW);
        final String _tmpUrlCN;
        _tmpUrlCN = _cursor.getString(_cursorIndexOfUrlCN);
        final String _tmpUrlJP;
        _tmpUrlJP = _cursor.getString(_cursorIndexOfUrlJP);
        _result = new DbEntry(_tmpWordId,_tmpWordEN,_tmpWordTW,_tmpWordCN,_tmpWordJP,_tmpStatus,_tmpUrlEN,_tmpUrlTW,_tmpUrlCN,_tmpUrlJP);
        // The constructor takes no id, so the stored id is set afterwards.
        _result.setId(_cursor.getInt(_cursorIndexOfId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when reading throws, closing the cursor and returning the query object to its
      // pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(List<DbEntry> entries) {
    // If one row aborts, setTransactionSuccessful is skipped and endTransaction rolls back the
    // rows already inserted, so either all entries are stored or none.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbEntry.insert(entries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Acquired before the transaction and released in finally, after endTransaction, so the shared
    // statement is always returned.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
