/*
 * Replacement for PictureSelector 2.2.x: PictureSelectionModel, the settings of one selection.
 * The gallery screen honours the mode (single or multiple), the maximum count, the media type
 * and the preselected media; the display, camera, crop and compression settings are accepted
 * and have no effect (no camera, cropping or compression here).
 */
package com.luck.picture.lib;

import android.content.Context;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the mode, maximum, media type and preselected list of one pick through chained setters.
 * forResult then hands them to the gallery screen as intent extras, and the selector starts that
 * screen from its activity or fragment.
 */
public final class PictureSelectionModel {

    private final PictureSelector selector;
    private final int mimeType;
    private int selectionMode = PictureConfig.MULTIPLE;
    private int maxSelectNum = 9;
    private final ArrayList<LocalMedia> selected = new ArrayList<>();

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        this.selector = selector;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel selectionMode(int mode) {
        this.selectionMode = mode;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int max) {
        this.maxSelectNum = max;
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> media) {
        selected.clear();
        if (media != null) {
            selected.addAll(media);
        }
        return this;
    }

    public PictureSelectionModel imageSpanCount(int count) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean camera) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean rotate) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean show) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean show) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean preview) {
        return this;
    }

    public PictureSelectionModel recordVideoSecond(int seconds) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean preview) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean crop) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean synchronous) {
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean freeStyle) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean circle) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        return this;
    }

    /** Opens the gallery screen; the pick comes back to onActivityResult under requestCode. */
    public void forResult(int requestCode) {
        Context context = selector.getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PictureSelectorActivity.class)
                .putExtra(PictureConfig.EXTRA_MIME_TYPE, mimeType)
                .putExtra(PictureConfig.EXTRA_SELECTION_MODE, selectionMode)
                .putExtra(PictureConfig.EXTRA_MAX_SELECT_NUM, maxSelectNum)
                .putExtra(PictureConfig.EXTRA_SELECT_LIST, new ArrayList<>(selected));
        selector.startForResult(intent, requestCode);
    }
}
