/*
 * Stores and reads ChannelEntity rows in the SQLite table tube through Room's runtime classes, as
 * the ItemDao implementation. Writes use three helpers built once in the constructor: an insertion
 * adapter, an update adapter and a shared DELETE statement. Each write runs in its own transaction
 * on the one RoomDatabase. Each read borrows a RoomSQLiteQuery, binds its arguments, runs it on
 * that database and rebuilds every cursor row as a ChannelEntity from fifteen string columns plus
 * id. The reads differ only in their WHERE and ORDER BY clauses, and each closes its cursor and
 * releases its query in finally.
 */
package com.milatra.www.animemusic.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.milatra.www.animemusic.database.entity.ChannelEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The unchecked warning comes from the two adapter fields being declared without a type argument,
 * so the calls insert(entities) and handle(entity) made through them are unchecked; the annotation
 * silences that for the whole class.
 */
@SuppressWarnings({"unchecked","deprecation"})
public class TubeDaoImpl implements ItemDao {
    // The single database every method here works on: writes open transactions on it, reads call
    // its query method, and the three helpers below are bound to it in the constructor. It is
    // assigned once, so all helpers and queries always target the same database.
    private final RoomDatabase database;

    // Holds the insertion adapter built in the constructor for ChannelEntity; only insertAll uses
    // it, passing a whole list in one call.
    private final EntityInsertionAdapter insertAdapter;

    // Holds the update adapter built in the constructor; only update uses it, and its statement
    // matches a row by id, so an entity's id must already exist in tube for anything to change.
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    // A reusable DELETE statement with no arguments, used only by deleteAll. As a
    // SharedSQLiteStatement it lets the compiled statement be reused across calls as long as each
    // acquire is matched by a release.
    private final SharedSQLiteStatement deleteAllStatement;

    // Builds the three write helpers up front, each tied to the given database. Nothing runs
    // against the database here; each helper supplies its SQL through a createQuery override, and
    // the statement is prepared from that string when it is first needed.
    public TubeDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<ChannelEntity>(database) {
            // The adapter calls this itself to get the SQL it compiles, so this string is the only
            // place the insert's column list is written down.
            @Override
            public String createQuery() {
                // Column order here fixes the placeholder numbers used in bind: id is 1, clId 2,
                // through ag 16, so adding or moving a column means changing both together.
                // nullif(?, 0) turns an id of 0 into NULL: an entity whose getId() returns 0 is
                // inserted with a NULL id, leaving the value to the table definition, while an id
                // of 5 is inserted as 5. OR ABORT makes a constraint conflict throw and undo the
                // current statement.
                return "INSERT OR ABORT INTO `tube`(`id`,`clId`,`isDel`,`webId`,`stId`,`name`,`xx`,`yy`,`atDate`,`lengths`,`view`,`uTVId`,`uTVStatus`,`uTVAmount`,`sec`,`ag`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Binds one entity into the insert statement in column-list order. Every string field
            // goes through a null check because the Android statement binding rejects a null
            // passed to bindString; a null field is stored as SQL NULL instead. An empty string is
            // not treated as null and is stored as an empty string.
            @Override
            public void bind(SupportSQLiteStatement statement, ChannelEntity item) {
                // Placeholder 1 is wrapped in nullif in the query, so this value is stored as
                // given only when it is not 0.
                statement.bindLong(1, item.getId());
                if (item.getClId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, item.getClId());
                }
                if (item.getIsDel() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, item.getIsDel());
                }
                if (item.getWebId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, item.getWebId());
                }
                if (item.getStId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, item.getStId());
                }
                if (item.getName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, item.getName());
                }
                if (item.getXx() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, item.getXx());
                }
                if (item.getYy() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, item.getYy());
                }
                // atDate is the column findAllOldest and findAllRecent sort on; it is stored as
                // whatever string the entity holds, so their order depends on how these strings
                // compare.
                if (item.getAtDate() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, item.getAtDate());
                }
                // lengths is bound as text; findAllShortest and findAllLongest sort it by its
                // character count first and by the text second.
                if (item.getLengths() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, item.getLengths());
                }
                // view is also bound as text; findAllMostViewed ranks it by character count and
                // then by character order.
                if (item.getView() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, item.getView());
                }
                if (item.getUTVId() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, item.getUTVId());
                }
                if (item.getUTVStatus() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, item.getUTVStatus());
                }
                if (item.getUTVAmount() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, item.getUTVAmount());
                }
                if (item.getSec() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, item.getSec());
                }
                if (item.getAg() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, item.getAg());
                }
            }
        };
        // The update adapter rewrites every column of the matching row from the entity, not only
        // changed ones, so a field left null on the entity becomes NULL in the table.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ChannelEntity>(database) {
            // Like the insert adapter, this adapter asks for its SQL through this method rather
            // than receiving it in the constructor.
            @Override
            public String createQuery() {
                // Seventeen placeholders: sixteen for the SET list, in the same order as the
                // insert columns, and the last for the WHERE match. OR ABORT makes a constraint
                // conflict throw; a WHERE that matches no row is not a conflict and simply changes
                // nothing.
                return "UPDATE OR ABORT `tube` SET `id` = ?,`clId` = ?,`isDel` = ?,`webId` = ?,`stId` = ?,`name` = ?,`xx` = ?,`yy` = ?,`atDate` = ?,`lengths` = ?,`view` = ?,`uTVId` = ?,`uTVStatus` = ?,`uTVAmount` = ?,`sec` = ?,`ag` = ? WHERE `id` = ?";
            }

            // Binds the same sixteen values at the same positions as the insert bind, so the two
            // methods must change together if a column is added.
            @Override
            public void bind(SupportSQLiteStatement statement, ChannelEntity item) {
                // The same id is bound again as placeholder 17, so SET id = ? writes back the
                // value already matched and this statement never moves a row to another id.
                statement.bindLong(1, item.getId());
                if (item.getClId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, item.getClId());
                }
                if (item.getIsDel() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, item.getIsDel());
                }
                if (item.getWebId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, item.getWebId());
                }
                if (item.getStId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, item.getStId());
                }
                if (item.getName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, item.getName());
                }
                if (item.getXx() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, item.getXx());
                }
                if (item.getYy() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, item.getYy());
                }
                if (item.getAtDate() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, item.getAtDate());
                }
                if (item.getLengths() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, item.getLengths());
                }
                if (item.getView() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, item.getView());
                }
                if (item.getUTVId() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, item.getUTVId());
                }
                if (item.getUTVStatus() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, item.getUTVStatus());
                }
                if (item.getUTVAmount() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, item.getUTVAmount());
                }
                if (item.getSec() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, item.getSec());
                }
                if (item.getAg() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, item.getAg());
                }
                // id again for the WHERE clause
                statement.bindLong(17, item.getId());
            }
        };
        // The delete helper; its query takes no arguments, so the statement can be acquired and
        // run without binding anything.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // With no WHERE clause this removes every row of tube; on an empty table it
                // succeeds and removes nothing.
                String query = "DELETE FROM tube";
                return query;
            }
        };
    }

    // Writes one entity's current field values over the row with the same id. If no row has that
    // id, nothing changes and no error is raised; the affected-row count that handle produces is
    // not passed back, so a caller sees the same outcome in both cases. A constraint conflict
    // throws out of this method once the finally block has ended the transaction.
    @Override
    public void update(final ChannelEntity entity) {
        // database.endTransaction() sits in finally, so it runs whether or not the write throws.
        // database.setTransactionSuccessful() is reached only after the write returns normally.
        database.beginTransaction();
        try {
            // handle runs the update adapter's bind for this entity and executes the statement
            // once.
            updateAdapter.handle(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // Inserts every entity in the list as a new row. Because one transaction covers the whole
    // list, either all rows are committed or none are: when one insert throws, the rows written
    // before it are rolled back as the transaction ends without being marked successful. An empty
    // list still opens and commits a transaction that writes nothing.
    @Override
    public void insertAll(final List<ChannelEntity> entities) {
        // The whole list goes through one adapter call between a single pair of the surrounding
        // database calls, not one pair per entity. A conflict on any entity makes the INSERT OR
        // ABORT throw, which skips database.setTransactionSuccessful().
        database.beginTransaction();
        try {
            // This form of insert returns nothing, so ids the database assigns to entities sent
            // with id 0 are not reported to the caller; a later read is needed to see them.
            insertAdapter.insert(entities);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // Empties the tube table in one transaction, reusing the shared statement held in
    // deleteAllStatement instead of compiling a new one each call.
    @Override
    public void deleteAll() {
        // The statement is obtained before the database calls. It is passed back to
        // deleteAllStatement.release only in finally, after database.endTransaction(), so this
        // still happens when execution throws.
        final SupportSQLiteStatement statement = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            // executeUpdateDelete reports the number of rows removed, which is dropped here; an
            // empty table gives 0 and is not an error.
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(statement);
        }
    }

    // Returns every row ordered by atDate ascending, or an empty list when the table is empty; it
    // never returns null. The list is built in full before the cursor closes, so the entities stay
    // usable after the call. Rows whose atDate is NULL sort before all others in ascending order,
    // and rows with equal atDate come in no guaranteed order.
    @Override
    public List<ChannelEntity> findAllOldest() {
        // No arguments are bound, so the 0 passed to acquire below matches the number of
        // placeholders in this query.
        final String query = "SELECT * FROM tube ORDER BY atDate ASC";
        // acquire borrows a query object sized for the given argument count from Room's shared
        // pool; it must be handed back with release, which happens in finally after the cursor is
        // closed.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 0);
        // database.query runs the statement and returns a cursor positioned before the first row;
        // it sits before the try block because there is no cursor to close until it has returned.
        final Cursor cursor = database.query(statement);
        try {
            // Column positions are looked up by name once, before the loop, rather than per row.
            // getColumnIndexOrThrow throws IllegalArgumentException if a name is missing from the
            // result, so renaming a table column without updating these strings fails here at read
            // time.
            final int cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int cursorIndexOfClId = cursor.getColumnIndexOrThrow("clId");
            final int cursorIndexOfIsDel = cursor.getColumnIndexOrThrow("isDel");
            final int cursorIndexOfWebId = cursor.getColumnIndexOrThrow("webId");
            final int cursorIndexOfStId = cursor.getColumnIndexOrThrow("stId");
            final int cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
            final int cursorIndexOfXx = cursor.getColumnIndexOrThrow("xx");
            final int cursorIndexOfYy = cursor.getColumnIndexOrThrow("yy");
            final int cursorIndexOfAtDate = cursor.getColumnIndexOrThrow("atDate");
            final int cursorIndexOfLengths = cursor.getColumnIndexOrThrow("lengths");
            final int cursorIndexOfView = cursor.getColumnIndexOrThrow("view");
            final int cursorIndexOfUTVId = cursor.getColumnIndexOrThrow("uTVId");
            final int cursorIndexOfUTVStatus = cursor.getColumnIndexOrThrow("uTVStatus");
            final int cursorIndexOfUTVAmount = cursor.getColumnIndexOrThrow("uTVAmount");
            final int cursorIndexOfSec = cursor.getColumnIndexOrThrow("sec");
            final int cursorIndexOfAg = cursor.getColumnIndexOrThrow("ag");
            // Presizing with getCount avoids regrowing the list; it also makes the cursor count
            // all rows up front, and for an empty result the list starts with capacity 0 and is
            // returned empty.
            final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(cursor.getCount());
            // moveToNext returns false at once for an empty cursor and otherwise visits each row
            // once in the query's order, so the list keeps the SQL ordering.
            while (cursor.moveToNext()) {
                final ChannelEntity _item;
                final String clId;
                // getString returns null for a NULL column, so null fields survive the round trip
                // from bind to read, and an empty string stays an empty string.
                clId = cursor.getString(cursorIndexOfClId);
                final String isDel;
                isDel = cursor.getString(cursorIndexOfIsDel);
                final String webId;
                webId = cursor.getString(cursorIndexOfWebId);
                final String stId;
                stId = cursor.getString(cursorIndexOfStId);
                final String name;
                name = cursor.getString(cursorIndexOfName);
                final String xx;
                xx = cursor.getString(cursorIndexOfXx);
                final String yy;
                yy = cursor.getString(cursorIndexOfYy);
                final String atDate;
                atDate = cursor.getString(cursorIndexOfAtDate);
                final String lengths;
                lengths = cursor.getString(cursorIndexOfLengths);
                final String view;
                view = cursor.getString(cursorIndexOfView);
                final String uTVId;
                uTVId = cursor.getString(cursorIndexOfUTVId);
                final String uTVStatus;
                uTVStatus = cursor.getString(cursorIndexOfUTVStatus);
                final String uTVAmount;
                uTVAmount = cursor.getString(cursorIndexOfUTVAmount);
                final String sec;
                sec = cursor.getString(cursorIndexOfSec);
                final String ag;
                ag = cursor.getString(cursorIndexOfAg);
                // The constructor receives the fifteen columns other than id, in the table's
                // column order after id; all are String, so the compiler cannot catch two of them
                // passed in swapped positions.
                _item = new ChannelEntity(clId,isDel,webId,stId,name,xx,yy,atDate,lengths,view,uTVId,uTVStatus,uTVAmount,sec,ag);
                // id is not a constructor argument, so it is set on the new object afterwards; it
                // is read with getInt before being handed to setId.
                _item.setId(cursor.getInt(cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed first and the borrowed query then returned to the pool; both
            // run whether the mapping finished or threw, and the list is already fully built when
            // they run on the normal path.
            cursor.close();
            statement.release();
        }
    }

    // Same mapping as findAllOldest with the order reversed: the largest atDate values first. In
    // descending order rows with a NULL atDate come last, so rows with atDate values A < B < C
    // come back as C, B, A, then any NULL rows.
    @Override
    public List<ChannelEntity> findAllRecent() {
        // Only the sort direction differs from the ascending query; the zero argument count and
        // the mapping below are the same.
        final String query = "SELECT * FROM tube ORDER BY atDate DESC";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 0);
        final Cursor cursor = database.query(statement);
        try {
            final int cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int cursorIndexOfClId = cursor.getColumnIndexOrThrow("clId");
            final int cursorIndexOfIsDel = cursor.getColumnIndexOrThrow("isDel");
            final int cursorIndexOfWebId = cursor.getColumnIndexOrThrow("webId");
            final int cursorIndexOfStId = cursor.getColumnIndexOrThrow("stId");
            final int cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
            final int cursorIndexOfXx = cursor.getColumnIndexOrThrow("xx");
            final int cursorIndexOfYy = cursor.getColumnIndexOrThrow("yy");
            final int cursorIndexOfAtDate = cursor.getColumnIndexOrThrow("atDate");
            final int cursorIndexOfLengths = cursor.getColumnIndexOrThrow("lengths");
            final int cursorIndexOfView = cursor.getColumnIndexOrThrow("view");
            final int cursorIndexOfUTVId = cursor.getColumnIndexOrThrow("uTVId");
            final int cursorIndexOfUTVStatus = cursor.getColumnIndexOrThrow("uTVStatus");
            final int cursorIndexOfUTVAmount = cursor.getColumnIndexOrThrow("uTVAmount");
            final int cursorIndexOfSec = cursor.getColumnIndexOrThrow("sec");
            final int cursorIndexOfAg = cursor.getColumnIndexOrThrow("ag");
            final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(cursor.getCount());
            // Each row yields a fresh ChannelEntity and nothing is cached between calls, so
            // calling twice returns two separate lists of separate objects.
            while (cursor.moveToNext()) {
                final ChannelEntity _item;
                final String clId;
                clId = cursor.getString(cursorIndexOfClId);
                final String isDel;
                isDel = cursor.getString(cursorIndexOfIsDel);
                final String webId;
                webId = cursor.getString(cursorIndexOfWebId);
                final String stId;
                stId = cursor.getString(cursorIndexOfStId);
                final String name;
                name = cursor.getString(cursorIndexOfName);
                final String xx;
                xx = cursor.getString(cursorIndexOfXx);
                final String yy;
                yy = cursor.getString(cursorIndexOfYy);
                final String atDate;
                atDate = cursor.getString(cursorIndexOfAtDate);
                final String lengths;
                lengths = cursor.getString(cursorIndexOfLengths);
                final String view;
                view = cursor.getString(cursorIndexOfView);
                final String uTVId;
                uTVId = cursor.getString(cursorIndexOfUTVId);
                final String uTVStatus;
                uTVStatus = cursor.getString(cursorIndexOfUTVStatus);
                final String uTVAmount;
                uTVAmount = cursor.getString(cursorIndexOfUTVAmount);
                final String sec;
                sec = cursor.getString(cursorIndexOfSec);
                final String ag;
                ag = cursor.getString(cursorIndexOfAg);
                _item = new ChannelEntity(clId,isDel,webId,stId,name,xx,yy,atDate,lengths,view,uTVId,uTVStatus,uTVAmount,sec,ag);
                _item.setId(cursor.getInt(cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Same cleanup order as the ascending read: close the cursor, then release the
            // borrowed query.
            cursor.close();
            statement.release();
        }
    }

    // Returns every row with the shortest lengths strings first. Because lengths is text, ordering
    // by character count before the text itself keeps digit strings without leading zeros in
    // numeric order: '99' (2 characters) comes before '100' (3 characters), while text order alone
    // would put '100' first because '1' sorts before '9'.
    @Override
    public List<ChannelEntity> findAllShortest() {
        // Ties on length fall back to text order: '105' and '120' both have three characters, so
        // the second key puts '105' first. A NULL lengths gives a NULL LENGTH, and NULLs sort
        // first in ascending order, so rows without lengths lead the list.
        final String query = "SELECT * FROM tube ORDER BY LENGTH(lengths) ASC, lengths ASC";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 0);
        final Cursor cursor = database.query(statement);
        try {
            final int cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int cursorIndexOfClId = cursor.getColumnIndexOrThrow("clId");
            final int cursorIndexOfIsDel = cursor.getColumnIndexOrThrow("isDel");
            final int cursorIndexOfWebId = cursor.getColumnIndexOrThrow("webId");
            final int cursorIndexOfStId = cursor.getColumnIndexOrThrow("stId");
            final int cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
            final int cursorIndexOfXx = cursor.getColumnIndexOrThrow("xx");
            final int cursorIndexOfYy = cursor.getColumnIndexOrThrow("yy");
            final int cursorIndexOfAtDate = cursor.getColumnIndexOrThrow("atDate");
            final int cursorIndexOfLengths = cursor.getColumnIndexOrThrow("lengths");
            final int cursorIndexOfView = cursor.getColumnIndexOrThrow("view");
            final int cursorIndexOfUTVId = cursor.getColumnIndexOrThrow("uTVId");
            final int cursorIndexOfUTVStatus = cursor.getColumnIndexOrThrow("uTVStatus");
            final int cursorIndexOfUTVAmount = cursor.getColumnIndexOrThrow("uTVAmount");
            final int cursorIndexOfSec = cursor.getColumnIndexOrThrow("sec");
            final int cursorIndexOfAg = cursor.getColumnIndexOrThrow("ag");
            final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(cursor.getCount());
            // Rows are mapped in the order the ORDER BY produced; no further sorting happens in
            // Java.
            while (cursor.moveToNext()) {
                final ChannelEntity _item;
                final String clId;
                clId = cursor.getString(cursorIndexOfClId);
                final String isDel;
                isDel = cursor.getString(cursorIndexOfIsDel);
                final String webId;
                webId = cursor.getString(cursorIndexOfWebId);
                final String stId;
                stId = cursor.getString(cursorIndexOfStId);
                final String name;
                name = cursor.getString(cursorIndexOfName);
                final String xx;
                xx = cursor.getString(cursorIndexOfXx);
                final String yy;
                yy = cursor.getString(cursorIndexOfYy);
                final String atDate;
                atDate = cursor.getString(cursorIndexOfAtDate);
                final String lengths;
                lengths = cursor.getString(cursorIndexOfLengths);
                final String view;
                view = cursor.getString(cursorIndexOfView);
                final String uTVId;
                uTVId = cursor.getString(cursorIndexOfUTVId);
                final String uTVStatus;
                uTVStatus = cursor.getString(cursorIndexOfUTVStatus);
                final String uTVAmount;
                uTVAmount = cursor.getString(cursorIndexOfUTVAmount);
                final String sec;
                sec = cursor.getString(cursorIndexOfSec);
                final String ag;
                ag = cursor.getString(cursorIndexOfAg);
                _item = new ChannelEntity(clId,isDel,webId,stId,name,xx,yy,atDate,lengths,view,uTVId,uTVStatus,uTVAmount,sec,ag);
                _item.setId(cursor.getInt(cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cursor and borrowed query are released here on both the normal and the exceptional
            // path.
            cursor.close();
            statement.release();
        }
    }

    // Mirror of findAllShortest: longest lengths strings first, then text descending among equal
    // lengths. With '99', '100' and '250' the result is '250', '100', '99'. Rows with a NULL
    // lengths come last because NULLs sort last in descending order.
    @Override
    public List<ChannelEntity> findAllLongest() {
        // Both sort keys are descending; making only one of them DESC would reverse the order
        // within each group of equal length but not the groups themselves.
        final String query = "SELECT * FROM tube ORDER BY LENGTH(lengths) DESC, lengths DESC";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 0);
        final Cursor cursor = database.query(statement);
        try {
            final int cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int cursorIndexOfClId = cursor.getColumnIndexOrThrow("clId");
            final int cursorIndexOfIsDel = cursor.getColumnIndexOrThrow("isDel");
            final int cursorIndexOfWebId = cursor.getColumnIndexOrThrow("webId");
            final int cursorIndexOfStId = cursor.getColumnIndexOrThrow("stId");
            final int cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
            final int cursorIndexOfXx = cursor.getColumnIndexOrThrow("xx");
            final int cursorIndexOfYy = cursor.getColumnIndexOrThrow("yy");
            final int cursorIndexOfAtDate = cursor.getColumnIndexOrThrow("atDate");
            final int cursorIndexOfLengths = cursor.getColumnIndexOrThrow("lengths");
            final int cursorIndexOfView = cursor.getColumnIndexOrThrow("view");
            final int cursorIndexOfUTVId = cursor.getColumnIndexOrThrow("uTVId");
            final int cursorIndexOfUTVStatus = cursor.getColumnIndexOrThrow("uTVStatus");
            final int cursorIndexOfUTVAmount = cursor.getColumnIndexOrThrow("uTVAmount");
            final int cursorIndexOfSec = cursor.getColumnIndexOrThrow("sec");
            final int cursorIndexOfAg = cursor.getColumnIndexOrThrow("ag");
            final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(cursor.getCount());
            // An empty table gives no iterations and an empty, non-null list.
            while (cursor.moveToNext()) {
                final ChannelEntity _item;
                final String clId;
                clId = cursor.getString(cursorIndexOfClId);
                final String isDel;
                isDel = cursor.getString(cursorIndexOfIsDel);
                final String webId;
                webId = cursor.getString(cursorIndexOfWebId);
                final String stId;
                stId = cursor.getString(cursorIndexOfStId);
                final String name;
                name = cursor.getString(cursorIndexOfName);
                final String xx;
                xx = cursor.getString(cursorIndexOfXx);
                final String yy;
                yy = cursor.getString(cursorIndexOfYy);
                final String atDate;
                atDate = cursor.getString(cursorIndexOfAtDate);
                final String lengths;
                lengths = cursor.getString(cursorIndexOfLengths);
                final String view;
                view = cursor.getString(cursorIndexOfView);
                final String uTVId;
                uTVId = cursor.getString(cursorIndexOfUTVId);
                final String uTVStatus;
                uTVStatus = cursor.getString(cursorIndexOfUTVStatus);
                final String uTVAmount;
                uTVAmount = cursor.getString(cursorIndexOfUTVAmount);
                final String sec;
                sec = cursor.getString(cursorIndexOfSec);
                final String ag;
                ag = cursor.getString(cursorIndexOfAg);
                _item = new ChannelEntity(clId,isDel,webId,stId,name,xx,yy,atDate,lengths,view,uTVId,uTVStatus,uTVAmount,sec,ag);
                _item.setId(cursor.getInt(cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    // Returns every row ordered first by how many characters name has, shortest first, then by
    // name text among names of equal length. For names 'Zed', 'Abby' and 'Al' the order is 'Al'
    // (2), 'Zed' (3), 'Abby' (4). A NULL name has a NULL length and sorts ahead of all others.
    @Override
    public List<ChannelEntity> findAllByNameLength() {
        // SQLite's LENGTH counts the characters of a text value, not its bytes, so a name with
        // multi-byte characters is measured by how many characters it has.
        final String query = "SELECT * FROM tube ORDER BY LENGTH(name) ASC, name ASC";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 0);
        final Cursor cursor = database.query(statement);
        try {
            final int cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int cursorIndexOfClId = cursor.getColumnIndexOrThrow("clId");
            final int cursorIndexOfIsDel = cursor.getColumnIndexOrThrow("isDel");
            final int cursorIndexOfWebId = cursor.getColumnIndexOrThrow("webId");
            final int cursorIndexOfStId = cursor.getColumnIndexOrThrow("stId");
            final int cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
            final int cursorIndexOfXx = cursor.getColumnIndexOrThrow("xx");
            final int cursorIndexOfYy = cursor.getColumnIndexOrThrow("yy");
            final int cursorIndexOfAtDate = cursor.getColumnIndexOrThrow("atDate");
            final int cursorIndexOfLengths = cursor.getColumnIndexOrThrow("lengths");
            final int cursorIndexOfView = cursor.getColumnIndexOrThrow("view");
            final int cursorIndexOfUTVId = cursor.getColumnIndexOrThrow("uTVId");
            final int cursorIndexOfUTVStatus = cursor.getColumnIndexOrThrow("uTVStatus");
            final int cursorIndexOfUTVAmount = cursor.getColumnIndexOrThrow("uTVAmount");
            final int cursorIndexOfSec = cursor.getColumnIndexOrThrow("sec");
            final int cursorIndexOfAg = cursor.getColumnIndexOrThrow("ag");
            final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(cursor.getCount());
            // Each matching row becomes one list entry in the length-then-name order set by the
            // query.
            while (cursor.moveToNext()) {
                final ChannelEntity _item;
                final String clId;
                clId = cursor.getString(cursorIndexOfClId);
                final String isDel;
                isDel = cursor.getString(cursorIndexOfIsDel);
                final String webId;
                webId = cursor.getString(cursorIndexOfWebId);
                final String stId;
                stId = cursor.getString(cursorIndexOfStId);
                final String name;
                name = cursor.getString(cursorIndexOfName);
                final String xx;
                xx = cursor.getString(cursorIndexOfXx);
                final String yy;
                yy = cursor.getString(cursorIndexOfYy);
                final String atDate;
                atDate = cursor.getString(cursorIndexOfAtDate);
                final String lengths;
                lengths = cursor.getString(cursorIndexOfLengths);
                final String view;
                view = cursor.getString(cursorIndexOfView);
                final String uTVId;
                uTVId = cursor.getString(cursorIndexOfUTVId);
                final String uTVStatus;
                uTVStatus = cursor.getString(cursorIndexOfUTVStatus);
                final String uTVAmount;
                uTVAmount = cursor.getString(cursorIndexOfUTVAmount);
                final String sec;
                sec = cursor.getString(cursorIndexOfSec);
                final String ag;
                ag = cursor.getString(cursorIndexOfAg);
                _item = new ChannelEntity(clId,isDel,webId,stId,name,xx,yy,atDate,lengths,view,uTVId,uTVStatus,uTVAmount,sec,ag);
                _item.setId(cursor.getInt(cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    // Returns every row in a random order chosen by SQLite on each call, so two calls usually give
    // different orders of the same rows; an empty table gives an empty list.
    @Override
    public List<ChannelEntity> findAllShuffled() {
        // RANDOM() is evaluated per row and the rows sorted by those values, so the whole table is
        // read and sorted before the first row reaches the cursor.
        final String query = "SELECT * FROM tube ORDER BY RANDOM()";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 0);
        final Cursor cursor = database.query(statement);
        try {
            final int cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int cursorIndexOfClId = cursor.getColumnIndexOrThrow("clId");
            final int cursorIndexOfIsDel = cursor.getColumnIndexOrThrow("isDel");
            final int cursorIndexOfWebId = cursor.getColumnIndexOrThrow("webId");
            final int cursorIndexOfStId = cursor.getColumnIndexOrThrow("stId");
            final int cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
            final int cursorIndexOfXx = cursor.getColumnIndexOrThrow("xx");
            final int cursorIndexOfYy = cursor.getColumnIndexOrThrow("yy");
            final int cursorIndexOfAtDate = cursor.getColumnIndexOrThrow("atDate");
            final int cursorIndexOfLengths = cursor.getColumnIndexOrThrow("lengths");
            final int cursorIndexOfView = cursor.getColumnIndexOrThrow("view");
            final int cursorIndexOfUTVId = cursor.getColumnIndexOrThrow("uTVId");
            final int cursorIndexOfUTVStatus = cursor.getColumnIndexOrThrow("uTVStatus");
            final int cursorIndexOfUTVAmount = cursor.getColumnIndexOrThrow("uTVAmount");
            final int cursorIndexOfSec = cursor.getColumnIndexOrThrow("sec");
            final int cursorIndexOfAg = cursor.getColumnIndexOrThrow("ag");
            final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(cursor.getCount());
            // The order seen here is fixed for this cursor; shuffling again requires calling the
            // method again.
            while (cursor.moveToNext()) {
                final ChannelEntity _item;
                final String clId;
                clId = cursor.getString(cursorIndexOfClId);
                final String isDel;
                isDel = cursor.getString(cursorIndexOfIsDel);
                final String webId;
                webId = cursor.getString(cursorIndexOfWebId);
                final String stId;
                stId = cursor.getString(cursorIndexOfStId);
                final String name;
                name = cursor.getString(cursorIndexOfName);
                final String xx;
                xx = cursor.getString(cursorIndexOfXx);
                final String yy;
                yy = cursor.getString(cursorIndexOfYy);
                final String atDate;
                atDate = cursor.getString(cursorIndexOfAtDate);
                final String lengths;
                lengths = cursor.getString(cursorIndexOfLengths);
                final String view;
                view = cursor.getString(cursorIndexOfView);
                final String uTVId;
                uTVId = cursor.getString(cursorIndexOfUTVId);
                final String uTVStatus;
                uTVStatus = cursor.getString(cursorIndexOfUTVStatus);
                final String uTVAmount;
                uTVAmount = cursor.getString(cursorIndexOfUTVAmount);
                final String sec;
                sec = cursor.getString(cursorIndexOfSec);
                final String ag;
                ag = cursor.getString(cursorIndexOfAg);
                _item = new ChannelEntity(clId,isDel,webId,stId,name,xx,yy,atDate,lengths,view,uTVId,uTVStatus,uTVAmount,sec,ag);
                _item.setId(cursor.getInt(cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    // Returns every row with the largest view strings first, using the same length-then-text
    // ordering as findAllLongest. For view values '1500', '999' and '1200' the order is '1500',
    // '1200', '999': the four-character values lead, and between them '1500' beats '1200' in text
    // order. Rows with a NULL view come last.
    @Override
    public List<ChannelEntity> findAllMostViewed() {
        // view is quoted with backticks here, unlike the other column names in these read queries;
        // VIEW is an SQL keyword, and the quoting makes it read as a column name.
        final String query = "SELECT * FROM tube ORDER BY LENGTH(`view`) DESC, `view` DESC";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 0);
        final Cursor cursor = database.query(statement);
        try {
            final int cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int cursorIndexOfClId = cursor.getColumnIndexOrThrow("clId");
            final int cursorIndexOfIsDel = cursor.getColumnIndexOrThrow("isDel");
            final int cursorIndexOfWebId = cursor.getColumnIndexOrThrow("webId");
            final int cursorIndexOfStId = cursor.getColumnIndexOrThrow("stId");
            final int cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
            final int cursorIndexOfXx = cursor.getColumnIndexOrThrow("xx");
            final int cursorIndexOfYy = cursor.getColumnIndexOrThrow("yy");
            final int cursorIndexOfAtDate = cursor.getColumnIndexOrThrow("atDate");
            final int cursorIndexOfLengths = cursor.getColumnIndexOrThrow("lengths");
            // The name passed to getColumnIndexOrThrow has no backticks, because quoting only
            // matters in SQL text; the cursor reports the plain column name.
            final int cursorIndexOfView = cursor.getColumnIndexOrThrow("view");
            final int cursorIndexOfUTVId = cursor.getColumnIndexOrThrow("uTVId");
            final int cursorIndexOfUTVStatus = cursor.getColumnIndexOrThrow("uTVStatus");
            final int cursorIndexOfUTVAmount = cursor.getColumnIndexOrThrow("uTVAmount");
            final int cursorIndexOfSec = cursor.getColumnIndexOrThrow("sec");
            final int cursorIndexOfAg = cursor.getColumnIndexOrThrow("ag");
            final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(cursor.getCount());
            while (cursor.moveToNext()) {
                final ChannelEntity _item;
                final String clId;
                clId = cursor.getString(cursorIndexOfClId);
                final String isDel;
                isDel = cursor.getString(cursorIndexOfIsDel);
                final String webId;
                webId = cursor.getString(cursorIndexOfWebId);
                final String stId;
                stId = cursor.getString(cursorIndexOfStId);
                final String name;
                name = cursor.getString(cursorIndexOfName);
                final String xx;
                xx = cursor.getString(cursorIndexOfXx);
                final String yy;
                yy = cursor.getString(cursorIndexOfYy);
                final String atDate;
                atDate = cursor.getString(cursorIndexOfAtDate);
                final String lengths;
                lengths = cursor.getString(cursorIndexOfLengths);
                final String view;
                view = cursor.getString(cursorIndexOfView);
                final String uTVId;
                uTVId = cursor.getString(cursorIndexOfUTVId);
                final String uTVStatus;
                uTVStatus = cursor.getString(cursorIndexOfUTVStatus);
                final String uTVAmount;
                uTVAmount = cursor.getString(cursorIndexOfUTVAmount);
                final String sec;
                sec = cursor.getString(cursorIndexOfSec);
                final String ag;
                ag = cursor.getString(cursorIndexOfAg);
                _item = new ChannelEntity(clId,isDel,webId,stId,name,xx,yy,atDate,lengths,view,uTVId,uTVStatus,uTVAmount,sec,ag);
                _item.setId(cursor.getInt(cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    // Returns rows whose name matches key as a LIKE pattern, in random order. The key is used
    // exactly as given and no wildcards are added: 'love' matches only a name equal to it apart
    // from ASCII letter case, while '%love%' matches any name containing it. A null key is bound
    // as NULL, and name LIKE NULL is never true, so the result is empty.
    @Override
    public List<ChannelEntity> findByKey(final String key) {
        final String query = "SELECT * FROM tube WHERE name LIKE ? ORDER BY RANDOM()";
        // The 1 passed to acquire is the placeholder count, matching the single ? in the query;
        // the placeholder is bound before the query runs.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 1);
        // A null key is bound explicitly as SQL NULL rather than passed to bindString.
        if (key == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, key);
        }
        final Cursor cursor = database.query(statement);
        try {
            final int cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int cursorIndexOfClId = cursor.getColumnIndexOrThrow("clId");
            final int cursorIndexOfIsDel = cursor.getColumnIndexOrThrow("isDel");
            final int cursorIndexOfWebId = cursor.getColumnIndexOrThrow("webId");
            final int cursorIndexOfStId = cursor.getColumnIndexOrThrow("stId");
            final int cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
            final int cursorIndexOfXx = cursor.getColumnIndexOrThrow("xx");
            final int cursorIndexOfYy = cursor.getColumnIndexOrThrow("yy");
            final int cursorIndexOfAtDate = cursor.getColumnIndexOrThrow("atDate");
            final int cursorIndexOfLengths = cursor.getColumnIndexOrThrow("lengths");
            final int cursorIndexOfView = cursor.getColumnIndexOrThrow("view");
            final int cursorIndexOfUTVId = cursor.getColumnIndexOrThrow("uTVId");
            final int cursorIndexOfUTVStatus = cursor.getColumnIndexOrThrow("uTVStatus");
            final int cursorIndexOfUTVAmount = cursor.getColumnIndexOrThrow("uTVAmount");
            final int cursorIndexOfSec = cursor.getColumnIndexOrThrow("sec");
            final int cursorIndexOfAg = cursor.getColumnIndexOrThrow("ag");
            final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(cursor.getCount());
            // Only rows that passed the LIKE test reach this loop, so an unmatched key yields an
            // empty list rather than null.
            while (cursor.moveToNext()) {
                final ChannelEntity _item;
                final String clId;
                clId = cursor.getString(cursorIndexOfClId);
                final String isDel;
                isDel = cursor.getString(cursorIndexOfIsDel);
                final String webId;
                webId = cursor.getString(cursorIndexOfWebId);
                final String stId;
                stId = cursor.getString(cursorIndexOfStId);
                final String name;
                name = cursor.getString(cursorIndexOfName);
                final String xx;
                xx = cursor.getString(cursorIndexOfXx);
                final String yy;
                yy = cursor.getString(cursorIndexOfYy);
                final String atDate;
                atDate = cursor.getString(cursorIndexOfAtDate);
                final String lengths;
                lengths = cursor.getString(cursorIndexOfLengths);
                final String view;
                view = cursor.getString(cursorIndexOfView);
                final String uTVId;
                uTVId = cursor.getString(cursorIndexOfUTVId);
                final String uTVStatus;
                uTVStatus = cursor.getString(cursorIndexOfUTVStatus);
                final String uTVAmount;
                uTVAmount = cursor.getString(cursorIndexOfUTVAmount);
                final String sec;
                sec = cursor.getString(cursorIndexOfSec);
                final String ag;
                ag = cursor.getString(cursorIndexOfAg);
                _item = new ChannelEntity(clId,isDel,webId,stId,name,xx,yy,atDate,lengths,view,uTVId,uTVStatus,uTVAmount,sec,ag);
                _item.setId(cursor.getInt(cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    // Returns the rows whose xx equals the first argument and whose yy equals the second, in
    // random order; both conditions must hold. If either argument is null, its comparison with =
    // is NULL, never true, so the result is empty.
    @Override
    public List<ChannelEntity> findByKeyAndValue(final String xx, final String yy) {
        // xx is bound to placeholder 1 and yy to placeholder 2, following the order of the method
        // parameters.
        final String query = "SELECT * FROM tube WHERE xx = ? AND yy = ? ORDER BY RANDOM()";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 2);
        if (xx == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, xx);
        }
        if (yy == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, yy);
        }
        // Both placeholders are bound before this call; the query runs with the values exactly as
        // given.
        final Cursor cursor = database.query(statement);
        try {
            final int cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int cursorIndexOfClId = cursor.getColumnIndexOrThrow("clId");
            final int cursorIndexOfIsDel = cursor.getColumnIndexOrThrow("isDel");
            final int cursorIndexOfWebId = cursor.getColumnIndexOrThrow("webId");
            final int cursorIndexOfStId = cursor.getColumnIndexOrThrow("stId");
            final int cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
            final int cursorIndexOfXx = cursor.getColumnIndexOrThrow("xx");
            final int cursorIndexOfYy = cursor.getColumnIndexOrThrow("yy");
            final int cursorIndexOfAtDate = cursor.getColumnIndexOrThrow("atDate");
            final int cursorIndexOfLengths = cursor.getColumnIndexOrThrow("lengths");
            final int cursorIndexOfView = cursor.getColumnIndexOrThrow("view");
            final int cursorIndexOfUTVId = cursor.getColumnIndexOrThrow("uTVId");
            final int cursorIndexOfUTVStatus = cursor.getColumnIndexOrThrow("uTVStatus");
            final int cursorIndexOfUTVAmount = cursor.getColumnIndexOrThrow("uTVAmount");
            final int cursorIndexOfSec = cursor.getColumnIndexOrThrow("sec");
            final int cursorIndexOfAg = cursor.getColumnIndexOrThrow("ag");
            final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(cursor.getCount());
            while (cursor.moveToNext()) {
                final ChannelEntity _item;
                final String clId;
                clId = cursor.getString(cursorIndexOfClId);
                final String isDel;
                isDel = cursor.getString(cursorIndexOfIsDel);
                final String webId;
                webId = cursor.getString(cursorIndexOfWebId);
                final String stId;
                stId = cursor.getString(cursorIndexOfStId);
                final String name;
                name = cursor.getString(cursorIndexOfName);
                // The column values are held in xx2 and yy2 because the parameters xx and yy are
                // still in scope, and Java forbids a local variable reusing a parameter's name in
                // the same method. On every returned row these equal the arguments, since the
                // WHERE clause required it.
                final String xx2;
                xx2 = cursor.getString(cursorIndexOfXx);
                final String yy2;
                yy2 = cursor.getString(cursorIndexOfYy);
                final String atDate;
                atDate = cursor.getString(cursorIndexOfAtDate);
                final String lengths;
                lengths = cursor.getString(cursorIndexOfLengths);
                final String view;
                view = cursor.getString(cursorIndexOfView);
                final String uTVId;
                uTVId = cursor.getString(cursorIndexOfUTVId);
                final String uTVStatus;
                uTVStatus = cursor.getString(cursorIndexOfUTVStatus);
                final String uTVAmount;
                uTVAmount = cursor.getString(cursorIndexOfUTVAmount);
                final String sec;
                sec = cursor.getString(cursorIndexOfSec);
                final String ag;
                ag = cursor.getString(cursorIndexOfAg);
                // xx2 and yy2 take the sixth and seventh constructor positions, where the other
                // read methods pass xx and yy.
                _item = new ChannelEntity(clId,isDel,webId,stId,name,xx2,yy2,atDate,lengths,view,uTVId,uTVStatus,uTVAmount,sec,ag);
                _item.setId(cursor.getInt(cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    // Returns rows whose xx is one or two and whose yy is three or four, in random order: the
    // first half of the arguments is tested against xx and the second half against yy. With one
    // 'a', two 'b', three 'c', four 'd', a row with xx 'b' and yy 'c' matches, while xx 'a' with
    // yy 'e' does not. A null argument matches nothing, and passing the same value twice is
    // harmless.
    @Override
    public List<ChannelEntity> findByFourKeys(final String one, final String two, String three, String four) {
        // The parentheses matter: without them AND binds tighter than OR, and the clause would
        // read xx = ? OR (xx = ? AND yy = ?) OR yy = ?.
        final String query = "SELECT * FROM tube WHERE (xx = ? OR xx = ?) AND (yy = ? OR yy = ?) ORDER BY RANDOM()";
        // Four placeholders, bound below from one to four in order; the count passed to acquire
        // has to equal the number of ? in the query.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 4);
        if (one == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, one);
        }
        if (two == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, two);
        }
        if (three == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, three);
        }
        if (four == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, four);
        }
        // All four placeholders are bound before the query runs; null ones simply never compare
        // equal.
        final Cursor cursor = database.query(statement);
        try {
            final int cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int cursorIndexOfClId = cursor.getColumnIndexOrThrow("clId");
            final int cursorIndexOfIsDel = cursor.getColumnIndexOrThrow("isDel");
            final int cursorIndexOfWebId = cursor.getColumnIndexOrThrow("webId");
            final int cursorIndexOfStId = cursor.getColumnIndexOrThrow("stId");
            final int cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
            final int cursorIndexOfXx = cursor.getColumnIndexOrThrow("xx");
            final int cursorIndexOfYy = cursor.getColumnIndexOrThrow("yy");
            final int cursorIndexOfAtDate = cursor.getColumnIndexOrThrow("atDate");
            final int cursorIndexOfLengths = cursor.getColumnIndexOrThrow("lengths");
            final int cursorIndexOfView = cursor.getColumnIndexOrThrow("view");
            final int cursorIndexOfUTVId = cursor.getColumnIndexOrThrow("uTVId");
            final int cursorIndexOfUTVStatus = cursor.getColumnIndexOrThrow("uTVStatus");
            final int cursorIndexOfUTVAmount = cursor.getColumnIndexOrThrow("uTVAmount");
            final int cursorIndexOfSec = cursor.getColumnIndexOrThrow("sec");
            final int cursorIndexOfAg = cursor.getColumnIndexOrThrow("ag");
            final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(cursor.getCount());
            // Each row here already satisfies one xx test and one yy test.
            while (cursor.moveToNext()) {
                final ChannelEntity _item;
                final String clId;
                clId = cursor.getString(cursorIndexOfClId);
                final String isDel;
                isDel = cursor.getString(cursorIndexOfIsDel);
                final String webId;
                webId = cursor.getString(cursorIndexOfWebId);
                final String stId;
                stId = cursor.getString(cursorIndexOfStId);
                final String name;
                name = cursor.getString(cursorIndexOfName);
                final String xx;
                xx = cursor.getString(cursorIndexOfXx);
                final String yy;
                yy = cursor.getString(cursorIndexOfYy);
                final String atDate;
                atDate = cursor.getString(cursorIndexOfAtDate);
                final String lengths;
                lengths = cursor.getString(cursorIndexOfLengths);
                final String view;
                view = cursor.getString(cursorIndexOfView);
                final String uTVId;
                uTVId = cursor.getString(cursorIndexOfUTVId);
                final String uTVStatus;
                uTVStatus = cursor.getString(cursorIndexOfUTVStatus);
                final String uTVAmount;
                uTVAmount = cursor.getString(cursorIndexOfUTVAmount);
                final String sec;
                sec = cursor.getString(cursorIndexOfSec);
                final String ag;
                ag = cursor.getString(cursorIndexOfAg);
                _item = new ChannelEntity(clId,isDel,webId,stId,name,xx,yy,atDate,lengths,view,uTVId,uTVStatus,uTVAmount,sec,ag);
                _item.setId(cursor.getInt(cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    // Same pattern with three values per column: one, two and three are alternatives for xx, and
    // four, five and six are alternatives for yy. A row is returned only if its xx equals one of
    // the first three and its yy one of the last three; with one 'a', two 'b', three 'c', four
    // 'd', five 'e', six 'f', a row with xx 'b' and yy 'f' matches.
    @Override
    public List<ChannelEntity> findBySixKeys(final String one, final String two, final String three, String four, String five, String six) {
        // Grouping keeps each OR chain confined to one column, so the AND joins exactly two
        // conditions.
        final String query = "SELECT * FROM tube WHERE (xx = ? OR xx = ? OR xx = ?) AND (yy = ? OR yy = ? OR yy = ?) ORDER BY RANDOM()";
        // The 6 here matches the six placeholders bound below, one to three for xx and four to six
        // for yy.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 6);
        if (one == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, one);
        }
        if (two == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, two);
        }
        if (three == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, three);
        }
        if (four == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, four);
        }
        if (five == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, five);
        }
        if (six == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, six);
        }
        final Cursor cursor = database.query(statement);
        try {
            final int cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int cursorIndexOfClId = cursor.getColumnIndexOrThrow("clId");
            final int cursorIndexOfIsDel = cursor.getColumnIndexOrThrow("isDel");
            final int cursorIndexOfWebId = cursor.getColumnIndexOrThrow("webId");
            final int cursorIndexOfStId = cursor.getColumnIndexOrThrow("stId");
            final int cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
            final int cursorIndexOfXx = cursor.getColumnIndexOrThrow("xx");
            final int cursorIndexOfYy = cursor.getColumnIndexOrThrow("yy");
            final int cursorIndexOfAtDate = cursor.getColumnIndexOrThrow("atDate");
            final int cursorIndexOfLengths = cursor.getColumnIndexOrThrow("lengths");
            final int cursorIndexOfView = cursor.getColumnIndexOrThrow("view");
            final int cursorIndexOfUTVId = cursor.getColumnIndexOrThrow("uTVId");
            final int cursorIndexOfUTVStatus = cursor.getColumnIndexOrThrow("uTVStatus");
            final int cursorIndexOfUTVAmount = cursor.getColumnIndexOrThrow("uTVAmount");
            final int cursorIndexOfSec = cursor.getColumnIndexOrThrow("sec");
            final int cursorIndexOfAg = cursor.getColumnIndexOrThrow("ag");
            final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(cursor.getCount());
            // Mapping is the same as in the other reads; only the row filter differs.
            while (cursor.moveToNext()) {
                final ChannelEntity _item;
                final String clId;
                clId = cursor.getString(cursorIndexOfClId);
                final String isDel;
                isDel = cursor.getString(cursorIndexOfIsDel);
                final String webId;
                webId = cursor.getString(cursorIndexOfWebId);
                final String stId;
                stId = cursor.getString(cursorIndexOfStId);
                final String name;
                name = cursor.getString(cursorIndexOfName);
                final String xx;
                xx = cursor.getString(cursorIndexOfXx);
                final String yy;
                yy = cursor.getString(cursorIndexOfYy);
                final String atDate;
                atDate = cursor.getString(cursorIndexOfAtDate);
                final String lengths;
                lengths = cursor.getString(cursorIndexOfLengths);
                final String view;
                view = cursor.getString(cursorIndexOfView);
                final String uTVId;
                uTVId = cursor.getString(cursorIndexOfUTVId);
                final String uTVStatus;
                uTVStatus = cursor.getString(cursorIndexOfUTVStatus);
                final String uTVAmount;
                uTVAmount = cursor.getString(cursorIndexOfUTVAmount);
                final String sec;
                sec = cursor.getString(cursorIndexOfSec);
                final String ag;
                ag = cursor.getString(cursorIndexOfAg);
                _item = new ChannelEntity(clId,isDel,webId,stId,name,xx,yy,atDate,lengths,view,uTVId,uTVStatus,uTVAmount,sec,ag);
                _item.setId(cursor.getInt(cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    // Same pattern with five alternatives per column: one to five are compared with xx and six to
    // ten with yy. A caller with fewer than five values for a column can pass null or repeat a
    // value in the unused positions; a null slot matches nothing and a repeated one changes
    // nothing.
    @Override
    public List<ChannelEntity> findByTenKeys(final String one, final String two, final String three, String four, String five, String six, String seven, String eight, String nine, String ten) {
        // Ten placeholders: a row must pass one of the five xx tests and one of the five yy tests,
        // thanks to the parentheses around each OR chain.
        final String query = "SELECT * FROM tube WHERE (xx = ? OR xx = ? OR xx = ? OR xx = ? OR xx = ?) AND (yy = ? OR yy = ? OR yy = ? OR yy = ? OR yy = ?) ORDER BY RANDOM()";
        // The count 10 must match the ten placeholders in the query and the ten bindings below.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 10);
        if (one == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, one);
        }
        if (two == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, two);
        }
        if (three == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, three);
        }
        if (four == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, four);
        }
        if (five == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, five);
        }
        if (six == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, six);
        }
        if (seven == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, seven);
        }
        if (eight == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, eight);
        }
        if (nine == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, nine);
        }
        if (ten == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, ten);
        }
        // The query runs only after all ten placeholders have been bound.
        final Cursor cursor = database.query(statement);
        try {
            final int cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int cursorIndexOfClId = cursor.getColumnIndexOrThrow("clId");
            final int cursorIndexOfIsDel = cursor.getColumnIndexOrThrow("isDel");
            final int cursorIndexOfWebId = cursor.getColumnIndexOrThrow("webId");
            final int cursorIndexOfStId = cursor.getColumnIndexOrThrow("stId");
            final int cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
            final int cursorIndexOfXx = cursor.getColumnIndexOrThrow("xx");
            final int cursorIndexOfYy = cursor.getColumnIndexOrThrow("yy");
            final int cursorIndexOfAtDate = cursor.getColumnIndexOrThrow("atDate");
            final int cursorIndexOfLengths = cursor.getColumnIndexOrThrow("lengths");
            final int cursorIndexOfView = cursor.getColumnIndexOrThrow("view");
            final int cursorIndexOfUTVId = cursor.getColumnIndexOrThrow("uTVId");
            final int cursorIndexOfUTVStatus = cursor.getColumnIndexOrThrow("uTVStatus");
            final int cursorIndexOfUTVAmount = cursor.getColumnIndexOrThrow("uTVAmount");
            final int cursorIndexOfSec = cursor.getColumnIndexOrThrow("sec");
            final int cursorIndexOfAg = cursor.getColumnIndexOrThrow("ag");
            final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(cursor.getCount());
            // Rows arrive in the random order chosen by the query and are kept in that order.
            while (cursor.moveToNext()) {
                final ChannelEntity _item;
                final String clId;
                clId = cursor.getString(cursorIndexOfClId);
                final String isDel;
                isDel = cursor.getString(cursorIndexOfIsDel);
                final String webId;
                webId = cursor.getString(cursorIndexOfWebId);
                final String stId;
                stId = cursor.getString(cursorIndexOfStId);
                final String name;
                name = cursor.getString(cursorIndexOfName);
                final String xx;
                xx = cursor.getString(cursorIndexOfXx);
                final String yy;
                yy = cursor.getString(cursorIndexOfYy);
                final String atDate;
                atDate = cursor.getString(cursorIndexOfAtDate);
                final String lengths;
                lengths = cursor.getString(cursorIndexOfLengths);
                final String view;
                view = cursor.getString(cursorIndexOfView);
                final String uTVId;
                uTVId = cursor.getString(cursorIndexOfUTVId);
                final String uTVStatus;
                uTVStatus = cursor.getString(cursorIndexOfUTVStatus);
                final String uTVAmount;
                uTVAmount = cursor.getString(cursorIndexOfUTVAmount);
                final String sec;
                sec = cursor.getString(cursorIndexOfSec);
                final String ag;
                ag = cursor.getString(cursorIndexOfAg);
                _item = new ChannelEntity(clId,isDel,webId,stId,name,xx,yy,atDate,lengths,view,uTVId,uTVStatus,uTVAmount,sec,ag);
                _item.setId(cursor.getInt(cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cursor closed, then the borrowed query returned to the pool, as in every read here.
            cursor.close();
            statement.release();
        }
    }

    // Returns the first row whose stId equals key, or null when none does. This query does not
    // limit stId to one row: if several rows share a stId, only the first one the cursor yields is
    // mapped, and since there is no ORDER BY which row that is is not fixed. A null key is bound
    // as NULL, stId = NULL is never true, and the result is null.
    @Override
    public ChannelEntity findOne(final String key) {
        final String query = "SELECT * FROM tube WHERE stId = ?";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 1);
        if (key == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, key);
        }
        final Cursor cursor = database.query(statement);
        try {
            final int cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int cursorIndexOfClId = cursor.getColumnIndexOrThrow("clId");
            final int cursorIndexOfIsDel = cursor.getColumnIndexOrThrow("isDel");
            final int cursorIndexOfWebId = cursor.getColumnIndexOrThrow("webId");
            final int cursorIndexOfStId = cursor.getColumnIndexOrThrow("stId");
            final int cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
            final int cursorIndexOfXx = cursor.getColumnIndexOrThrow("xx");
            final int cursorIndexOfYy = cursor.getColumnIndexOrThrow("yy");
            final int cursorIndexOfAtDate = cursor.getColumnIndexOrThrow("atDate");
            final int cursorIndexOfLengths = cursor.getColumnIndexOrThrow("lengths");
            final int cursorIndexOfView = cursor.getColumnIndexOrThrow("view");
            final int cursorIndexOfUTVId = cursor.getColumnIndexOrThrow("uTVId");
            final int cursorIndexOfUTVStatus = cursor.getColumnIndexOrThrow("uTVStatus");
            final int cursorIndexOfUTVAmount = cursor.getColumnIndexOrThrow("uTVAmount");
            final int cursorIndexOfSec = cursor.getColumnIndexOrThrow("sec");
            final int cursorIndexOfAg = cursor.getColumnIndexOrThrow("ag");
            final ChannelEntity _result;
            // moveToFirst returns false for an empty cursor, which selects the null branch; any
            // rows after the first are ignored.
            if(cursor.moveToFirst()) {
                final String clId;
                clId = cursor.getString(cursorIndexOfClId);
                final String isDel;
                isDel = cursor.getString(cursorIndexOfIsDel);
                final String webId;
                webId = cursor.getString(cursorIndexOfWebId);
                final String stId;
                stId = cursor.getString(cursorIndexOfStId);
                final String name;
                name = cursor.getString(cursorIndexOfName);
                final String xx;
                xx = cursor.getString(cursorIndexOfXx);
                final String yy;
                yy = cursor.getString(cursorIndexOfYy);
                final String atDate;
                atDate = cursor.getString(cursorIndexOfAtDate);
                final String lengths;
                lengths = cursor.getString(cursorIndexOfLengths);
                final String view;
                view = cursor.getString(cursorIndexOfView);
                final String uTVId;
                uTVId = cursor.getString(cursorIndexOfUTVId);
                final String uTVStatus;
                uTVStatus = cursor.getString(cursorIndexOfUTVStatus);
                final String uTVAmount;
                uTVAmount = cursor.getString(cursorIndexOfUTVAmount);
                final String sec;
                sec = cursor.getString(cursorIndexOfSec);
                final String ag;
                ag = cursor.getString(cursorIndexOfAg);
                _result = new ChannelEntity(clId,isDel,webId,stId,name,xx,yy,atDate,lengths,view,uTVId,uTVStatus,uTVAmount,sec,ag);
                // As in the list reads, id is set after construction because the constructor does
                // not take it.
                _result.setId(cursor.getInt(cursorIndexOfId));
            } else {
                // Callers get null rather than an exception or an empty entity when no stId
                // matches, so they must check before use.
                _result = null;
            }
            return _result;
        } finally {
            // The single entity is fully built before cleanup, so it stays valid after the cursor
            // is closed.
            cursor.close();
            statement.release();
        }
    }

    // Returns every row ordered by name text. With SQLite's default BINARY collation this compares
    // character codes, so 'Zed' sorts before 'abby' because uppercase letters come before
    // lowercase ones. Rows with a NULL name come first. Unlike findAllByNameLength, length plays
    // no part here, so 'Abby' comes before 'Al'.
    @Override
    public List<ChannelEntity> findAll() {
        // A single sort key, so rows with equal names come back in no guaranteed order.
        final String query = "SELECT * FROM tube ORDER BY name ASC";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 0);
        final Cursor cursor = database.query(statement);
        try {
            final int cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int cursorIndexOfClId = cursor.getColumnIndexOrThrow("clId");
            final int cursorIndexOfIsDel = cursor.getColumnIndexOrThrow("isDel");
            final int cursorIndexOfWebId = cursor.getColumnIndexOrThrow("webId");
            final int cursorIndexOfStId = cursor.getColumnIndexOrThrow("stId");
            final int cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
            final int cursorIndexOfXx = cursor.getColumnIndexOrThrow("xx");
            final int cursorIndexOfYy = cursor.getColumnIndexOrThrow("yy");
            final int cursorIndexOfAtDate = cursor.getColumnIndexOrThrow("atDate");
            final int cursorIndexOfLengths = cursor.getColumnIndexOrThrow("lengths");
            final int cursorIndexOfView = cursor.getColumnIndexOrThrow("view");
            final int cursorIndexOfUTVId = cursor.getColumnIndexOrThrow("uTVId");
            final int cursorIndexOfUTVStatus = cursor.getColumnIndexOrThrow("uTVStatus");
            final int cursorIndexOfUTVAmount = cursor.getColumnIndexOrThrow("uTVAmount");
            final int cursorIndexOfSec = cursor.getColumnIndexOrThrow("sec");
            final int cursorIndexOfAg = cursor.getColumnIndexOrThrow("ag");
            final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(cursor.getCount());
            // Each row is mapped in the order set by the name sort.
            while (cursor.moveToNext()) {
                final ChannelEntity _item;
                final String clId;
                clId = cursor.getString(cursorIndexOfClId);
                final String isDel;
                isDel = cursor.getString(cursorIndexOfIsDel);
                final String webId;
                webId = cursor.getString(cursorIndexOfWebId);
                final String stId;
                stId = cursor.getString(cursorIndexOfStId);
                final String name;
                name = cursor.getString(cursorIndexOfName);
                final String xx;
                xx = cursor.getString(cursorIndexOfXx);
                final String yy;
                yy = cursor.getString(cursorIndexOfYy);
                final String atDate;
                atDate = cursor.getString(cursorIndexOfAtDate);
                final String lengths;
                lengths = cursor.getString(cursorIndexOfLengths);
                final String view;
                view = cursor.getString(cursorIndexOfView);
                final String uTVId;
                uTVId = cursor.getString(cursorIndexOfUTVId);
                final String uTVStatus;
                uTVStatus = cursor.getString(cursorIndexOfUTVStatus);
                final String uTVAmount;
                uTVAmount = cursor.getString(cursorIndexOfUTVAmount);
                final String sec;
                sec = cursor.getString(cursorIndexOfSec);
                final String ag;
                ag = cursor.getString(cursorIndexOfAg);
                _item = new ChannelEntity(clId,isDel,webId,stId,name,xx,yy,atDate,lengths,view,uTVId,uTVStatus,uTVAmount,sec,ag);
                _item.setId(cursor.getInt(cursorIndexOfId));
                _result.add(_item);
            }
            // An empty table gives an empty list, never null.
            return _result;
        } finally {
            // Same cleanup order as the other reads: the cursor closes before the borrowed query
            // goes back to Room's pool.
            cursor.close();
            statement.release();
        }
    }
}
