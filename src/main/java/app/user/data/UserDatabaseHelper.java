package app.user.data;

import android.content.Context;

import com.DaldaNex.V.X.MiniSocial.Utility.Tools.MultiAcc.RoomDatabase.UserRoomDatabase;

import app.db.entity.CachedItem;
import app.user.data.dao.UserDao;

import j.d.f0.a.b;

import java.util.List;

/**
 * openDatabase must run first. userDao stays null until then, and every other method reads it.
 * selectedUser is shared and is overwritten by updateUser, getUser and getUserAt.
 */
public class UserDatabaseHelper {

    public final Context context;
    public UserDao userDao;
    public CachedItem selectedUser;

    public UserDatabaseHelper(Context context) {
        this.context = context;
    }

    public void openDatabase() {
        UserRoomDatabase roomDatabase = UserRoomDatabase.getInstance(context);
        userDao = roomDatabase.getUserDao();
    }

    public b<Boolean> hasUser(String C_User) {
        return b.c(() -> {
            try {
                if (userDao.hasUser(C_User)) {
                    return b.g(true);
                }
                return b.g(false);
            } catch (Exception e) {
                return b.e(e);
            }
        });
    }

    public void insertUser(final String C_User, final String name, final String image, final String cover, final String info_cok) {
        b.b(emitter -> {
            try {
                // This existence check keeps the REPLACE insert from running for a C_User that
                // hasUser already reports, so an existing user keeps its stored fields.
                if (!userDao.hasUser(C_User)) {
                    String TAG = "DataBaseHelper() - insertUser - " +
                            "\nC_User - " + C_User +
                            "\nname - " + name +
                            "\nimage - " + image +
                            "\ncover - " + cover +
                            "\ninfo_cok - " + info_cok;
                    userDao.insertUser(new CachedItem(C_User, name, image, cover, info_cok));
                }
                emitter.b();
            } catch (Exception e) {
                emitter.a(e);
            }
        }).k(j.d.f0.h.a.a()).a(new j.d.f0.f.a<Object>() {

            @Override
            public void a(Throwable e) {

            }

            @Override
            public void b() {
            }

            @Override
            public void c(Object t) {

            }
        });
    }

    /**
     * An empty string leaves that stored field unchanged. A null argument throws
     * NullPointerException inside the try, which the catch passes to emitter.a before anything is
     * written.
     */
    public void updateUser(final String C_User, final String name, final String image, final String cover, final String info_cok) {
        b.b(emitter -> {
                try {
                    if (userDao.hasUser(C_User)) {
                        selectedUser = userDao.getUser(C_User);
                        String TAG = "DataBaseHelper() - updatedUser() Called - Selected User - " + selectedUser.getTitle();
                        if (!name.equals("")) {
                            selectedUser.setTitle(name);
                            TAG = "DataBaseHelper() - Updated - name - " + name;
                        }
                        if (!image.equals("")) {
                            selectedUser.setImageUrl(image);
                            TAG = "DataBaseHelper() - Updated - image - " + image;
                        }
                        if (!cover.equals("")) {
                            selectedUser.setCoverUrl(cover);
                            TAG = "DataBaseHelper() - Updated - cover - " + cover;
                        }
                        if (!info_cok.equals("")) {
                            selectedUser.setInfo(info_cok);
                            TAG = "DataBaseHelper() - Updated - info_cok - " + info_cok;
                        }
                        // The row is written back by the id that getUser read from the database,
                        // so the update lands on the fetched row.
                        userDao.updateUser(selectedUser);
                    }
                    emitter.b();
                } catch (Exception e) {
                    emitter.a(e);
                }
            }
        ).k(j.d.f0.h.a.a()).a(new j.d.f0.f.a<Object>() {

            @Override
            public void a(Throwable e) {

            }

            @Override
            public void b() {

            }

            @Override
            public void c(Object t) {

            }
        });

    }

    /**
     * The DAO deletes by id alone, so user must carry the id read from the database. Its other
     * fields are ignored.
     */
    public void deleteUser(CachedItem user) {
        b.b(emitter -> {
            try {
                userDao.deleteUser(user);
                emitter.b();
            } catch (Exception e) {
                emitter.a(e);
            }
        }).k(j.d.f0.h.a.a()).a(new j.d.f0.f.a<Object>() {

            @Override
            public void a(Throwable e) {

            }

            @Override
            public void b() {

            }

            @Override
            public void c(Object t) {

            }
        });
    }

    public void clearUsers() {
        b.b(emitter -> {
            try {
                userDao.deleteAll();
                emitter.b();
            } catch (Exception e) {
                emitter.a(e);
            }
        }).k(j.d.f0.h.a.a()).a(new j.d.f0.f.a<Object>() {

            @Override
            public void a(Throwable e) {

            }

            @Override
            public void b() {

            }

            @Override
            public void c(Object t) {

            }
        });
    }


    public b<List<CachedItem>> getAllUsers() {
        return b.c(() -> {
            try {
                return b.g(userDao.getAllUsers());
            } catch (Exception e) {
                return b.e(e);
            }
        });
    }

    public b<CachedItem> getUser(String C_User) {
        return b.c(() -> {
            try {
                // selectedUser becomes null when no row matches.
                selectedUser = userDao.getUser(C_User);
                return b.g(selectedUser);
            } catch (Exception e) {
                return b.e(e);
            }
        });
    }

    /**
     * pos indexes the list getAllUsers returns. An out-of-range pos leaves selectedUser as it was,
     * so the previous selection, or null, is returned.
     */
    public b<CachedItem> getUserAt(int pos){
        return b.c(() -> {
            try {
                for (int i = 0; i < userDao.getAllUsers().size(); i++) {
                    if (i == pos) {
                        selectedUser = userDao.getAllUsers().get(i);
                    }
                }
                return b.g(selectedUser);
            } catch (Exception e) {
                return b.e(e);
            }
        });
    }

}
