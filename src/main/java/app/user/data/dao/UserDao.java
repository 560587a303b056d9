/*
 * Room DAO for the User table. Insert replaces a conflicting row, delete and update match the
 * entity's id, getUser and hasUser look rows up by C_User, and deleteAll empties the table.
 */
package app.user.data.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import app.db.entity.CachedItem;

@Dao
public interface UserDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUser(CachedItem user);

    @Delete
    void deleteUser(CachedItem user);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateUser(CachedItem user);

    @Query("SELECT * FROM User")
    List<CachedItem> getAllUsers();

    @Query("SELECT * FROM User WHERE C_User =:C_User")
    CachedItem getUser(String C_User);

    @Query("DELETE FROM User")
    void deleteAll();

    /**
     * No matching row gives false.
     */
    @Query("SELECT * FROM User WHERE C_User = :C_User")
    boolean hasUser(String C_User);

}
