/*
 * Supplies a ViewPager with one StaffFragment per StaffModel, holding the models and the fragments
 * in two parallel lists that always have the same length after a set call. Because getItemPosition
 * always returns POSITION_NONE, each notifyDataSetChanged makes the pager drop every existing page
 * and call getItem again, so it picks up the newly built fragments.
 */
package com.pelnonor.core.component.staff.staff.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelnonor.core.component.staff.doodle.model.StaffModel;
import com.pelnonor.core.component.staff.staff.ui.StaffContainerFragment;
import com.pelnonor.core.component.staff.staff.ui.StaffFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @func:Staff的适配器
 */
public class StaffPagerAdapter extends FragmentStatePagerAdapter {
    private List<StaffModel> staffModels;
    private List<StaffFragment> fragments;

    /**
     * The container fragment argument is not kept; the constructor only fills the empty list by
     * calling setDoodleFragments with init false.
     */
    public StaffPagerAdapter(StaffContainerFragment doodleContainerFragment, List<StaffModel> doodleModels, FragmentManager fm, String uid) {
        super(fm);
        setDoodleFragments(doodleModels, false, uid);
    }

    /**
     * With init true the new models replace staffModels; with false they are appended. fragments
     * is always rebuilt from all of staffModels, so getItem and getCount cover the same pages.
     */
    public void setDoodleFragments(List<StaffModel> doodleModels, boolean init, String uid) {
        if (staffModels == null) {
            staffModels = new ArrayList<>();
        }
        if (init){
            staffModels.clear();
        }
        // A null or empty list adds nothing, so with init true the adapter ends up with zero
        // pages.
        if (doodleModels != null && doodleModels.size() > 0) {
            staffModels.addAll(doodleModels);
        }
        if (fragments != null){
            fragments.clear();
        }
        // Each call creates new StaffFragment instances for every model, including models that
        // were already shown, so a page's state lives only in its model.
        fragments = new ArrayList<>();
        if (staffModels != null){
            for (int i = 0; i < staffModels.size(); i++) {
                fragments.add(StaffFragment.newInstance(staffModels.get(i),uid));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // position must be below getCount; the two lists have equal size, so that bound also holds
        // for fragments.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return staffModels == null ? 0 : staffModels.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Marking every item as changed is what lets the rebuilt fragments replace the old ones
        // instead of the pager keeping its cached pages.
        return POSITION_NONE;
    }
}
