/*
 * Implements UserDao by hand against Room's runtime classes for the User table. The constructor
 * builds one reusable adapter or shared statement for each write: insert, delete by id, update by
 * id, and delete all. Each write method wraps its adapter in a transaction. Each read acquires a
 * pooled RoomSQLiteQuery, binds C_User where needed and runs it through DBUtil.query. It then
 * copies the cursor columns into CachedItem objects and closes the cursor and releases the query
 * in finally.
 */
package app.user.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.db.entity.CachedItem;

public final class UserDaoImpl implements UserDao {

    public final RoomDatabase database;

    public final EntityInsertionAdapter<CachedItem> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<CachedItem> deleteAdapter;

    public final EntityDeletionOrUpdateAdapter<CachedItem> updateAdapter;

    public final SharedSQLiteStatement deleteAllStatement;

    public UserDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<CachedItem>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `User` (`id`,`C_User`,`name`,`image`,`cover`,`info_cok`) VALUES (nullif(?, 0),?,?,?,?,?)"; }
            @Override
            public void bind(SupportSQLiteStatement stmt, CachedItem entity) {
                // Bind indexes 1 to 6 follow the column list in createQuery, so reordering one
                // side without the other writes values into the wrong columns; null fields are
                // bound as SQL NULL.
                stmt.bindLong(1, entity.getItemId());
                if (entity.getUser() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getUser());
                }
                if (entity.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.getTitle());
                }
                if (entity.getImageUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.getImageUrl());
                }
                if (entity.getCoverUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, entity.getCoverUrl());
                }
                if(entity.getInfo() == null){
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, entity.getInfo());
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<CachedItem>(database) {
            @Override
            public String createQuery() {
                // Only the id is bound, so the entity's other fields play no part; an id with no
                // row deletes nothing.
                return "DELETE FROM `User` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CachedItem entity) {
                stmt.bindLong(1, entity.getItemId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<CachedItem>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE makes the update remove another row that would break a uniqueness
                // constraint instead of failing; the seventh placeholder is the WHERE key.
                return "UPDATE OR REPLACE `User` SET `id` = ?,`C_User` = ?,`name` = ?,`image` = ?,`cover` = ?,`info_cok` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CachedItem entity) {
                stmt.bindLong(1, entity.getItemId());
                if (entity.getUser() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getUser());
                }

                if (entity.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.getTitle());
                }
                if (entity.getImageUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.getImageUrl());
                }

                if (entity.getCoverUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, entity.getCoverUrl());
                }

                if(entity.getInfo() == null){
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, entity.getInfo());
                }
                // Binding the same id to both SET and WHERE keeps the row's key unchanged; an
                // entity whose id has no row updates nothing.
                stmt.bindLong(7, entity.getItemId());
            }
        };
        // A SharedSQLiteStatement compiles its SQL once and hands the same statement out through
        // acquire and release.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM User";
            }
        };
    }

    @Override
    public void insertUser(CachedItem user) {
        // Room's check that throws when this blocking call is made inside a suspending
        // transaction.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // If insert throws, setTransactionSuccessful is skipped, and endTransaction then rolls
            // the insert back.
            this.insertionAdapter.insert(user);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void deleteUser(CachedItem user) {
        this.database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            this.deleteAdapter.handle(user);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void updateUser(CachedItem user) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.updateAdapter.handle(user);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public List<CachedItem> getAllUsers() {
        String _sql = "SELECT * FROM User";
        // The second argument is the number of bind parameters, zero here; the query object comes
        // from a pool and must be released, which the finally block does.
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 0);

        this.database.assertNotSuspendingTransaction();
        // Runs without copying the cursor and with no cancellation signal.
        final Cursor cursor = DBUtil.query(database, _stmt, false, null);

        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
            // before any row is read; the finally still closes the cursor.
            final int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int cursorIndexOfC_USER = CursorUtil.getColumnIndexOrThrow(cursor, "C_User");
            final int cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(cursor, "image");
            final int cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(cursor, "cover");
            final int cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(cursor, "info_cok");

            // Sized to the row count, so it comes back empty when no row is stored.
            final List<CachedItem> _result = new ArrayList<>(cursor.getCount());

            while(cursor.moveToNext()) {

                final CachedItem _item;
                _item = new CachedItem();
                _item.setItemId(cursor.getInt(cursorIndexOfId));
                // getString returns null for a NULL column, so fields stored as null come back
                // null.
                _item.setUser(cursor.getString(cursorIndexOfC_USER));
                _item.setTitle(cursor.getString(cursorIndexOfName));
                _item.setImageUrl(cursor.getString(cursorIndexOfImage));
                _item.setCoverUrl(cursor.getString(cursorIndexOfCover));
                _item.setInfo(cursor.getString(cursorIndexOfInfo));
                _result.add(_item);
            }

            return _result;
        } finally {
            cursor.close();
            _stmt.release();
        }

    }

    @Override
    public CachedItem getUser(String C_User) {
        String _sql = "SELECT * FROM User WHERE C_User =?";
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 1);
        // A null C_User is bound as SQL NULL; because NULL = NULL is not true in SQL, no row
        // matches and null is returned.
        if (C_User == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, C_User);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, _stmt, false, null);
        try {
            final int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int cursorIndexOfuser = CursorUtil.getColumnIndexOrThrow(cursor, "C_User");
            final int cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(cursor, "image");
            final int cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(cursor, "cover");
            final int cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(cursor, "info_cok");

            final CachedItem _result;
            // Only the first matching row is read; if several rows share a C_User, the rest are
            // ignored.
            if (cursor.moveToFirst()) {
                _result = new CachedItem();
                _result.setItemId(cursor.getInt(cursorIndexOfId));
                _result.setUser(cursor.getString(cursorIndexOfuser));
                _result.setTitle(cursor.getString(cursorIndexOfName));
                _result.setImageUrl(cursor.getString(cursorIndexOfImage));
                _result.setCoverUrl(cursor.getString(cursorIndexOfCover));
                _result.setInfo(cursor.getString(cursorIndexOfInfo));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            cursor.close();
            _stmt.release();
        }

    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released only after endTransaction,
        // whether the delete succeeds or fails.
        final SupportSQLiteStatement stmt = deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(stmt);
        }
    }

    @Override
    public boolean hasUser(String C_User) {
        String _sql = "SELECT * FROM User WHERE C_User = ?";
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 1);
        if (C_User == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, C_User);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, _stmt, false, null);
        try {
            final boolean _result;
            if (cursor.moveToFirst()) {
                // The first column of the matching row decides the result
                final int _tmp;
                _tmp = cursor.getInt(0);
                // For example, a first column of 5 gives true and a first column of 0 gives false.
                _result = _tmp != 0;
            } else {
                // No match, which includes every null C_User, gives false.
                _result = false;
            }
            return _result;
        } finally {
            cursor.close();
            _stmt.release();
        }

    }

}
