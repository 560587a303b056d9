/*
 * Supplies the five fragments of the main ViewPager and keeps a map from each position to the
 * fragment attached there now. getItem builds a fresh fragment only when the FragmentManager has
 * none for that position. instantiateItem runs for new and restored fragments alike, so it is
 * where the MainActivity reference is set again and the map is filled. destroyItem clears the
 * slot, so getFragment returns null for pages the pager has let go.
 */
package app.ui.pager;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Fragment.MainActivityFragment;

/**
 * Pager adapter of the five main tabs. Each page is a MainActivityFragment for the sections 1 to
 * 5, and each one is handed the MainActivity before its view is created.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * getCount returns this, so positions run from 0 to 4 and sections from 1 to 5.
     */
    public static final int PAGE_COUNT = 5;

    /**
     * Handed to every fragment. A restored fragment does not get it through getItem, which is why
     * instantiateItem sets it again.
     */
    public final MainActivity mainActivity;

    /**
     * The fragments the pager holds now, by position. A fragment that the FragmentManager restored
     * replaces the one getItem would create, so they are recorded in instantiateItem.
     */
    public final SparseArray<Fragment> fragments = new SparseArray<>();

    public MainPagerAdapter(FragmentManager fragmentManager, MainActivity mainActivity) {
        // Every page is resumed, so all five tabs load their start page while kept off screen.
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.mainActivity = mainActivity;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Sections are numbered from 1
        MainActivityFragment fragment = MainActivityFragment.newInstance(position + 1);
        fragment.setMainActivity(mainActivity);
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The super call returns the fragment the FragmentManager already holds for the position,
        // and calls getItem only when there is none.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment instanceof MainActivityFragment) {
            ((MainActivityFragment) fragment).setMainActivity(mainActivity);
        }
        // put replaces any earlier entry for the position, so the map holds at most one fragment
        // per page.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The entry is dropped before the super call detaches the fragment, so getFragment never
        // hands out a fragment that is leaving.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The fragment shown at this position, or null while the pager has not created it yet.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
