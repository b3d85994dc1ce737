/*
 * Replacement for MZBannerView 2.0.x: holder.MZHolderCreator, which makes a new page holder
 * (createViewHolder).
 */
package com.zhouwei.mzbanner.holder;

public interface MZHolderCreator {
    /** createViewHolder(). */
    MZViewHolder createViewHolder();
}
