/*
 * A button with two states: 0 for not added and 1 for added, each with its own background and
 * text. toggleState flips the state, and setSelected sets it from a boolean. Both keep the state,
 * background and text in step, and isStateSelected reads the state.
 */
package com.pelnonor.uploadstaff2.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.pelnonor.uploadstaff2.R;

public class StaffSelectButton extends AppCompatButton
{
    /**
     * Starts at 0, and init then applies the matching look.
     */
    private int state = 0;

    public StaffSelectButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public StaffSelectButton(Context context)
    {
        this(context, null);
    }

    public StaffSelectButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public void toggleState()
    {
        switch (state)
        {
            case 0:
                // 0 -> 1
                setBackgroundResource(R.drawable.bg_staff_list_added);
                setText(R.string.staff_list_added);
                state = 1;
                break;
            case 1:
                // 1 -> 0
                setBackgroundResource(R.drawable.bg_staff_list_add);
                setText(R.string.staff_list_add);
                state = 0;
                break;
        }
    }

    @Override
    public void setSelected(boolean selected)
    {
        // This override does not call super, so the view's own selected flag stays unchanged;
        // selection is tracked only in state.
        if(selected)
        {
            setBackgroundResource(R.drawable.bg_staff_list_added);
            setText(R.string.staff_list_added);
            state = 1;
        }else
        {
            setBackgroundResource(R.drawable.bg_staff_list_add);
            setText(R.string.staff_list_add);
            state = 0;
        }
    }

    public boolean isStateSelected()
    {
        return state == 1;
    }

    private void init(Context context)
    {
        // Runs from the three-argument constructor, which the other two constructors call, so
        // every instance starts with the add look.
        setSelected(false);
    }
}
