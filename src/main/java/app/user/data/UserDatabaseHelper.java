/*
 * Wraps the Room UserDao for the user table and exposes its operations through RxJava.
 * openDatabase must run first, because every operation goes through the userDao field it fills.
 * The reads (hasUser, getAllUsers, getUser, getUserAt) return deferred Observables. These query
 * only when subscribed, on whatever thread the caller subscribes on. The writes (insertUser,
 * updateUser, deleteUser, clearUsers) subscribe themselves on the io scheduler and return nothing.
 * getUser, getUserAt and updateUser each store the row they load in the shared selectedUser field.
 */
package app.user.data;

import android.content.Context;

import com.DaldaNex.V.X.MiniSocial.Utility.Tools.MultiAcc.RoomDatabase.UserRoomDatabase;

import app.db.entity.CachedItem;
import app.user.data.dao.UserDao;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class UserDatabaseHelper {

    public final Context context;
    /**
     * Null until openDatabase runs; any operation before that throws NullPointerException inside
     * its try and ends as an error.
     */
    public UserDao userDao;
    /**
     * Shared by getUser, getUserAt and updateUser, each overwriting it with the row it loads;
     * updateUser does so on an io thread.
     */
    public CachedItem selectedUser;

    public UserDatabaseHelper(Context context) {
        this.context = context;
    }

    public void openDatabase() {
        UserRoomDatabase roomDatabase = UserRoomDatabase.getInstance(context);
        userDao = roomDatabase.getUserDao();
    }

    public Observable<Boolean> hasUser(String C_User) {
        // defer postpones the DAO query until subscription, so each subscriber runs a fresh
        // lookup, and a thrown exception becomes an error item instead of reaching the caller.
        return Observable.defer(() -> {
            try {
                if (userDao.hasUser(C_User)) {
                    return Observable.just(true);
                }
                return Observable.just(false);
            } catch (Exception e) {
                return Observable.error(e);
            }
        });
    }

    public void insertUser(final String C_User, final String name, final String image, final String cover, final String info_cok) {
        // Checking hasUser first leaves an existing C_User exactly as stored, so only an unknown
        // C_User gets a new row. The work runs on an io thread after insertUser has returned, so
        // an immediate read may not see the row yet.
        Observable.create(emitter -> {
            try {
                if (!userDao.hasUser(C_User)) {
                    String TAG = "DataBaseHelper() - insertUser - " +
                            "\nC_User - " + C_User +
                            "\nname - " + name +
                            "\nimage - " + image +
                            "\ncover - " + cover +
                            "\ninfo_cok - " + info_cok;
                    userDao.insertUser(new CachedItem(C_User, name, image, cover, info_cok));
                }
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<Object>() {

            // The observer's callbacks are empty, so a failure passed to onError is dropped and
            // the caller is never told whether the write happened.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(Object t) {

            }
        });
    }

    /**
     * An empty string leaves that stored field unchanged. A null argument throws
     * NullPointerException inside the try, which the catch passes to emitter.onError before anything is
     * written.
     */
    public void updateUser(final String C_User, final String name, final String image, final String cover, final String info_cok) {
        Observable.create(emitter -> {
                try {
                    // An unknown C_User writes nothing, and the Observable still completes.
                    if (userDao.hasUser(C_User)) {
                        // The loaded row keeps its id, which the update statement uses as its
                        // WHERE key, so the stored row is overwritten rather than a new one added.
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
                        userDao.updateUser(selectedUser);
                    }
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        ).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<Object>() {

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Object t) {

            }
        });

    }

    public void deleteUser(CachedItem user) {
        Observable.create(emitter -> {
            try {
                // The DAO deletes by the entity's id alone, so the passed item must carry its
                // stored id; its other fields are not compared.
                userDao.deleteUser(user);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<Object>() {

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Object t) {

            }
        });
    }

    public void clearUsers() {
        Observable.create(emitter -> {
            try {
                userDao.deleteAll();
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<Object>() {

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Object t) {

            }
        });
    }


    public Observable<List<CachedItem>> getAllUsers() {
        return Observable.defer(() -> {
            try {
                // The list is read once per subscription; an empty table yields an empty list, not
                // an error.
                return Observable.just(userDao.getAllUsers());
            } catch (Exception e) {
                return Observable.error(e);
            }
        });
    }

    public Observable<CachedItem> getUser(String C_User) {
        return Observable.defer(() -> {
            try {
                // The DAO returns null when no row matches, and Observable.just rejects null with
                // a NullPointerException, which the catch turns into an error; selectedUser is set
                // to null first.
                selectedUser = userDao.getUser(C_User);
                return Observable.just(selectedUser);
            } catch (Exception e) {
                return Observable.error(e);
            }
        });
    }

    public Observable<CachedItem> getUserAt(int pos){
        return Observable.defer(() -> {
            try {
                // The loop condition calls getAllUsers on every pass. With five rows and pos 2,
                // the condition queries six times and the match adds a seventh query, storing the
                // third row.
                for (int i = 0; i < userDao.getAllUsers().size(); i++) {
                    if (i == pos) {
                        selectedUser = userDao.getAllUsers().get(i);
                    }
                }
                // A pos below zero or past the end leaves selectedUser as an earlier call set it;
                // if that is null, just throws and an error is emitted.
                return Observable.just(selectedUser);
            } catch (Exception e) {
                return Observable.error(e);
            }
        });
    }

}
