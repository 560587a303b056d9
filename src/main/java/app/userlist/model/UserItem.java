/*
 * Immutable value for one account row, set once in the constructor and read through its getters.
 */
package app.userlist.model;

/**
 * One row of the account list: the account id (C_User), its name and its picture URL. The cover
 * and the cookie are not kept here; a click looks the row up again in the repository.
 */
public class UserItem {

    public final String user;
    public final String title;
    public final String imageUrl;

    public UserItem(String user, String title, String imageUrl) {
        this.user = user;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public String getUser() {
        return user;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
