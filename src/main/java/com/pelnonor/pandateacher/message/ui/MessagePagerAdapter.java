/*
 * Serves a caller-supplied list of fragments to a ViewPager, taking both the page count and each
 * page from that list. setFragments must be called before the pager first asks for its count,
 * because the list starts out null.
 */
package com.pelnonor.pandateacher.message.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class MessagePagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    public MessagePagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if setFragments was never called.
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
