/*
 * Replacement for MZBannerView 2.0.x: holder.MZViewHolder<T>, which makes one page's view
 * (createView) and binds an item to it (onBind).
 */
package com.zhouwei.mzbanner.holder;

import android.content.Context;
import android.view.View;

public interface MZViewHolder<T> {
    /** createView(context). */
    View createView(Context context);

    /** onBind(context, position, data). */
    void onBind(Context context, int position, T data);
}
