/*
 * Supplies one DoodleFragment per MusicAndDoodleModel to a ViewPager through
 * FragmentStatePagerAdapter. The constructor and updateData share one path: models are appended to
 * or replace those in musicModels, then a fragment is built for every model in the whole list with
 * the same portrait size and user role, and the pager is told to refresh. Because getItemPosition
 * returns POSITION_NONE, the pager drops and re-requests each page after that refresh, so the
 * rebuilt fragments are shown in place of the old ones.
 */
package com.pelnonor.pandalibrary.common.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelnonor.pandalibrary.classroom.model.MusicAndDoodleModel;
import com.pelnonor.pandalibrary.classroom.model.MusicListModel;
import com.pelnonor.pandalibrary.common.DoodleFragment;

import java.util.ArrayList;
import java.util.List;

public class MusicDoodlePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Index-aligned with musicModels: entry i is built from model i, and the whole list is rebuilt
     * on each updateData call.
     */
    private List<DoodleFragment> doodleFragments;
    private List<MusicAndDoodleModel> musicModels;

    public MusicDoodlePagerAdapter(List<MusicAndDoodleModel> data, FragmentManager fm, float commandSrcPortraitWidth, float commandSrcPortraitHeight, String userRole) {
        super(fm);
        // Passing false appends to a list that does not exist yet, so the first call just fills
        // it.
        updateData(data, false, commandSrcPortraitWidth, commandSrcPortraitHeight, userRole);
    }


    /**
     * With isRepleace false, data is appended to musicModels. The fragment list is rebuilt from
     * all of musicModels. A null or empty data adds no models.
     */
    public void updateData(List<MusicAndDoodleModel> data, boolean isRepleace, float commandSrcPortraitWidth, float commandSrcPortraitHeight, String userRole) {

        if (musicModels == null) {
            musicModels = new ArrayList<>();
        }
        if (isRepleace) {
            musicModels.clear();
        }
        if (data != null && data.size() > 0) {
            musicModels.addAll(data);
        }

        if (doodleFragments != null) {
            doodleFragments.clear();
        }

        // 为全部数据创建页面
        doodleFragments = new ArrayList<>();
        if (musicModels != null) {
            for (int i = 0; i < musicModels.size(); i++) {
                MusicAndDoodleModel item = musicModels.get(i);
                doodleFragments.add(DoodleFragment.newInstance(item, commandSrcPortraitWidth, commandSrcPortraitHeight, userRole));
            }
        }

        notifyDataSetChanged();

    }

    /**
     * Returns null for a negative or out-of-range position, e.g. position 3 when there are 3
     * models.
     */
    public MusicListModel.TunesModel getTunesModel2(int position) {
        if (position >= 0 && musicModels != null && musicModels.size() > position) {
            return musicModels.get(position).getTunesModel();
        } else {
            return null;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return doodleFragments.get(position);
    }

    @Override
    public int getCount() {
        // After updateData, musicModels and doodleFragments have the same size, so getItem is
        // asked only for positions that exist.
        return null == musicModels ? 0 : musicModels.size();
    }


    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so notifyDataSetChanged makes the pager recreate all pages
        // from the new fragment list.
        return POSITION_NONE;
    }
}
