/*
 * Shows a fixed list of ready-made views as ViewPager pages, each with an optional title taken
 * from a parallel list. Pages are added to the pager and removed from it by position, and each
 * view serves as its own page key.
 */
package com.pelnonor.pandalibrary.common.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class TitledViewPagerAdapter extends PagerAdapter {
    private List<View> views;
    private List<String> titles;


    public TitledViewPagerAdapter(List<View> views,List<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // views must be non-null; the count comes from views alone, so a non-null titles list
        // needs at least as many entries.
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The cast requires the container to be a ViewPager, or a ClassCastException is thrown.
        ViewPager pager = (ViewPager) container;
        pager.addView(views.get(position));
        return views.get(position);
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ViewPager pager = (ViewPager) container;

        pager.removeView(views.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // When titles is null, every page gets an empty title.
        return titles == null ? "" : titles.get(position) ;
    }

}
