/*
 * Turns the repository's account rows into UserItem rows and, once the stream completes, puts them
 * on the sheet's RecyclerView. onNext can be called several times and appends each batch to the
 * shared items list. onComplete posts to the view's handler, because loadUsers subscribes on the
 * IO scheduler. There it sizes the container for the final count, sets a linear layout manager and
 * attaches an adapter wired to a new UserItemClickHandler.
 */
package app.userlist;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.db.entity.CachedItem;
import app.user.list.UserListAdapter;
import app.userlist.model.UserItem;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

/**
 * One instance is created per loadUsers call, which is once per createView, so each sheet shown
 * gets its own subscriber and list.
 */
public class UserListSubscriber extends DisposableObserver<List<CachedItem>> {
    public final UserListView listView;
    /**
     * Created empty by loadUsers; the adapter receives this same list, so it must be fully filled
     * before onComplete runs.
     */
    public final List<UserItem> items;

    public UserListSubscriber(UserListView listView, List<UserItem> items) {
        this.listView = listView;
        this.items = items;
    }

    @Override
    public void onError(Throwable throwable) {

    }

    @Override
    public void onComplete() {
        // Layout and adapter changes must happen on the handler's thread, not on the IO thread
        // that delivers onComplete.
        UserListView.getHandler(listView).post(() -> {
            UserListView.refreshLayoutFor(listView, items.size());
            LinearLayoutManager layoutManager = new LinearLayoutManager(UserListView.getContext(listView));
            UserListView.getRecyclerView(listView).setLayoutManager(layoutManager);
            // The adapter is attached only after completion; an error ends the stream without
            // attaching one, leaving the list empty.
            UserListView.getRecyclerView(listView).setAdapter(new UserListAdapter(items, new UserItemClickHandler(this)));
        });
    }

    @Override
    public void onNext(List<CachedItem> cachedItems) {
        // Only the user id, title and image URL are copied into each row; the cover URL and info
        // stay in the cache and are re-read on tap.
        for (CachedItem item : cachedItems) {
            String uid = item.getUser();
            String name = item.getTitle();
            String img = item.getImageUrl();
            String before = "ListAllUser() - C_User - " + uid;
            String before1 = "ListAllUser() - name - " + name;
            String before3 = "ListAllUser() - image - " + img;
            UserItem userItem = new UserItem(uid, name, img);
            items.add(userItem);
        }
    }

}
