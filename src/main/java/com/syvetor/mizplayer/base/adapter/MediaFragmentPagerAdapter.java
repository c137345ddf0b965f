/*
 * Supplies a view pager with one SearchFragment per tab title, so the page count is always the
 * length of tabTitles. Each page gets its position and title. When the six-argument constructor
 * supplied tabKeys, it also gets that tab's key and created and updated values. The stored type
 * can be read and changed, but page creation does not use it.
 */
package com.syvetor.mizplayer.base.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.syvetor.mizplayer.browse.SearchFragment;

public class MediaFragmentPagerAdapter extends FragmentStatePagerAdapter {
    int PAGE_COUNT;
    private String[] tabTitles;
    /**
     * When non-null, tabCreatedAt and tabUpdatedAt are indexed at the same position, so all three
     * must be at least as long as tabTitles.
     */
    private String[] tabKeys;
    private String[] tabCreatedAt;
    private String[] tabUpdatedAt;
    int type;

    public MediaFragmentPagerAdapter(FragmentManager fragmentManager, String[] tabTitles,  int type) {
        super(fragmentManager);
        this.tabTitles = tabTitles;
        this.type = type;
    }

    public MediaFragmentPagerAdapter(FragmentManager fragmentManager, String[] tabTitles, String[] tabKeys,
            String[] tabCreatedAt, String[] tabUpdatedAt, int type) {
        super(fragmentManager);
        this.tabTitles = tabTitles;
        this.tabKeys = tabKeys;
        this.tabCreatedAt = tabCreatedAt;
        this.tabUpdatedAt = tabUpdatedAt;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public MediaFragmentPagerAdapter setType(int type) {
        this.type = type;
        return this;
    }

    /**
     * The empty body bypasses the superclass restore logic, so saved page state passed in here is
     * dropped.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        //do nothing
    }

    @Override
    public int getCount() {
        return this.tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        // Example: with keys set, position 1 becomes newInstance(1, tabTitles[1], tabKeys[1],
        // tabCreatedAt[1], tabUpdatedAt[1]).
        if (this.tabKeys != null) {
            fragment = SearchFragment.newInstance(position, getPageTitle(position).toString(), tabKeys[position], tabCreatedAt[position], tabUpdatedAt[position]);
        } else {
            fragment = SearchFragment.newInstance(position, getPageTitle(position).toString());
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.tabTitles[position];
    }
}
