/*
 * Keeps the caret at the end of the text: whenever the selection collapses to a single point, it
 * is moved back after the last character, while a selected range is left as it is.
 */
package com.pelnonor.pandateacher.mine.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 光标在最后
 */
public class CursorEndEditView extends AppCompatEditText {
    public CursorEndEditView(Context context) {
        super(context);
    }

    public CursorEndEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CursorEndEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if(selStart==selEnd) {
            setSelection(getText().length());
        }
    }
}
