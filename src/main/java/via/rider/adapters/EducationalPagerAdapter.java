/*
 * Supplies a fixed set of four pages, each a new fragment told its page index through the
 * "page_number" argument. Pages are built on demand, and the fragments that are currently
 * instantiated are kept in a sparse array by position. An entry is added when a page is
 * instantiated and removed when it is destroyed.
 */
package via.rider.adapters;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import via.rider.fragments.EducationalHomePageFragment;

public class EducationalPagerAdapter extends FragmentStatePagerAdapter {

    SparseArray<EducationalHomePageFragment> fragments;
    public EducationalPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new SparseArray<>();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Drops the tracked fragment before the superclass destroys it, so the array only holds
        // live pages.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        EducationalHomePageFragment fragment = new EducationalHomePageFragment();
        Bundle args = new Bundle();
        // The fragment reads this index to decide which page content to show.
        args.putInt("page_number", position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a restored fragment rather than one from getItem, so the map
        // is filled here to catch both.
        EducationalHomePageFragment fragment = (EducationalHomePageFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }

}
