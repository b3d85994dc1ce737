/*
 * Shows a card with four grids of practice-recommendation checkboxes, labelled from four
 * string-array resources, and reports which boxes are ticked as their integer tags. initView fills
 * the grids in turn, progress, method, play and finger. It collects every labelled checkbox into
 * one list in that order. Each of those checkboxes reports its check changes to the Sensors Data
 * analytics helper. getCheckedId reads only that collected list.
 */
package com.pelnonor.pandateacher.classrecord.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.ArrayRes;
import androidx.cardview.widget.CardView;
import androidx.gridlayout.widget.GridLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.pelnonor.pandateacher.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendPracticeView extends CardView implements CheckBox.OnCheckedChangeListener{

    @BindViews({R.id.gl_progress, R.id.gl_method, R.id.gl_play, R.id.gl_finger})
    GridLayout[] gridLayouts;
    @BindView(R.id.gl_progress)
    GridLayout glProgress;

    @BindView(R.id.gl_method)
    GridLayout glMethod;

    @BindView(R.id.gl_play)
    GridLayout glPlay;

    @BindView(R.id.gl_finger)
    GridLayout glFinger;

    /**
     * Holds the checkboxes of all grids in fill order; a child that setupGrid skipped never gets
     * here and is never reported.
     */
    private List<CheckBox> checkBoxes = new ArrayList<>();

    public RecommendPracticeView(Context context) {
        this(context, null);
    }

    public RecommendPracticeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendPracticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Joins the tags of checked boxes with commas, then splits and parses them, so every checked
     * box's tag must be an integer string or Integer.valueOf throws NumberFormatException.
     * Example: tags 3 and 7 checked give "3,7,", split drops the trailing empty piece, and the
     * result is [3, 7]; with none checked the result is an empty array.
     */
    public int[] getCheckedId() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (checkBoxes.get(i).isChecked()) {
                ids.append(checkBoxes.get(i).getTag()).append(",");
            }
        }
        if (ids.length() == 0) return new int[0];
        String[] idsStr = ids.toString().split(",");
        int idInts[] = new int[idsStr.length];
        for (int i = 0; i < idsStr.length; i++) {
            idInts[i] = Integer.valueOf(idsStr[i]);
        }
        return idInts;
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_recommend_practice, this);
        ButterKnife.bind(this, view);
        setupGrid(glProgress, R.array.practice_progress);
        setupGrid(glMethod, R.array.practice_method);
        setupGrid(glPlay, R.array.practice_play);
        setupGrid(glFinger, R.array.practice_finger);
    }

    /**
     * Gives the i-th child of the passed grid the i-th string. It stops at the first child that is
     * not a CheckBox, or once the array runs out, so later children stay unlabelled, unlisted and
     * untracked.
     */
    private void setupGrid(GridLayout glProgress, @ArrayRes int array) {
        String[] progressArray = getResources().getStringArray(array);
        for (int i = 0; i < glProgress.getChildCount(); i++) {
            if (!(glProgress.getChildAt(i) instanceof CheckBox)) {
                return;
            }
            if (i >= progressArray.length) {
                return;
            }
            ((CheckBox) glProgress.getChildAt(i)).setText(progressArray[i]);
            checkBoxes.add(((CheckBox) glProgress.getChildAt(i)));
            ((CheckBox) glProgress.getChildAt(i)).setOnCheckedChangeListener(this);
        }
    }

    /**
     * Only forwards the change to the analytics helper as a click on that checkbox; the checked
     * state itself is read later by getCheckedId.
     */
    @Override
    @SensorsDataInstrumented
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }


}
