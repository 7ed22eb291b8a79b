package cn.ke51.ride.helper.view.adapter.viewpageradapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages over a fixed list of fragments, one page each, in list order.
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Tab labels for the one screen that uses this adapter (IndentOrderCheckActivity), whose tabs
     * take their text from here: the purchase list first, the indent order second.
     */
    private static final String[] TITLES = {"进货单", "订货单"};

    private final ArrayList<Fragment> mFragments;

    public FragmentViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < TITLES.length ? TITLES[position] : null;
    }
}
