/*
 * Feeds a view pager from fragments and titles added in order with addItem. The same position
 * indexes both lists, and the count is the number of fragments. saveState logs a Crashlytics
 * breadcrumb and then does the default state saving.
 */
package com.quavazo.mynews360.stats2;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class FragAdapter extends FragmentStatePagerAdapter {

    /**
     * Parallel lists that addItem appends to together, so index i gives both the page and its
     * title.
     */
    ArrayList<Fragment> _fragments = new ArrayList<Fragment>();
    ArrayList<String> _titles = new ArrayList<String>();

    public FragAdapter(FragmentManager fm)
    {
        super(fm);
    }

    public void addItem(Fragment frag, String title)
    {
        _fragments.add(frag);
        _titles.add(title);
    }

    public Parcelable saveState () {
        Crashlytics.log("FragAdapter SaveState");
        return super.saveState();
    }

    @Override
    public Fragment getItem(int position) {
        return _fragments.get(position);
    }

    @Override
    public int getCount() {
        return _fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) { return _titles.get(position); }
}
