/*
 * Shows a card of recommended practice-method sections, each with checkable tags. setSuggestions
 * feeds the model list into a RecommendedPracticeMethodsAdapter. getMethodsJson then reads the
 * checked state from the laid-out rows and builds a JSON array string. When nothing is checked it
 * shows a toast and returns "-1".
 */
package com.pelnonor.pandateacher.classrecord.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.classrecord.adapter.RecommendedPracticeMethodsAdapter;
import com.pelnonor.pandateacher.classrecord.model.EvaluateConfigModel;

import java.util.ArrayList;
import java.util.List;

public class RecommendedPracticeMethodsView extends CardView {

    @BindView(R.id.rv_problem_in_class)
    RecyclerView rvProblemInClass;

    public RecommendedPracticeMethodsView(Context context) {
        this(context, null);
    }

    public RecommendedPracticeMethodsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendedPracticeMethodsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    List<EvaluateConfigModel.SuggestionsBean> suggestions = new ArrayList<>();

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_recommended_practice_methods, this);
        ButterKnife.bind(this, view);
    }

    /**
     * Creates a new adapter and layout manager on each call, replacing the list currently shown.
     */
    public void setSuggestions(List<EvaluateConfigModel.SuggestionsBean> suggestions) {
        this.suggestions = suggestions;
        RecommendedPracticeMethodsAdapter adapter = new RecommendedPracticeMethodsAdapter(getContext());
        adapter.setSections(suggestions);
        rvProblemInClass.setLayoutManager(new LinearLayoutManager(getContext()));
        rvProblemInClass.setAdapter(adapter);
    }

    /**
     * Builds for example [{"key":"k1", "tags":["a"]},{"key":"k2", "tags":["b","c"]}]; keys come
     * from each row's title tag and values from the checkbox tags, and only rows currently laid
     * out as children are read.
     */
    public String getMethodsJson() {
        String items = "";
        String item = "";
        for (int i = 0; i < rvProblemInClass.getChildCount(); i++) {
            View child = rvProblemInClass.getChildAt(i);
            TextView titleView = child.findViewById(R.id.tv_title);
            RecyclerView parentView = child.findViewById(R.id.rv_tags);
            item = "";
            for (int j = 0; j < parentView.getChildCount(); j++) {
                View view = parentView.getChildAt(j);
                CheckBox checkBox = view.findViewById(R.id.cb_problem_type);
                if (checkBox.isChecked()) {
                    item += "\"" + checkBox.getTag() + "\",";
                }
            }
            if (item.endsWith(",")) item = item.substring(0, item.length() - 1);
            // A section with nothing checked contributes an empty string and so leaves no entry.
            if (!TextUtils.isEmpty(item))
                item = "{\"key\":\"" + titleView.getTag() + "\", \"tags\":[" + item + "]}" + ",";
            items += item;
        }

        if (items.endsWith(",")) items = items.substring(0, items.length() - 1);
        // An empty string here means no box was checked in any read section, and the caller gets
        // "-1" rather than "[]".
        if (TextUtils.isEmpty(items)) {
            ToastUtils.showShortWithLocation(R.string.practice_record_recommend_hint, Gravity.CENTER);
            return "-1";
        }

        item = "[" + items + "]";
        return item;
    }
}
