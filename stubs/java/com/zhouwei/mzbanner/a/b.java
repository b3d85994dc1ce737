/*
 * Replacement for MZBannerView 2.0.x, under the obfuscated names the code uses:
 * holder.MZViewHolder<T>, which makes one page's view (a(Context) = createView) and binds an
 * item to it (a(Context, int, T) = onBind).
 */
package com.zhouwei.mzbanner.a;

import android.content.Context;
import android.view.View;

public interface b<T> {
    /** createView(context). */
    View a(Context context);

    /** onBind(context, position, data). */
    void a(Context context, int position, T data);
}
