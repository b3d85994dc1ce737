package com.pelnonor.pandateacher.clazz;

import androidx.fragment.app.FragmentManager;

import com.pelnonor.pandalibrary.base.BasePagerAdapter;

public class ClassPagerAdapter extends BasePagerAdapter {
    public ClassPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
