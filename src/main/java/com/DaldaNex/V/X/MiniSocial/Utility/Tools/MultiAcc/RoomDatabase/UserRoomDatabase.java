/*
 * Gives the app one shared account database and one DAO over it, both created lazily with
 * double-checked locking. Callers get the database through getInstance and then the DAO through
 * getUserDao, so every caller shares the same UserDaoImpl.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.Tools.MultiAcc.RoomDatabase;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.db.entity.CachedItem;
import app.user.data.dao.UserDao;
import app.user.data.dao.UserDaoImpl;

/**
 * The account store: one Room database with the table User. Its DAO is the app's own UserDaoImpl,
 * made once per database. Room opens the database through UserRoomDatabase_Impl, which creates
 * the table.
 */
@Database(entities = {CachedItem.class}, version = 1, exportSchema = false)
public abstract class UserRoomDatabase extends RoomDatabase {

    public static final String DATABASE_NAME = "user_database";

    // Volatile, so a thread that reads a non-null value also sees the fully built database
    // published inside the lock.
    private static volatile UserRoomDatabase instance;

    private UserDao userDao;

    public static UserRoomDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (UserRoomDatabase.class) {
                if (instance == null) {
                    // Built from the application context, so the singleton does not keep the
                    // calling activity alive.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            UserRoomDatabase.class, DATABASE_NAME).build();
                }
            }
        }
        return instance;
    }

    public UserDao getUserDao() {
        if (userDao == null) {
            synchronized (this) {
                if (userDao == null) {
                    // Locks on this database rather than on the class, so each database instance
                    // creates its own DAO exactly once.
                    userDao = new UserDaoImpl(this);
                }
            }
        }
        return userDao;
    }
}
