/*
 * Attaches a ProblemInClassView to its inflated layout. The list and the remark field are looked
 * up by id into the view's fields. A TextWatcher is registered on the remark field and forwards
 * only onTextChanged to the view. unbind clears both fields and removes that same watcher, and it
 * throws if called twice.
 */
package com.pelnonor.pandateacher.classrecord.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnonor.pandateacher.R;

public class ProblemInClassView_ViewBinding implements Unbinder {
  private ProblemInClassView target;

  private View view;

  /**
   * The same watcher instance is kept so removeTextChangedListener in unbind can find and remove
   * it.
   */
  private TextWatcher textWatcher;

  @UiThread
  public ProblemInClassView_ViewBinding(final ProblemInClassView target, View source) {
    this.target = target;

    target.rvProblemInClass = Utils.findRequiredViewAsType(source, R.id.rv_problem_in_class, "field 'rvProblemInClass'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.et_problem, "field 'etProblem' and method 'onTextChanged'");
    target.etProblem = Utils.castView(view, R.id.et_problem, "field 'etProblem'", EditText.class);
    textWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged(s, start, before, count);
      }

      // beforeTextChanged and afterTextChanged stay empty because only onTextChanged is bound on
      // the view.
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(textWatcher);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProblemInClassView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvProblemInClass = null;
    target.etProblem = null;

    ((TextView) view).removeTextChangedListener(
    textWatcher);
    textWatcher = null;
    view = null;
  }
}
