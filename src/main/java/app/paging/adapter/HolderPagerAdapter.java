/*
 * A PagerAdapter that builds each page from a PageHolder, keeps holders in per-view-type pools for
 * reuse, and saves each page's view state under a state key. instantiateItem takes a detached
 * holder from the pool or has the subclass create one, attaches it, lets the subclass bind it,
 * then restores any saved state. destroyItem only detaches, so the holder stays pooled. saveState
 * gathers state from attached holders into savedStates, and restoreState reloads that map.
 */
package app.paging.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class HolderPagerAdapter<VH extends PageHolder> extends PagerAdapter {

    public static final String SAVED_STATE_KEY = "a";
    /**
     * One pool per view type, created lazily in instantiateItem.
     */
    public SparseArray<HolderPool> holderPools = new SparseArray<>();
    /**
     * Saved page states keyed by getStateKey; entries are kept across attach and detach.
     */
    public SparseArray<Parcelable> savedStates = new SparseArray<>();

    public abstract int getPageCount();
    public abstract VH createHolder(ViewGroup parent, int viewType);
    public abstract void bindHolder(VH holder, int position);
    public int getViewType(int position) { return 0; }


    public final List<PageHolder> getActiveHolders() {
        List<PageHolder> activeHolders = new ArrayList<>();
        for (int i = 0, holdersSize = holderPools.size(); i < holdersSize; i++) {
            List<PageHolder> holders = holderPools.get(holderPools.keyAt(i)).holders;
            for (PageHolder holder : holders) {
                // Detached holders in the pools are skipped, so only pages currently in the
                // container are returned.
                if (holder.attached) activeHolders.add(holder);
            }
        }
        return activeHolders;
    }

    public void onHolderRefreshed(PageHolder holder) {
    }

    /**
     * The default key equals the position, e.g. page 3 saves and restores under key 3; an override
     * can tie state to something other than position.
     */
    public int getStateKey(int position) {
        return position;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the ViewPager treat every page as removed on a data change, so pages
        // are rebuilt through instantiateItem.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object holderToDestroy) {
        if (holderToDestroy instanceof PageHolder) {
            PageHolder holder = (PageHolder) holderToDestroy;
            holder.detach(container);
        }
    }

    @Override
    public int getCount() {
        return getPageCount();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final int viewType = getViewType(position);
        if (holderPools.get(viewType) == null) {
            holderPools.put(viewType, new HolderPool(this));
        }

        // The cast is unchecked; this pool holds only holders that createHolder returned for this
        // view type.
        final VH holder = (VH) holderPools.get(viewType).obtain(container, viewType);
        // Attaching first marks the holder attached and sets its position before bindHolder runs.
        holder.attach(container, position);
        bindHolder(holder, position);

        int stateKey = getStateKey(position);
        // Saved state is looked up by state key. Keys never saved yield null, which
        // PageHolder.restoreState ignores.
        holder.restoreState(savedStates.get(stateKey));

        return holder;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return object instanceof PageHolder && ((PageHolder) object).itemView == view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        for (PageHolder holder : getActiveHolders()) {
            // The refreshed holders are the ones attached when super.notifyDataSetChanged returns.
            onHolderRefreshed(holder);
        }
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            // The whole map is replaced, not merged; a bundle without the key leaves an empty map.
            savedStates = bundle.containsKey(SAVED_STATE_KEY)
                    ? bundle.getSparseParcelableArray(SAVED_STATE_KEY)
                    : null;
            if (savedStates == null) {
                savedStates = new SparseArray<>();
            }
        }
        // A state that is not a Bundle leaves savedStates unchanged.
        super.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();

        for (PageHolder holder : getActiveHolders()) {
            int position = holder.position;
            int stateKey = getStateKey(position);
            // Entries for pages no longer attached keep their earlier state. Only attached
            // holders overwrite theirs.
            savedStates.put(stateKey, holder.saveState());
        }
        state.putSparseParcelableArray(SAVED_STATE_KEY, savedStates);
        return state;
    }

    public static class HolderPool {

        public final HolderPagerAdapter owner;
        @NonNull
        public final List<PageHolder> holders;

        public HolderPool(HolderPagerAdapter adapter) {
            owner = adapter;
            holders = new ArrayList<>();
        }

        public PageHolder obtain(ViewGroup parent, int viewType) {
            for (int i = 0, holdersSize = holders.size(); i < holdersSize; i++) {
                PageHolder holder = holders.get(i);
                // The first detached holder is reused. Holders are never removed, so a pool grows
                // to the largest number of pages of that type attached at once.
                if (!holder.attached) {
                    return holder;
                }
            }

             PageHolder holder = owner.createHolder(parent, viewType);
            holders.add(holder);
            return holder;
        }

    }

}
