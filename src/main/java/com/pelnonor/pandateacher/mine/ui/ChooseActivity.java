package com.pelnonor.pandateacher.mine.ui;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.base.BaseActivity;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.mine.adpater.StudyDetailAdapter;
import com.pelnonor.pandateacher.mine.contract.StudyDetailContract;
import com.pelnonor.pandateacher.mine.model.StudyDetailModel;
import com.pelnonor.pandateacher.mine.presenter.StudyDetailPresenter;

/**
 * Searches colleges (extra_search_type 1) or majors (2); the picked entry goes back as
 * extra_result_data together with the search type.
 */
public class ChooseActivity extends BaseActivity implements StudyDetailContract.StudyDetailView {

    private StudyDetailPresenter presenter = new StudyDetailPresenter();
    private StudyDetailAdapter adapter;
    private EditText etSearch;
    private TextView tvEmpty;
    private int searchType;

    public static void start(Fragment fragment, int searchType) {
        Intent intent = new Intent(fragment.getContext(), ChooseActivity.class);
        intent.putExtra("extra_search_type", searchType);
        fragment.startActivityForResult(intent, 100);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose;
    }

    @Override
    protected BasePresenter createPresenter() {
        return presenter;
    }

    @Override
    protected void initView() {
        searchType = getIntent().getIntExtra("extra_search_type", 1);
        ((TextView) findViewById(R.id.tv_navigation_text))
                .setText(searchType == 1 ? R.string.choose_college_title : R.string.choose_major_title);
        etSearch = findViewById(R.id.et_search);
        tvEmpty = findViewById(R.id.tv_choose_empty);
        RecyclerView recyclerView = findViewById(R.id.rv_choose);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new StudyDetailAdapter(R.layout.item_choose, null);
        adapter.setOnItemClickListener((adapter, view, position) -> onPicked(position));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.tv_search).setOnClickListener(view -> search());
        etSearch.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        search();
    }

    private void search() {
        String text = etSearch.getText().toString().trim();
        if (searchType == 1) {
            presenter.loadStudyDetail(text);
        } else {
            presenter.loadStudyRecord(text);
        }
    }

    private void onPicked(int position) {
        Intent data = new Intent();
        data.putExtra("extra_search_type", searchType);
        data.putExtra("extra_result_data", adapter.getData().get(position));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void showStudyDetail(StudyDetailModel model) {
        adapter.setNewData(model.getData());
        tvEmpty.setVisibility(model.getData() == null || model.getData().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(String errorMsg) {
        ToastUtils.showError(errorMsg);
    }

    @Override
    public void showLoadError() {
        ToastUtils.showError(R.string.network_error);
    }
}
