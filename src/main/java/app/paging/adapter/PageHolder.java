/*
 * Wraps a page's root view with its attached flag and position. It saves and restores that view's
 * hierarchy state inside a Bundle under one key.
 */
package app.paging.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class PageHolder {

    public static final String KEY_HIERARCHY_STATE = "b";

    public final View itemView;
    public boolean attached;
    public int position;

    public PageHolder(View itemView) {
        if (itemView == null) {
            // itemView is final and used by every method, so null is rejected up front.
            throw new IllegalArgumentException("itemView should not be null");
        }
        this.itemView = itemView;
    }

    /**
     * attach and detach keep attached in step with whether itemView is in a parent, which is how
     * the pool picks reusable holders.
     */
    public void attach(ViewGroup parent, int position) {
        this.attached = true;
        this.position = position;
        parent.addView(itemView);
    }

    public void detach(ViewGroup parent) {
        parent.removeView(itemView);
        this.attached = false;
    }

    public void restoreState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            SparseArray<Parcelable> hierarchyState = bundle.containsKey(KEY_HIERARCHY_STATE)
                    ? bundle.getSparseParcelableArray(KEY_HIERARCHY_STATE)
                    : null;
            // A missing key, a null state or a value that is not a Bundle leaves the view
            // unchanged.
            if (hierarchyState != null) {
                itemView.restoreHierarchyState(hierarchyState);
            }
        }
    }

    public Parcelable saveState() {
        SparseArray<Parcelable> hierarchyState = new SparseArray<>();
        // Android's hierarchy saving records only views that have ids.
        itemView.saveHierarchyState(hierarchyState);

        Bundle state = new Bundle();
        state.putSparseParcelableArray(KEY_HIERARCHY_STATE, hierarchyState);
        return state;
    }

}
