package com.pelnonor.pandateacher.clazz;

import androidx.fragment.app.FragmentManager;

import com.pelnonor.pandalibrary.base.TabPagerAdapter;

public class ClassPagerAdapter extends TabPagerAdapter {
    public ClassPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
