/*
 * Pager adapter that serves fragments and tab titles by position from two parallel lists.
 */
package com.pelnonor.pandalibrary.base;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        this(fm, null);
    }

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        this(fm, fragments, null);
    }

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        // The fragment list passed in is stored by reference, so later changes to it show up in
        // the adapter, while the titles are copied.
        if (fragments != null) this.fragments = fragments;
        if (titles != null) this.titles.addAll(titles);
    }

    public void addTitle(String title) {
        titles.add(title);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count follows the fragments list only; getPageTitle throws for any position
        // past the end of the titles list, so both lists must stay the same length.
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
