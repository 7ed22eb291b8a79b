/*
 * Reduces TabLayout's three callbacks to one onSelected method. Unselect and reselect events are
 * ignored, so tapping the current tab again does nothing.
 */
package cn.ke51.ride.helper.view.custom;

import com.google.android.material.tabs.TabLayout;

public abstract class SimpleTabCheckListener implements TabLayout.OnTabSelectedListener {

    public abstract void onSelected(TabLayout.Tab tab);

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        onSelected(tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
