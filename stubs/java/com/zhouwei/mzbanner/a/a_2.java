/*
 * Replacement for MZBannerView 2.0.x, under the obfuscated names the code uses:
 * holder.MZHolderCreator, which makes a new page holder (a() = createViewHolder).
 */
package com.zhouwei.mzbanner.a;

public interface a_2 {
    /** createViewHolder(). */
    b a();
}
