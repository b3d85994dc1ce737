/*
 * Wires a RecordManager to its views: a seek bar, a chronometer and four buttons for play,
 * continue, reset and save. Each button's clicks reach target.viewClicked through a debouncing
 * listener. The four button views are also kept in this object's fields so that unbind can detach
 * their listeners. Unbind nulls the target's six fields and these references, and throws if called
 * a second time. The constructor must run before unbind.
 */
package com.pelnonor.pandateacher.classrecord.widget;

import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.pandateacher.R;

public class RecordManager_ViewBinding implements Unbinder {
    private RecordManager target;

    /**
     * Held only so unbind can remove the click listeners; the target's own fields are nulled
     * separately.
     */
    private View playRecordView;
    private View recordGoOnView;
    private View repeatRecordView;
    private View saveRecordView;

    @UiThread
    public RecordManager_ViewBinding(final RecordManager target, View source) {
        this.target = target;

        target.seekBar = Utils.findRequiredViewAsType(source, R.id.record_sb, "field 'seekBar'", SeekBar.class);
        View view;
        // Lookup and cast are separate steps so the same view can be both stored as a Button and
        // given a listener; the description string is used only in the exception text when the
        // view is missing or of the wrong type.
        view = Utils.findRequiredView(source, R.id.record_play, "field 'playRecord' and method 'viewClicked'");
        target.playRecord = Utils.castView(view, R.id.record_play, "field 'playRecord'", Button.class);
        playRecordView = view;
        // DebouncingOnClickListener suppresses repeat clicks that arrive before it re-enables
        // itself on the main thread, so a quick double tap gives one viewClicked call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // All four buttons share viewClicked, which receives the clicked view so it can
                // tell them apart.
                target.viewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.record_goon, "field 'record' and method 'viewClicked'");
        target.record = Utils.castView(view, R.id.record_goon, "field 'record'", Button.class);
        recordGoOnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.viewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.record_reset, "field 'repeatRecord' and method 'viewClicked'");
        target.repeatRecord = Utils.castView(view, R.id.record_reset, "field 'repeatRecord'", Button.class);
        repeatRecordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.viewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.record_save, "field 'saveRecord' and method 'viewClicked'");
        target.saveRecord = Utils.castView(view, R.id.record_save, "field 'saveRecord'", Button.class);
        saveRecordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.viewClicked(clicked);
            }
        });
        target.recordTimer = Utils.findRequiredViewAsType(source, R.id.timer, "field 'recordTimer'", Chronometer.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RecordManager target = this.target;
        // A repeated unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.seekBar = null;
        target.playRecord = null;
        target.record = null;
        target.repeatRecord = null;
        target.saveRecord = null;
        target.recordTimer = null;

        // Removing the listeners stops the anonymous listeners, which capture target, from keeping
        // it reachable through the views.
        playRecordView.setOnClickListener(null);
        playRecordView = null;
        recordGoOnView.setOnClickListener(null);
        recordGoOnView = null;
        repeatRecordView.setOnClickListener(null);
        repeatRecordView = null;
        saveRecordView.setOnClickListener(null);
        saveRecordView = null;
    }
}
