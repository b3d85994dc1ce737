/*
 * Replacement for othershe BaseAdapter:
 * OnItemClickListener, told which item of the list was tapped.
 */
package com.othershe.baseadapter.interfaces;

import com.othershe.baseadapter.ViewHolder;

public interface OnItemClickListener<T> {
    /** onItemClick(viewHolder, data, position). */
    void onItemClick(ViewHolder viewHolder, T data, int position);
}
