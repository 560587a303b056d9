/*
 * Handles taps and long presses on rows of the account list. Both paths fetch the cached entry at
 * the row's position from the repository on an IO thread and compare its user id with
 * MainActivity.userId. They then post back to the UserListView's handler for any UI work, because
 * the callbacks arrive on that IO thread. A tap on another account copies its details into the
 * view's fields and preferences, then restarts the app; a tap on the active account only closes
 * the sheet. A long press on another account closes the sheet and then asks to delete it.
 */
package app.userlist;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;

import app.db.entity.CachedItem;
import app.user.list.UserListAdapter;
import app.userlist.model.UserItem;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Installed on each adapter built by UserListSubscriber.onComplete, so every rebuilt list gets a
 * fresh handler tied to the same subscriber.
 */
public class UserItemClickHandler implements UserListAdapter.ItemClickListener {

    /**
     * Reached only through owner.listView, which gives the repository, handler, preferences and
     * the selected-account fields of the sheet being shown.
     */
    public final UserListSubscriber owner;

    public UserItemClickHandler(UserListSubscriber owner) {
        this.owner = owner;
    }

    @Override
    public void onItemLongClick(UserItem item, int position) {
        // The position is passed straight to the repository, so it must index the same order the
        // list was loaded in by getAllUsers.
        UserListView.getRepository(owner.listView)
                .getUserAt(position)
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver<CachedItem>() {

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(CachedItem selected) {
                        String selectedLog = "onLongClickItem() - User Selected - " + selected.getTitle();
                        // Long-pressing the account that is currently active does nothing, so the
                        // active account cannot be deleted from here.
                        if (!selected.getUser().equals(MainActivity.userId)) {
                            // The observer runs on the IO scheduler with no observeOn, so
                            // dismissing the sheet must be posted to the view's handler.
                            UserListView.getHandler(owner.listView).post(() -> {
                                UserListView.hideSheet(owner.listView);
                                // The 300 ms delay matches the 300 ms reveal-hide animation
                                // started by dismissSheet, so the delete dialog opens after the
                                // sheet has finished closing.
                                UserListView.getHandler(owner.listView).postDelayed(
                                        () -> UserListView.confirmDelete(owner.listView, selected),
                                        300
                                );
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                });

    }

    @Override
    public void onItemClick(UserItem item, int position) {
        String before = "onItemClick() - Before - ClientName - " + UserListView.getPrefs(owner.listView).getString("ClientName");
        String before1 = "onItemClick() - Before - ClientImgSrc - " + UserListView.getPrefs(owner.listView).getString("ClientImgSrc");
        String before3 = "onItemClick() - Before - ClientCoverSrc - " + UserListView.getPrefs(owner.listView).getString("ClientCoverSrc");
        String before2 = "onItemClick() - Before - UserCookie - " + UserListView.getPrefs(owner.listView).getString("UserCookie");
        // The tapped position is stored before the lookup runs, so it is saved even when the
        // account turns out to be the active one.
        UserListView.getPrefs(owner.listView).saveInt("UserPosition", position);
        UserListView.getRepository(owner.listView)
                .getUserAt(position)
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver<CachedItem>() {

                    @Override
                    public void onComplete() {
                        // clientSelected is set by onNext below. When it is true the app restarts under
                        // the new account; otherwise only the sheet closes.
                        UserListView.getHandler(owner.listView).post(() -> {
                            // Reads the flag that onNext wrote. If the stream emitted nothing, the
                            // flag keeps whatever value an earlier tap left in the view.
                            if (UserListView.isClientSelected(owner.listView)) {
                                UserListView.restartApp(owner.listView);
                            } else {
                                UserListView.hideSheet(owner.listView);
                            }
                        });
                    }

                    @Override
                    public void onNext(CachedItem selected) {
                        // Switching only happens for an account other than MainActivity.userId;
                        // tapping the active account clears the flag so onComplete just closes the
                        // sheet.
                        if (!selected.getUser().equals(MainActivity.userId)) {
                            UserListView.setClientSelected(owner.listView, true);
                            UserListView.setUserId(owner.listView, selected.getUser());
                            UserListView.setClientName(owner.listView, selected.getTitle());
                            UserListView.setClientImgSrc(owner.listView, selected.getImageUrl());
                            UserListView.setClientCoverSrc(owner.listView, selected.getCoverUrl());
                            UserListView.setUserCookie(owner.listView, selected.getInfo());
                            // Each value is stored in the view's field first and then read back
                            // into preferences under the keys C_User, ClientName, ClientImgSrc,
                            // ClientCoverSrc and UserCookie. The restart that follows relies on
                            // these keys.
                            UserListView.getPrefs(owner.listView).saveString("C_User", UserListView.getUserId(owner.listView));
                            UserListView.getPrefs(owner.listView).saveString("ClientName", UserListView.getClientName(owner.listView));
                            UserListView.getPrefs(owner.listView).saveString("ClientImgSrc", UserListView.getClientImgSrc(owner.listView));
                            UserListView.getPrefs(owner.listView).saveString("ClientCoverSrc", UserListView.getClientCoverSrc(owner.listView));
                            UserListView.getPrefs(owner.listView).saveString("UserCookie", UserListView.getUserCookie(owner.listView));
                            String before = "onItemClick() - After - ClientName - " + " - " + UserListView.getPrefs(owner.listView).getString("ClientName");
                            String before1 = "onItemClick() - After - ClientImgSrc - " + " - " + UserListView.getPrefs(owner.listView).getString("ClientImgSrc");
                            String before3 = "onItemClick() - After - ClientCoverSrc - " + " - " + UserListView.getPrefs(owner.listView).getString("ClientCoverSrc");
                            String before2 = "onItemClick() - After - UserCookie - " + " - " + UserListView.getPrefs(owner.listView).getString("UserCookie");
                        } else {
                            // Resetting the flag here makes onComplete take the hide-sheet branch
                            // instead of restarting.
                            UserListView.setClientSelected(owner.listView, false);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                });
    }

}
