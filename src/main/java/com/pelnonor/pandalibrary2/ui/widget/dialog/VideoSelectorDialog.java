/*
 * Dialog with two video-mode rows, each a title and a description at the same array index. select
 * marks only the chosen row as selected, tells the listener the mode, then dismisses. The arrays
 * and the two select methods are filled and wired by ButterKnife.bind in the constructor, from the
 * dialog_video_selector layout.
 */
package com.pelnonor.pandalibrary2.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelnonor.core.component.avchannel.StatusController;
import com.pelnonor.pandalibrary.R;

/**
 * Choice of video mode in class: both cameras, or the teacher's only. The chosen row is shown
 * selected and the listener is told; the dialog then closes.
 */
public class VideoSelectorDialog extends Dialog {
    /**
     * Index 0 is the both-cameras row and index 1 the teacher-only row, as selectAll and
     * selectTeaOnly pass.
     */
    TextView[] mSelectVideoTV;
    /**
     * Must be at least as long as mSelectVideoTV, since select walks both arrays with the same
     * index.
     */
    TextView[] mSelectVideoDescTV;
    private OnVideoSelectedListener onVideoSelectedListener;

    public interface OnVideoSelectedListener {
        void onVideoSelected(StatusController.VideoMode videoMode);
    }

    private VideoSelectorDialog(Context context) {
        super(context, R.style.PandaDialogTheme);
        setContentView(R.layout.dialog_video_selector);
        ButterKnife.bind(this);
    }

    public static VideoSelectorDialog create(Context context) {
        return new VideoSelectorDialog(context);
    }

    public void setOnVideoSelectedListener(OnVideoSelectedListener listener) {
        this.onVideoSelectedListener = listener;
    }

    void selectAll() {
        select(0, StatusController.VideoMode.allVideo);
    }

    void selectTeaOnly() {
        select(1, StatusController.VideoMode.onlyTeacherVideo);
    }

    private void select(int index, StatusController.VideoMode videoMode) {
        for (int i = 0; i < mSelectVideoTV.length; i++) {
            mSelectVideoTV[i].setSelected(i == index);
            mSelectVideoDescTV[i].setSelected(i == index);
        }
        // The listener is optional; without one the choice is only shown and the dialog closes.
        if (onVideoSelectedListener != null) {
            onVideoSelectedListener.onVideoSelected(videoMode);
        }
        dismiss();
    }
}
