/*
 * Replacement for othershe BaseAdapter (androidx era), under the obfuscated name the code uses:
 * ViewHolder, a row holder whose a(int) finds (and caches) a child view by id.
 */
package com.othershe.baseadapter;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

public class b_2 extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public b_2(View itemView) {
        super(itemView);
    }

    /** getView(viewId). */
    public View a(@IdRes int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        return view;
    }
}
