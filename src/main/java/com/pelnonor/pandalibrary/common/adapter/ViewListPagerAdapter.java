/*
 * Shows a caller-owned list of views as ViewPager pages, adding each view to the container when
 * its page is created and removing it when the page is destroyed; each view is its own page key.
 */
package com.pelnonor.pandalibrary.common.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewListPagerAdapter  extends PagerAdapter {
    private List<View> views;

    public ViewListPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // Index 0 puts the page first among the container's children.
        container.addView(views.get(position), 0);
        return views.get(position);
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        // Removes the view found by position, not the passed object; both refer to the same view
        // as long as the list has not changed.
        container.removeView(views.get(position));
    }
}
