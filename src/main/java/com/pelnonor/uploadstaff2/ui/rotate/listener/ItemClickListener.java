/*
 * Callback for a tap on a list row, receiving the tapped view and its position.
 */
package com.pelnonor.uploadstaff2.ui.rotate.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
