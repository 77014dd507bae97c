/*
 * Keeps fragments and titles in two parallel lists that only addFragment fills, always together,
 * so index i of one matches index i of the other. The pager reads them by position.
 */
package com.ixvidex.driver.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of the old home's tabs: the fragments and their titles in the order they are added.
 */
public class PageAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    public PageAdapter(FragmentManager manager) {
        super(manager);
    }

    /**
     * Does not call notifyDataSetChanged, so a page added after the pager is attached needs that
     * call.
     */
    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @NonNull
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
        return mTitles.get(position);
    }
}
