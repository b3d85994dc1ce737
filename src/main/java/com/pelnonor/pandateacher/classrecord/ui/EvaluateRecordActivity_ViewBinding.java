/*
 * Wires an EvaluateRecordActivity to its layout. The constructor looks up each required view by
 * id, casts it and stores it in the activity's fields. It also gives the play, record, reset and
 * save buttons one debounced click listener each, and every one of them forwards to the activity's
 * viewClicked. unbind reverses this by nulling those activity fields and detaching the four
 * listeners. The constructor runs once, and unbind may then run only once.
 */
package com.pelnonor.pandateacher.classrecord.ui;

import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.pandalibrary.classroom.PandaViewPager;
import com.pelnonor.pandateacher.R;

public class EvaluateRecordActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private EvaluateRecordActivity target;

  /**
   * The clickable views are kept here as well as in the activity, so unbind can still reach them
   * to clear their listeners after the activity's fields are nulled.
   */
  private View viewPlayRecord;

  private View viewRecord;

  private View viewRepeatRecord;

  private View viewSaveRecord;

  /**
   * Each lookup throws an exception naming the field if the id is absent from source or the view
   * has another type, so a layout mismatch fails at bind time rather than as a null later.
   */
  @UiThread
  public EvaluateRecordActivity_ViewBinding(final EvaluateRecordActivity target, View source) {
    this.target = target;

    target.navigationTitle = Utils.findRequiredViewAsType(source, R.id.tv_navigation_text, "field 'navigationTitle'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.record_sb, "field 'seekBar'", SeekBar.class);
    View view;
    // A single lookup serves both the field and the click handler, and its description names both,
    // so an error for a missing view points at each use.
    view = Utils.findRequiredView(source, R.id.record_play, "field 'playRecord' and method 'viewClicked'");
    target.playRecord = Utils.castView(view, R.id.record_play, "field 'playRecord'", Button.class);
    viewPlayRecord = view;
    // Taps in quick succession collapse into one call; all four buttons share viewClicked, which
    // must tell them apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.record_goon, "field 'record' and method 'viewClicked'");
    target.record = Utils.castView(view, R.id.record_goon, "field 'record'", Button.class);
    viewRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.record_reset, "field 'repeatRecord' and method 'viewClicked'");
    target.repeatRecord = Utils.castView(view, R.id.record_reset, "field 'repeatRecord'", Button.class);
    viewRepeatRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.record_save, "field 'saveRecord' and method 'viewClicked'");
    target.saveRecord = Utils.castView(view, R.id.record_save, "field 'saveRecord'", Button.class);
    viewSaveRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewClicked(v);
      }
    });
    target.recordTimer = Utils.findRequiredViewAsType(source, R.id.timer, "field 'recordTimer'", Chronometer.class);
    target.viewpagerMusicPicture = Utils.findRequiredViewAsType(source, R.id.viewpager_music_picture, "field 'viewpagerMusicPicture'", PandaViewPager.class);
    target.textViewIndicatorCurrent = Utils.findRequiredViewAsType(source, R.id.textView_indicator_current, "field 'textViewIndicatorCurrent'", TextView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
    target.textViewIndicatorTotal = Utils.findRequiredViewAsType(source, R.id.textView_indicator_total, "field 'textViewIndicatorTotal'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EvaluateRecordActivity target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigationTitle = null;
    target.seekBar = null;
    target.playRecord = null;
    target.record = null;
    target.repeatRecord = null;
    target.saveRecord = null;
    target.recordTimer = null;
    target.viewpagerMusicPicture = null;
    target.textViewIndicatorCurrent = null;
    target.textView = null;
    target.textViewIndicatorTotal = null;

    // Listeners are cleared through the saved view references, because the activity's own button
    // fields are already null at this point.
    viewPlayRecord.setOnClickListener(null);
    viewPlayRecord = null;
    viewRecord.setOnClickListener(null);
    viewRecord = null;
    viewRepeatRecord.setOnClickListener(null);
    viewRepeatRecord = null;
    viewSaveRecord.setOnClickListener(null);
    viewSaveRecord = null;
  }
}
