package com.pelnonor.pandalibrary.common.utils;

/**
 * The same item click listener, under the name some lists use.
 */
public abstract class ItemClickHandler extends ItemClickListener {
}
