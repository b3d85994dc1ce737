/*
 * Replacement for Android-PickerView 4.1.x: OnOptionsSelectListener, told the picked index of each
 * wheel (the third is always 0 here: no caller uses a third wheel) when the user confirms.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
