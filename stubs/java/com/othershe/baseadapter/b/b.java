/*
 * Replacement for othershe BaseAdapter, under the obfuscated name the code uses:
 * OnItemClickListener, told which item of the list was tapped.
 */
package com.othershe.baseadapter.b;

import com.othershe.baseadapter.b_2;

public interface b<T> {
    /** onItemClick(viewHolder, data, position). */
    void a(b_2 viewHolder, T data, int position);
}
