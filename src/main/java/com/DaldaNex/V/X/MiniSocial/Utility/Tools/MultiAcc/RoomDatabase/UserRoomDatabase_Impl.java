/*
 * Supplies the SQLite open helper that Room uses for the account database. The delegate creates or
 * drops the User table, checks on each open that every expected column is present, and hands the
 * opened database to RoomDatabase so the invalidation tracker can watch User. clearAllTables
 * empties the table inside a transaction and then compacts the file.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.Tools.MultiAcc.RoomDatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The implementation Room.databaseBuilder looks up by name for UserRoomDatabase. It creates the
 * table User with the columns of CachedItem, in the order UserDaoImpl binds them, and checks
 * that an existing table has them.
 */
public final class UserRoomDatabase_Impl extends UserRoomDatabase {

    // Stored in room_master_table on creation; a database made by another schema fails to open
    public static final String IDENTITY_HASH = "a1c0d5e2f3b4a5c6d7e8f9a0b1c2d3e4";

    /**
     * IF NOT EXISTS lets createAllTables run against a file that already holds the table without
     * failing; SQLite fills id on insert, and every other column may be null.
     */
    public static final String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS `User` ("
            + "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `C_User` TEXT, `name` TEXT, "
            + "`image` TEXT, `cover` TEXT, `info_cok` TEXT)";

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version and has to match version = 1 on the @Database annotation of
        // UserRoomDatabase.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL(CREATE_USER_TABLE);
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `User`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Stores the open database on RoomDatabase, so its query and transaction methods
                // use it, and then starts change tracking on it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Only the presence of these names is checked, not their type, nullability or key,
                // and extra columns in the table pass.
                String[] columns = {"id", "C_User", "name", "image", "cover", "info_cok"};
                HashSet<String> found = new HashSet<>();
                android.database.Cursor cursor = db.query("PRAGMA table_info(`User`)");
                try {
                    int nameIndex = cursor.getColumnIndex("name");
                    while (cursor.moveToNext()) {
                        found.add(cursor.getString(nameIndex));
                    }
                } finally {
                    // Closed in finally, so a failing read does not leave the cursor open.
                    cursor.close();
                }
                for (String column : columns) {
                    if (!found.contains(column)) {
                        // The first absent column in array order is reported; for example, a table
                        // without cover fails with "User is missing the column cover".
                        return new RoomOpenHelper.ValidationResult(false, "User is missing the column " + column);
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(configuration, delegate, IDENTITY_HASH, "");
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context)
                .name(configuration.name)
                .callback(callback)
                .build();
        // The factory from the builder opens the file named by DATABASE_NAME, with the
        // RoomOpenHelper callback wrapped around the delegate above.
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only User is observed, and the two empty maps mean there are no shadow tables and no
        // views.
        return new InvalidationTracker(this, new HashMap<>(), new HashMap<>(), "User");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, because the delete, the checkpoint and VACUUM all block on
        // disk.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `User`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // After the transaction ends, the checkpoint copies the write-ahead log back into the
            // main file. VACUUM then shrinks the file, but SQLite refuses it inside a transaction,
            // so the inTransaction check skips it while an outer transaction is still open.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }
}
