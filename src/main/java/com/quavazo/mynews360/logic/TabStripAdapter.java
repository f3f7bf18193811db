package com.quavazo.mynews360.logic;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the eEdition section tabs: one per section title, for PagerSlidingTabStrip. The reader draws the pages
 * itself, so each page here is an empty view and no fragments are made.
 */
public class TabStripAdapter extends PagerAdapter {

    private final ArrayList<String> _titles = new ArrayList<String>();

    /**
     * @param fm not used: the pages are plain views, not fragments
     */
    public TabStripAdapter(FragmentManager fm) {
    }

    public void addItem(String title) {
        _titles.add(title);
        // This tells the pager and the tab strip that the count changed, so the new tab appears.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return _titles.get(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = new View(container.getContext());
        // The page must be added to the container and returned, because isViewFromObject matches
        // it by identity.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same plain view that instantiateItem added for this position.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
