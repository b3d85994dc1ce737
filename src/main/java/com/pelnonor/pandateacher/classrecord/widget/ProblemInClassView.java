/*
 * Shows a card with in-class problem categories, each with checkable tags, plus a free-text remark
 * box, and turns the teacher's choices into a JSON array string. setProblems hands the model list
 * to an EvaluateProblemInClassAdapter and attaches it to the list. getProblemsJson later reads the
 * checked state directly from the row views the RecyclerView has laid out, not from the model. The
 * remark is capped at 100 characters, and Enter only hides the keyboard. On failed validation
 * getProblemsJson shows a toast and returns "-1" instead of JSON.
 */
package com.pelnonor.pandateacher.classrecord.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.google.gson.JsonArray;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.classrecord.adapter.EvaluateProblemInClassAdapter;
import com.pelnonor.pandateacher.classrecord.model.EvaluateConfigModel;

import java.util.ArrayList;
import java.util.List;

public class ProblemInClassView extends CardView {
    @BindView(R.id.rv_problem_in_class)
    RecyclerView rvProblemInClass;

    @BindView(R.id.et_problem)
    EditText etProblem;

    public ProblemInClassView(Context context) {
        this(context, null);
    }

    public ProblemInClassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProblemInClassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    List<EvaluateConfigModel.ProblemsBean> problems = new ArrayList<>();

    /**
     * Inflates with this card as the root and binds rvProblemInClass and etProblem, so both exist
     * before setProblems or getProblemsJson is called.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_problem_in_class, this);
        ButterKnife.bind(this, view);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every Enter event, both down and up, is consumed here, so Enter never reaches the
        // focused remark field; the keyboard is hidden only if the input method is active.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @OnTextChanged(R.id.et_problem)
    void onTextChanged(CharSequence text, int start, int before, int count) {
        // Example: a paste that brings the text to 105 characters shows the toast and keeps the
        // first 100; the setText re-triggers this callback with 100 characters, which passes the
        // check, so the truncation does not loop.
        if (text.length() > 100) {
            ToastUtils.showShortWithLocation(R.string.remarks_limit, Gravity.CENTER);
            etProblem.setText(text.toString().substring(0, 100));
        }
        Log.e("TAG", "onTextChanged , s = " + text + text.length());
    }

    /**
     * Builds a new adapter and layout manager on each call, replacing whatever list was shown
     * before.
     */
    public void setProblems(List<EvaluateConfigModel.ProblemsBean> problems) {
        this.problems = problems;
        EvaluateProblemInClassAdapter adapter = new EvaluateProblemInClassAdapter(getContext());
        adapter.setProblems(problems);
        rvProblemInClass.setLayoutManager(new LinearLayoutManager(getContext()));
        rvProblemInClass.setAdapter(adapter);
    }

    /**
     * Produces for example [{"key":"k1", "tags":["a","b"]},{"key":"memo","content":"..."}], with
     * keys taken from each row's title tag and tag values from each checkbox tag; getChildCount
     * covers only the rows currently laid out.
     */
    public String getProblemsJson() {
        String items = "";
        String item = "";
        for (int i = 0; i < rvProblemInClass.getChildCount(); i++) {
            View child = rvProblemInClass.getChildAt(i);
            TextView titleView = child.findViewById(R.id.tv_title);
            RecyclerView parentView = child.findViewById(R.id.rv_tags);
            item = "";
            // Example: with the boxes tagged a and c checked, item becomes "a","c", and the step
            // below strips the trailing comma.
            for (int j = 0; j < parentView.getChildCount(); j++) {
                View view = parentView.getChildAt(j);
                CheckBox checkBox = view.findViewById(R.id.cb_problem_type);
                if (checkBox.isChecked()) {
                    item += "\"" + checkBox.getTag() + "\",";
                }
            }
            if (item.endsWith(",")) item = item.substring(0, item.length() - 1);
            // Only the row whose title tag is "exercises" is validated. It passes if any checked
            // box has text other than "其它", or if the remark is non-blank. If "其它" is checked
            // while the remark is blank, the method returns "-1" at once.
            if ("exercises".equals(titleView.getTag())) {
                boolean res1 = false;
                for (int j = 0; j < parentView.getChildCount(); j++) {
                    View view = parentView.getChildAt(j);
                    CheckBox cb = view.findViewById(R.id.cb_problem_type);
                    if (cb.isChecked() && !"其它".equals(cb.getText())) {
                        res1 = true;
                    }
                    if (cb.isChecked() && "其它".equals(cb.getText()) && TextUtils.isEmpty(etProblem.getText().toString().trim())) {
                        ToastUtils.showShortWithLocation(R.string.improve_problem_in_class_2, Gravity.CENTER);
                        return "-1";
                    }

                }
                if (!TextUtils.isEmpty(etProblem.getText().toString().trim())) {
                    res1 = true;
                }
                if (!res1) {
                    ToastUtils.showShortWithLocation(R.string.improve_problem_in_class, Gravity.CENTER);
                    return "-1";
                }
            }

            // A row with no checked box adds an empty string, so it leaves no entry in the result.
            if (!TextUtils.isEmpty(item)) {
                item = "{\"key\":\"" + titleView.getTag() + "\", \"tags\":[" + item + "]}" + ",";
            }
            items += item;
        }
        // The memo entry is added only when the remark has non-whitespace text, but the untrimmed
        // text is what gets stored.
        if (!TextUtils.isEmpty(etProblem.getText().toString().trim())) {
            String memo = etProblem.getText().toString(), con;
            JsonArray array = new JsonArray();
            // Adding the remark to a Gson JsonArray and reading it back with toString yields a
            // quoted JSON string with quotes and backslashes escaped, so the remark cannot break
            // the surrounding JSON.
            array.add(memo);
            con = array.get(0).toString();
            items += "{\"key\":\"" + "memo" + "\",\"content\":" + con + "}";
            Log.i("ProblemInClassView", con);
        }

        // Strips the comma left by the last row when no memo follows; with nothing checked and no
        // remark, the result is "[]".
        if (items.endsWith(",")) items = items.substring(0, items.length() - 1);
        item = "[" + items + "]";
        return item;
    }
}
