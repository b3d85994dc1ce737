/*
 * Inflates a horizontal list of reminder strings drawn from string-array resources, where tapping
 * a reminder removes it. The constructors all reach initView, which binds the RecyclerView field
 * through ButterKnife and then attaches one adapter that holds all shown reminders. show appends
 * an array's strings to that adapter, and lastArrId keeps the same array from being appended twice
 * in a row.
 */
package com.pelnonor.pandalibrary2.ui.widget.remindview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.ArrayRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelnonor.pandalibrary.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TeaClassRemindView extends LinearLayout {

    @BindView(R.id.rv_remind_view) RecyclerView rvRemindView;
    private RemindViewAdapter remindViewAdapter;
    private int lastArrId;
    private boolean isTestCourse;

    public TeaClassRemindView(Context context) {
        this(context, null);
    }

    public TeaClassRemindView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeaClassRemindView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The layout is inflated into this view itself, so the RecyclerView must be in it before
        // the binding can fill rvRemindView.
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.layout_toast_custom_on_class2, this));

        rvRemindView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        remindViewAdapter = new RemindViewAdapter(null);
        // clicking a reminder removes it from the list
        remindViewAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Skips a click position past the end of the current list, so remove cannot throw.
            if (position >= remindViewAdapter.getData().size()) {
                return;
            }

            remindViewAdapter.getData().remove(position);
            remindViewAdapter.notifyDataSetChanged();
        });
        rvRemindView.setAdapter(remindViewAdapter);
    }

    public void show(boolean isTestCourse, @ArrayRes int arrId) {
        this.isTestCourse = isTestCourse;

        // isTestCourse is stored before this check, so a repeated arrId still updates it.
        // lastArrId starts at 0, so the first call with any nonzero id loads.
        if (arrId == lastArrId) {
            return;
        }
        String[] remindInfos = getContext().getResources().getStringArray(arrId);
        List<String> remindInfoList = new ArrayList<>(Arrays.asList(remindInfos));
        // addData appends: reminders still shown from an earlier array stay ahead of the new ones.
        remindViewAdapter.addData(remindInfoList);

        // Recorded only after a successful load, so asking for array A, then B, then A again
        // appends A twice.
        lastArrId = arrId;
    }
}
