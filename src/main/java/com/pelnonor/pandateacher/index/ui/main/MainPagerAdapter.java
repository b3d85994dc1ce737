/*
 * Supplies the home screen's three pages in the order home, class, mine, with matching titles. It
 * also builds each bottom tab's view from the title and icon arrays at the same index.
 */
package com.pelnonor.pandateacher.index.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.pelnonor.pandalibrary.base.TabPagerAdapter;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.clazz.ClassFragment;
import com.pelnonor.pandateacher.home.ui.HomeFragment;
import com.pelnonor.pandateacher.mine.ui.MineFragment;

public class MainPagerAdapter extends TabPagerAdapter {

    /**
     * Public so MainActivity can size the offscreen page limit; the index order must match the
     * fragments added in the constructor.
     */
    public static final int[] titleIds = new int[]{R.string.title_teacher_home,
            R.string.title_teacher_class,
            R.string.title_teacher_mine};

    private static final int[] iconIds = new int[]{R.drawable.selector_tabbar_icon_home,
            R.drawable.selector_tabbar_icon_course,
            R.drawable.selector_tabbar_icon_mine};

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);

        // Fragment order fixes the tab positions that MainActivity tracks as 0, 1 and 2.
        addFragment(new HomeFragment());
        addFragment(new ClassFragment());
        addFragment(new MineFragment());

        addTitle("首页");
        addTitle("课程");
        addTitle("我的");
    }

    public static View createTabView(Context context, int id) {
        // Inflated without a parent, and setCustomView attaches it to the tab. id must be 0 to 2
        // or the array lookups throw.
        View view = LayoutInflater.from(context).inflate(R.layout.item_bottom_tab, null);

        ((TextView) view.findViewById(R.id.title))
                .setText(MainPagerAdapter.titleIds[id]);

        ((ImageView) view.findViewById(R.id.icon))
                .setImageResource(iconIds[id]);

        return view;
    }
}
