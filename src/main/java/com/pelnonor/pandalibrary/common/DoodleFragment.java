/*
 * Shows one tune's picture under a doodle canvas inside a zoom layout, and links that canvas to
 * the classroom. newInstance stores the shared MusicAndDoodleModel, the zoom factors and the user
 * name as arguments; onViewCreated reads them back, loads the picture and gives DoodleView the
 * channel and the existing transactions. Strokes the user draws come back through the
 * MotionEventListener callbacks and go on to the hosting ClassroomActivity. The pen, undo, clear
 * and replay helpers check that the views are bound, so calls made before onCreateView or after
 * onDestroyView do nothing.
 */
package com.pelnonor.pandalibrary.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.orhanobut.logger.Logger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.pelnonor.core.glide.ImageLoader;
import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.R2;
import com.pelnonor.pandalibrary.classroom.ClassroomActivity;
import com.pelnonor.pandalibrary.classroom.doodle.DoodleView;
import com.pelnonor.pandalibrary.classroom.doodle.Transaction;
import com.pelnonor.pandalibrary.classroom.model.MusicAndDoodleModel;
import com.pelnonor.pandalibrary.classroom.model.MusicListModel;
import com.pelnonor.pandalibrary.zoomlibrary.DoubleTapZoomListener;
import com.pelnonor.pandalibrary.zoomlibrary.ZoomLayout;

import java.util.concurrent.CopyOnWriteArrayList;

public class DoodleFragment extends Fragment implements DoodleView.MotionEventListener {


    private Unbinder unbinder;
    private Context context;

    private String userName;

    private MusicListModel.TunesModel tunesModel;

    @BindView(R2.id.doodleView)
    DoodleView doodleView;
    @BindView(R2.id.photoView)
    ImageView photoView;
    @BindView(R2.id.zoom_layout)
    ZoomLayout zoomLayout;

    private View contentView;

    /**
     * These keys must match the reads in onViewCreated, where the zoom floats fall back to 1 if
     * absent.
     */
    public static DoodleFragment newInstance(MusicAndDoodleModel musicAndDoodleModel, float widthZoom, float heightZoom, String userName) {
        DoodleFragment fragment = new DoodleFragment();
        Bundle args = new Bundle();
        args.putSerializable("turn_bean", musicAndDoodleModel);
        args.putFloat("width", widthZoom);
        args.putFloat("height", heightZoom);
        args.putString("user_name", userName);
        fragment.setArguments(args);
        return fragment;
    }


    public DoodleFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so a fragment coming back reuses the
        // same view tree. onDestroyView detaches it from its old parent so it can be returned
        // again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_music_view_layout, container, false);
        }
        context = getContext();
        unbinder = ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs arguments set through newInstance. With no model the views stay unconfigured, but
        // the analytics call still has to run before returning, as it does at the end of the
        // normal path.
        final MusicAndDoodleModel musicAndDoodleModel = (MusicAndDoodleModel) getArguments().getSerializable("turn_bean");
        if (musicAndDoodleModel == null) {
            SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
            return;
        }
        userName = getArguments().getString("user_name");
        tunesModel = musicAndDoodleModel.getTunesModel();
        photoView.setScaleType(ImageView.ScaleType.FIT_XY);
        zoomLayout.setAllowParentInterceptOnEdge(true);
        zoomLayout.setAllowParentInterceptOnScaled(true);
        zoomLayout.addTapListener(new DoubleTapZoomListener(/*zoomEnabled*/ false));

        //使用glide加载图片
        String imageUrl = tunesModel.getFullPicUrl(context);
        // With no picture address or no context, the image view is hidden instead of showing a
        // placeholder.
        if (!TextUtils.isEmpty(imageUrl) && context != null) {
            ImageLoader.with(context)
                    .load(imageUrl)
                    .error(R.drawable.image_placehoder_user_center)
                    .placeholder(R.drawable.image_placehoder_tutor_melody)
                    .into(photoView);
        } else {
            photoView.setVisibility(View.GONE);
        }
        doodleView.setUid(userName);
        doodleView.setWidthZoom(getArguments().getFloat("width", 1));
        doodleView.setHeightZoom(getArguments().getFloat("height", 1));
        // The tune id is parsed here, so it must be a numeric string.
        doodleView.setPicId(Integer.parseInt(tunesModel.getId()));
        doodleView.setMotionEventListener(this);
        doodleView.setDoodleChannel(musicAndDoodleModel.getDoodleChannel());
        doodleView.setTransactions(musicAndDoodleModel.getTransactions());
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * Detaches the retained view from its container before super, then unbinds. Unbinding nulls
     * the bound fields, so later helper calls see null views and skip their work.
     */
    @Override
    public void onDestroyView() {
        if (contentView != null) {
            ViewGroup viewGroup = (ViewGroup) contentView.getParent();
            viewGroup.removeView(contentView);
        }
        super.onDestroyView();
        unbinder.unbind();
    }

    public void clearDoodle() {
        if (doodleView != null) {
            doodleView.redraw();
        }
    }

    public int getPicId() {
        // Returns 0 until onViewCreated has read a tune, including when the arguments held no
        // model.
        if (tunesModel == null) {
            return 0;
        }
        return Integer.parseInt(tunesModel.getId());
    }

    /**
     * 设置当前涂鸦界面是否可用
     *
     * @param enabled
     */
    public void setPenEnabled(boolean enabled) {
        if (doodleView != null) {
            Logger.t("DoodleFragment").d("openPen->%s", "doodleview");
            doodleView.setEnableView(enabled);
        }

        if (zoomLayout != null) {
            Logger.t("DoodleFragment").d("openPen->%s", "zoomlayout");
            // Enabling first returns the zoom layout to its minimum scale, then tells the layout
            // whether the doodle view is active. Disabling leaves the scale as it is.
            if (enabled) {
                zoomLayout.setScale(zoomLayout.getMinScale(), true);
            }
            zoomLayout.setDoodleViewEnable(enabled);
        }
    }

    public void undo() {
        if (doodleView != null) {
            doodleView.undo();
        }
    }

    /**
     * Calls the view's clear(), while clearDoodle calls redraw().
     */
    public void redo() {
        if (doodleView != null) {
            doodleView.clear();
        }
    }


    /**
     * The three callbacks cast the host to ClassroomActivity, so this fragment must be attached to
     * that activity while strokes are drawn.
     */
    @Override
    public void onStart(float x, float y, int type) {
        ((ClassroomActivity) getActivity()).doodleDown(x, y, type);
    }

    @Override
    public void onMove(float x, float y, int type) {
        ((ClassroomActivity) getActivity()).doodleMove(x, y, type);
    }

    @Override
    public void onEnd(float x, float y, int type) {
        ((ClassroomActivity) getActivity()).doodleUp(x, y, type);
    }

    public void playTransactions(CopyOnWriteArrayList<Transaction> transactions) {
        if (doodleView != null) {
            doodleView.replay(transactions);
        }
    }


    /**
     * These overrides keep the framework behaviour and then report the change to the Sensors Data
     * analytics SDK.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
