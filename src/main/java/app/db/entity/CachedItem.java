/*
 * Room entity describing one saved account: its cookie values, display name and image addresses,
 * stored under the column names given in the annotations. Room fills it through the no-argument
 * constructor and the public fields, while app code creates new rows with the five-value
 * constructor.
 */
package app.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One stored account, a row of the table User. The column order is the one UserDaoImpl writes and
 * hasUser reads: id first.
 */
@Entity(tableName = "User")
public class CachedItem {

    /**
     * Generated by Room, so a new row left at 0 receives the next free id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public int itemId;

    // The account's c_user cookie value
    @ColumnInfo(name = "C_User")
    public String user;

    /**
     * Field names differ from column names. Queries must use the column names: name, image, cover,
     * info_cok and C_User.
     */
    @ColumnInfo(name = "name")
    public String title;

    @ColumnInfo(name = "image")
    public String imageUrl;

    @ColumnInfo(name = "cover")
    public String coverUrl;

    // The account's whole cookie header, applied again when the account is switched to
    @ColumnInfo(name = "info_cok")
    public String info;

    public CachedItem() {
    }

    @Ignore
    public CachedItem(String user, String title, String imageUrl, String coverUrl, String info) {
        this.user = user;
        this.title = title;
        this.imageUrl = imageUrl;
        this.coverUrl = coverUrl;
        this.info = info;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
