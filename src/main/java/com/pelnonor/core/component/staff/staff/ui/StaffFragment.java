/*
 * Shows one staff picture in a DoodleView inside a ZoomLayout and overlays draggable text labels
 * on it. loadData fetches the picture through ImageLoader; when the bitmap arrives, its pixel size
 * is written to both the DoodleView and the StaffModel, and the model's doodle records are handed
 * to the view and replayed into labels. Record coordinates are fractions of that bitmap size,
 * converted to view positions by multiplying by width or height and adding the DoodleView offsets.
 * refreshDoodle applies the newest stroke record, and touching a label reports its position
 * through StaffComponent.
 */
package com.pelnonor.core.component.staff.staff.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.orhanobut.logger.Logger;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelnonor.core.R;
import com.pelnonor.core.component.staff.StaffComponent;
import com.pelnonor.core.component.staff.doodle.doodleview.DoodleChannel.ModeEnum;
import com.pelnonor.core.component.staff.doodle.doodleview.DoodleView;
import com.pelnonor.core.component.staff.doodle.model.DoodleModel;
import com.pelnonor.core.component.staff.doodle.model.StaffModel;
import com.pelnonor.core.component.staff.staff.widget.LabelLayout;
import com.pelnonor.core.component.staff.staff.widget.zoomview.DoubleTapZoomListener;
import com.pelnonor.core.component.staff.staff.widget.zoomview.ZoomLayout;
import com.pelnonor.core.glide.ImageLoader;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.core.model.MusicListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @func:Staff碎片
 */
public class StaffFragment extends BaseStaffFragment implements View.OnTouchListener {

    private Unbinder unbinder;
    @BindView(R.id.zoom_layout)
    ZoomLayout zoomLayout;
    @BindView(R.id.doodleView)
    DoodleView doodleView;

    private StaffModel staffModel;
    private MusicListModel.TunesModel tunesModel;

    /**
     * Labels currently attached to zoomLayout; resetLabelView removes them all and rebuilds the
     * list from the records.
     */
    private List<LabelLayout> labelLayouts = new ArrayList<>();
    /**
     * Visibility and close-button state are kept here so labels added later start in the current
     * state.
     */
    private boolean labelsVisible = true;
    private boolean labelCloseVisible = false;
    /**
     * Last raw screen coordinates seen by onTouch.
     */
    float touchRawX = 0;
    float touchRawY = 0;
    private String userName;

    /**
     * The uid is stored under the "user_name" key and read back into userName by initView.
     */
    public static StaffFragment newInstance(StaffModel staffModel, String uid) {
        StaffFragment fragment = new StaffFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("staff_model", staffModel);
        bundle.putString("user_name",uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    private boolean eraserMode;

    /**
     * doodleView must be bound, so call this only while the fragment's view exists.
     */
    public void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
        doodleView.setMode(eraserMode ? ModeEnum.ERASER.getIndexInt() : ModeEnum.PEN.getIndexInt());
    }

    /**
     * Only the last record in the list is applied. Steps 3000/3001/3002 start, move or end a pen
     * stroke, and 3012/3013/3014 do the same in eraser mode; any other step only redraws. Example:
     * x 0.5 with width 1000 and x offset 20 gives 520.
     */
    public void refreshDoodle(StaffModel staffModel, boolean generatePath) {
        List<DoodleModel> doodleModels = staffModel.getDoodleModels();
        if (doodleModels != null && !doodleModels.isEmpty()) {
            DoodleModel doodleModel = doodleModels.get(doodleModels.size() - 1);
            Log.e("StaffFragment", "refreshDoodle: " + doodleModel.getStep());
            float x = doodleModel.getX() * staffModel.getWidth() + getXOffset();
            float y = doodleModel.getY() * staffModel.getHeight() + getYOffset();
            switch (doodleModel.getStep()) {
                case 3000:
                    doodleView.setMode(ModeEnum.PEN.getIndexInt());
                    doodleView.onPaintActionStart(x, y, generatePath);
                    doodleView.invalidateRect();
                    break;
                case 3001:
                    doodleView.setMode(ModeEnum.PEN.getIndexInt());
                    doodleView.onPaintActionMove(x, y, generatePath);
                    doodleView.invalidateRect();
                    break;
                case 3002:
                    doodleView.setMode(ModeEnum.PEN.getIndexInt());
                    doodleView.onPaintActionEnd(x, y, generatePath);
                    doodleView.invalidateRect();
                    break;
                case 3012:
                    doodleView.setMode(ModeEnum.ERASER.getIndexInt());
                    doodleView.onPaintActionStart(x, y, generatePath);
                    doodleView.invalidateRect();
                    break;
                case 3013:
                    doodleView.setMode(ModeEnum.ERASER.getIndexInt());
                    doodleView.onPaintActionMove(x, y, generatePath);
                    doodleView.invalidateRect();
                    break;
                case 3014:
                    doodleView.setMode(ModeEnum.ERASER.getIndexInt());
                    doodleView.onPaintActionEnd(x, y, generatePath);
                    doodleView.invalidateRect();
                    break;
                default:
                    doodleView.invalidateRect();
            }
        }

    }

    /**
     * Offsets come from the DoodleView and are added to every scaled record position.
     */
    public float getXOffset() {
        return doodleView.getxOffset();
    }

    public float getYOffset() {
        return doodleView.getyOffset();
    }

    public float getDoodleWidthZoom() {
        return doodleView.getWidthZoom();
    }

    public float getDoodleHeightZoom() {
        return doodleView.getHeightZoom();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_music_view_layout2;
    }


    @Override
    protected void createViews(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, getRootView());
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        // With no model, initView returns early and the zoom listeners are never set up.
        staffModel = (StaffModel) getArguments().getSerializable("staff_model");
        if (staffModel == null) {
            return;
        }
        userName = getArguments().getString("user_name");
        tunesModel = staffModel.getTunesModel();

        zoomLayout.setAllowParentInterceptOnEdge(true);
        zoomLayout.setAllowParentInterceptOnScaled(true);
        // Double-tap zooming is added once per view creation, since initView runs from
        // onViewCreated.
        zoomLayout.addOnDoubleTapListener(new DoubleTapZoomListener(false));
    }

    @Override
    protected void loadData() {
        // loadData can run again each time the page becomes visible, so the image request is
        // repeated; the guard covers a detached fragment or an unbound view.
        if (getContext() == null || doodleView == null) {
            return;
        }
        final String fullPicUrl = tunesModel.getFullPicUrl(getContext());
        ImageLoader.with(getContext()).asBitmap().load(fullPicUrl)
                .error(R.drawable.image_placehoder_user_center)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false lets Glide show the error drawable in doodleView.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // The callback can arrive after onDestroyView has unbound the views, which
                        // leaves doodleView null.
                        if (doodleView == null) {
                            return false;
                        }
                        int bitmapWidth = resource.getWidth();
                        int bitmapHeight = resource.getHeight();
                        // The bitmap's pixel size becomes the scale for records: staffModel's
                        // width and height are what refreshDoodle, addLabel and moveLabel multiply
                        // by.
                        doodleView.setWidthZoom(bitmapWidth);
                        doodleView.setHeightZoom(bitmapHeight);
                        if (staffModel == null) {
                            return false;
                        }
                        staffModel.setWidth(bitmapWidth);
                        staffModel.setHeight(bitmapHeight);
                        doodleView.setUid(userName);
                        // tunesModel's id must be a numeric string; Integer.parseInt throws on
                        // anything else, here and in addLabel, getPicId and delLabel.
                        doodleView.setPicId(Integer.parseInt(tunesModel.getId()));
                        doodleView.setDoodleChannel(staffModel.getDoodleChannel());
                        doodleView.setDoodleModels(staffModel.getDoodleModels());
                        doodleView.setCanvasPaintWidth(bitmapWidth);
                        // Labels are rebuilt only now because their positions depend on the width
                        // and height just stored.
                        resetLabelView();
                        // Returning false lets Glide still set the bitmap into doodleView.
                        return false;
                    }
                }).into(doodleView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets zoomLayout and doodleView to null, which is why the other methods check
        // them for null.
        unbinder.unbind();
    }

    public void openPen(boolean openPen) {
        if (doodleView != null) {
            doodleView.setEnableView(openPen);
        }
        if (zoomLayout != null) {
            if (openPen) {
                // Turning the pen on first resets the zoom to its minimum scale.
                zoomLayout.setScale(zoomLayout.getMinScale(), true);
            }
            zoomLayout.setDoodleViewEnable(openPen);
        }
    }

    public void refreshDoodleView() {
        if (doodleView != null && staffModel != null) {
            // The doodle models are applied in a posted runnable on the view's queue, while the
            // labels are rebuilt immediately.
            doodleView.post(()->{
                StaffFragment.this.applyDoodleModels();
            });
            resetLabelView();
        }
    }

    private void applyDoodleModels() {
        if (doodleView != null) {
            Logger.t("StaffFragment").d("refreshDoodleView->%d", staffModel.getDoodleModels().size());
            doodleView.setDoodleModels(staffModel.getDoodleModels());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // In eraser mode, label touches are consumed and no move message is sent.
        if (eraserMode) {
            return true;
        }
        int eventAction = event.getAction();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touchRawX = event.getRawX();
                touchRawY = event.getRawY();
                //相对于居中的zoomLayout的坐标
                float x = touchRawX - ((getResources().getDisplayMetrics().widthPixels - zoomLayout.getWidth()) / 2);
                float y = touchRawY - ((getResources().getDisplayMetrics().heightPixels - zoomLayout.getHeight()) / 2);

                if (v instanceof LabelLayout) {
                    LabelLayout labelLayout = (LabelLayout) v;
                    // false marks a move that is still in progress; ACTION_UP sends the same
                    // message with true. These x and y are in pixels, not fractions.
                    StaffComponent.sendMoveLabelMessage(false, getPicId(), labelLayout.getLabelIndex(), labelLayout.getSyncId(), x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                touchRawX = event.getRawX();
                touchRawY = event.getRawY();
                x = touchRawX - ((getResources().getDisplayMetrics().widthPixels - zoomLayout.getWidth()) / 2);
                y = touchRawY - ((getResources().getDisplayMetrics().heightPixels - zoomLayout.getHeight()) / 2);
                if (v instanceof LabelLayout) {
                    LabelLayout textLayout = (LabelLayout) v;
                    StaffComponent.sendMoveLabelMessage(true, getPicId(), textLayout.getLabelIndex(), textLayout.getSyncId(), x, y);
                }
                break;
        }
        // Returning true on every action keeps the label receiving the whole gesture, down through
        // up.
        return true;
    }


    /**
     * labelIndex must be non-negative; an index at or past the end of the staff_label array is
     * ignored.
     */
    public void addLabel(float x, float y, int labelIndex, long syncId) {
        String[] labels = getResources().getStringArray(R.array.staff_label);
        if (labelIndex >= labels.length) return;
        LabelLayout labelLayout = new LabelLayout(getContext());
        labelLayout.setText(labels[labelIndex]);
        labelLayout.setLabelIndex(labelIndex);
        //根据超链的宽高设置和调整x，y
        Log.e("StaffFragment", "addLabel before: x X y=" + x + " X " + y);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The label's size is read from preferences keyed by index plus "label_width" or
        // "label_height" and is used to center the label on the point. Example: x 0.5, width 800,
        // label width 100 and offset 10 give 400-50+10=360. If no size is stored, it defaults to 0
        // and the label's top-left corner sits on the point.
        int width = (int) PreferenceUtils.get(getContext(), labelIndex + "label_width", 0);
        int height = (int) PreferenceUtils.get(getContext(), labelIndex + "label_height", 0);
        labelLayout.setX(x * staffModel.getWidth() - (width / 2f) + getXOffset());
        labelLayout.setY(y * staffModel.getHeight() - (height / 2f) + getYOffset());
        Log.e("StaffFragment", "addLabel after: x X y=" + width + " X " + y);
        labelLayout.setSyncId(syncId);
        labelLayout.setCurrentPicId(Integer.parseInt(tunesModel.getId()));
        zoomLayout.addView(labelLayout, layoutParams);
        labelLayouts.add(labelLayout);
        // A new label follows the current labelsVisible and labelCloseVisible state.
        if (labelsVisible) {
            labelLayout.setVisibility(View.VISIBLE);
        } else {
            labelLayout.setVisibility(View.GONE);
        }
        labelLayout.setCloseVisible(labelCloseVisible);
        labelLayout.setOnTouchListener(this);
    }

    /**
     * A syncId with no matching label is ignored; labelIndex is used only to look up the stored
     * label size.
     */
    public void moveLabel(float x, float y, int labelIndex, long syncId) {
        LabelLayout labelLayout = findLabelBySyncId(syncId);
        if (labelLayout != null) {
            int width = (int) PreferenceUtils.get(getContext(), labelIndex + "label_width", 0);
            int height = (int) PreferenceUtils.get(getContext(), labelIndex + "label_height", 0);
            labelLayout.setX(x * staffModel.getWidth() - (width / 2f) + getXOffset());
            labelLayout.setY(y * staffModel.getHeight() - (height / 2f) + getYOffset());
        }
    }

    /**
     * If two labels share a syncId, the first one added is returned.
     */
    private LabelLayout findLabelBySyncId(long syncId) {
        if (labelLayouts != null) {
            for (LabelLayout labelLayout : labelLayouts) {
                if (labelLayout.getSyncId() == syncId) {
                    return labelLayout;
                }
            }
        }
        return null;
    }

    public void setLabelLayoutVisible(boolean visible) {
        labelsVisible = visible;
        for (LabelLayout labelLayout : labelLayouts) {
            if (labelsVisible) {
                labelLayout.setVisibility(View.VISIBLE);
            } else {
                labelLayout.setVisibility(View.GONE);
            }
        }
    }

    public int getPicId() {
        return Integer.parseInt(tunesModel.getId());
    }

    public String getUid() {
        return userName;
    }

    public void setLabelCloseVisible(boolean labelCloseVisible) {
        this.labelCloseVisible = labelCloseVisible;
        for (LabelLayout labelLayout : labelLayouts) {
            labelLayout.setCloseVisible(labelCloseVisible);
        }
    }

    public void delLabel(int imageId, long syncId) {
        // Records that belong to another picture id are skipped. Every label view with the
        // matching syncId is removed from zoomLayout.
        if (imageId != Integer.parseInt(tunesModel.getId())) return;
        for (LabelLayout labelLayout : labelLayouts) {
            if (syncId == labelLayout.getSyncId()) {
                zoomLayout.removeView(labelLayout);
            }
        }
    }

    /**
     * Replays all records in list order: 3010 adds a label, 3015 moves one, and 3011 deletes one,
     * so the labels shown match the end state of the history. staffModel must already be set.
     */
    public void resetLabelView() {
        for (LabelLayout labelLayout : labelLayouts) {
            zoomLayout.removeView(labelLayout);
        }
        labelLayouts.clear();
        for (DoodleModel doodleModel : staffModel.getDoodleModels()) {
            if (doodleModel.getStep() == 3010) {
                addLabel(doodleModel.getX(), doodleModel.getY(), doodleModel.getLabelIndex(), doodleModel.getLabelId());
            }
            // This is a separate if from the 3010 check, but a record has only one step, so at
            // most one branch runs.
            if (doodleModel.getStep() == 3015) {
                moveLabel(doodleModel.getX(), doodleModel.getY(), doodleModel.getLabelIndex(), doodleModel.getLabelId());
            } else if (doodleModel.getStep() == 3011) {
                delLabel(doodleModel.getImageId(), doodleModel.getLabelId());
            }
        }
    }

    /**
     * Returns the bitmap width stored by loadData's listener.
     */
    public float getDoodleWidth() {
        return staffModel.getWidth();
    }

    public float getDoodleHeight() {
        return staffModel.getHeight();
    }
}
