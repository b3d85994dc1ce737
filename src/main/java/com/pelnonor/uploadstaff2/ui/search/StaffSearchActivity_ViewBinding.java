/*
 * Connects StaffSearchActivity to its layout. It looks up the list, the search field and the cart
 * view by id, stores them in the activity's fields, and forwards the search field's editor actions
 * to onSearchEditorAction and its text changes to onSearchNameChanged. unbind undoes this by
 * nulling the fields and detaching both listeners, and a second unbind throws. The superclass
 * binding runs first in the constructor and last in unbind.
 */
package com.pelnonor.uploadstaff2.ui.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.ui.base.ToolbarActivity_ViewBinding;
import com.pelnonor.uploadstaff2.widget.ClearEditText;
import com.pelnonor.uploadstaff2.widget.StaffCartView;

public class StaffSearchActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  /**
   * Null after unbind; this is how a repeated unbind is detected.
   */
  private StaffSearchActivity target;

  /**
   * Kept so that unbind can detach the listeners from the same field.
   */
  private View searchView;

  /**
   * The same watcher instance is needed to remove it later.
   */
  private TextWatcher searchViewTextWatcher;

  @UiThread
  public StaffSearchActivity_ViewBinding(final StaffSearchActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_staff_search_list, "field 'recyclerView'", RecyclerView.class);
    // Throws if the id is missing from the layout; the description names the field and both
    // methods for that error.
    view = Utils.findRequiredView(source, R.id.et_search, "field 'keywordView', method 'onSearchEditorAction', and method 'onSearchNameChanged'");
    target.keywordView = Utils.castView(view, R.id.et_search, "field 'keywordView'", ClearEditText.class);
    searchView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return target.onSearchEditorAction(v, actionId, event);
      }
    });
    // Only onTextChanged forwards to the activity; the other two callbacks do nothing.
    searchViewTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onSearchNameChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(searchViewTextWatcher);
    target.staffCartView = Utils.findRequiredViewAsType(source, R.id.view_staff_cart, "field 'staffCartView'", StaffCartView.class);
  }

  @Override
  public void unbind() {
    StaffSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.keywordView = null;
    target.staffCartView = null;

    ((TextView) searchView).setOnEditorActionListener(null);
    ((TextView) searchView).removeTextChangedListener(searchViewTextWatcher);
    searchViewTextWatcher = null;
    searchView = null;

    super.unbind();
  }
}
