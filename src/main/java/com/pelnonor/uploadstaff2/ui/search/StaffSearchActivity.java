/*
 * Runs a keyword search for books and staff (opern) items and lets the user pick staff items into
 * the shared upload cart shown by StaffCartView. A search submitted from the keyboard passes
 * through resolveKeyword, which drops blank or repeated keywords and resets page, and then goes to
 * the presenter. The presenter's callbacks feed showResults, which builds the first page with
 * section headers or appends later staff items, and then advances page. lastKeyword gates
 * load-more and is cleared on every error or empty result so that the same keyword can be sent
 * again. Row selection is kept in step with the cart's static list, partly through result codes
 * returned from the detail and list screens.
 */
package com.pelnonor.uploadstaff2.ui.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.presenter.search.SearchContract;
import com.pelnonor.uploadstaff2.presenter.search.SearchPresenter;
import com.pelnonor.uploadstaff2.model.StaffCargoModel;
import com.pelnonor.uploadstaff2.model.search.StaffSearchModel;
import com.pelnonor.uploadstaff2.ui.base.ToolbarActivity;
import com.pelnonor.uploadstaff2.ui.detail.StaffDetailActivity;
import com.pelnonor.uploadstaff2.ui.list.StaffListActivity;
import com.pelnonor.uploadstaff2.ui.search.adapter.StaffSearchAdapter;
import com.pelnonor.uploadstaff2.widget.ClearEditText;
import com.pelnonor.uploadstaff2.widget.StaffCartView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StaffSearchActivity extends ToolbarActivity implements SearchContract.SearchView {

    @BindView(R.id.et_search)
    ClearEditText keywordView;
    @BindView(R.id.rv_staff_search_list)
    RecyclerView recyclerView;
    @BindView(R.id.view_staff_cart)
    StaffCartView staffCartView;

    private StaffSearchAdapter adapter;
    /**
     * The single presenter instance; retryLoad and createPresenter both return it, so the base
     * class and this screen drive the same object.
     */
    private SearchPresenter presenter = new SearchPresenter<>();
    /**
     * Last keyword actually sent. resolveKeyword compares against it to skip repeat searches, and
     * loadMoreResults needs it to be non-empty.
     */
    private String lastKeyword;
    /**
     * Next page to request; reset to 0 for a new keyword and advanced by one after each page is
     * shown.
     */
    private int page = 0;
    /**
     * Read from the "schedule_id" extra, 0 when the extra is absent, and sent with every upload.
     */
    private int scheduleId;

    public static void start(Context context, int scheduleId) {
        Intent intent = new Intent(context, StaffSearchActivity.class);
        intent.putExtra("schedule_id", scheduleId);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code, not the request code. 110 carries a staff id to select and
        // add to the cart. 101 rebuilds the cart view and the row flags from the cart list.
        switch (resultCode) {
            case 110:
                selectFromCart(data.getIntExtra("staff_id", 0));
                break;
            case 101:
                staffCartView.refresh(true);
                syncSelection(StaffCartView.getUploadCargoList());
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_staff_search;
    }

    @Override
    protected int getTitleRes() {
        return 0;
    }

    protected SearchPresenter retryLoad() {
        return presenter;
    }

    @Override
    protected BasePresenter createPresenter() {
        return retryLoad();
    }

    @Override
    protected int getStaffId() {
        return scheduleId;
    }

    @Override
    protected void reloadData() {
        // Reads the text field rather than lastKeyword and leaves lastKeyword as it is; a blank
        // field requests nothing, but page has still been reset.
        String keyword = keywordView.getText().toString().trim();
        page = 0;
        if (TextUtils.isEmpty(keyword)) return;

        if (adapter != null) {
            if (adapter.getItemCount() > 0) {
                // Old rows are removed before the new first page is requested.
                adapter.setNewData(null);
            }
        }
        retryLoad().searchBooks(keyword, page, 10);
    }

    @Override
    protected void initData() {
        scheduleId = getIntent().getIntExtra("schedule_id", 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new StaffSearchAdapter(null);
        // BaseQuickAdapter check that keeps load-more off while the first page does not fill the
        // list.
        adapter.disableLoadMoreIfNotFullPage(recyclerView);
        adapter.setOnItemClickListener(this::onItemClick);
        adapter.setOnItemChildClickListener(this::onItemChildClick);
        adapter.setOnLoadMoreListener(this::onLoadMore, recyclerView);
        recyclerView.setAdapter(adapter);

        staffCartView.setOnEventListener(new StaffCartView.OnEventListener() {
            @Override
            public void onItemDeleted(StaffCargoModel model) {
                removeFromCart(model.id);
            }

            @Override
            public void onUploadClicked(List<StaffCargoModel> data) {
                // Ids are sent as strings, and the set drops any duplicate.
                Set<String> ids = new HashSet<>();
                for (StaffCargoModel item : data) {
                    ids.add(String.valueOf(item.id));
                }
                retryLoad().uploadOpernList(ids, scheduleId);
            }

            @Override
            public void onCoverClicked(StaffCargoModel model) {
                // 跳转谱子详情
                StaffDetailActivity.startForResult(StaffSearchActivity.this, model.id, model.name);
            }
        });
    }

    // 点击谱单条目
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (this.adapter == null) return;
        Object item = this.adapter.getItem(position);
        if (item instanceof StaffSearchModel.BookItemEntity) {
            StaffSearchModel.BookItemEntity book = (StaffSearchModel.BookItemEntity) item;
            // Ids are parsed with Integer.valueOf, so they must be numeric strings or a
            // NumberFormatException is thrown.
            StaffListActivity.startForResult(this, Integer.valueOf(book.getId()), scheduleId, 1001, book.getName());
        } else if (item instanceof StaffSearchModel.OpernItemEntity) {
            StaffSearchModel.OpernItemEntity staff = (StaffSearchModel.OpernItemEntity) item;
            // 跳转谱子详情
            StaffDetailActivity.startForResult(this, Integer.valueOf(staff.getId()), staff.getName());
        }
    }

    // 点击添加按钮，加入上传
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.btn_add_staff) {
            if (this.adapter == null) return;
            Object item = this.adapter.getItem(position);
            if (item instanceof StaffSearchModel.OpernItemEntity) {
                StaffSearchModel.OpernItemEntity staff = (StaffSearchModel.OpernItemEntity) item;
                // The flag is flipped before toggleSelection, which reads it to choose between
                // adding and removing. For example, an unselected row becomes selected; if the
                // cart is full, toggleSelection returns false and the flag is set back to false.
                staff.setSelect(!staff.isSelect());
                if (!toggleSelection(staff, position)) {
                    staff.setSelect(false); // 如果未添加成功，则还原选中
                }
                this.adapter.notifyItemChanged(position);
            }
        }
    }

    // 加载更多
    private void onLoadMore() {
        loadMoreResults();
    }

    /**
     * Presenter callback for a first page; forceUpdate true makes showResults replace the whole
     * list.
     */
    @Override
    public void showSearchItems(List<StaffSearchModel.BookItemEntity> books, List<StaffSearchModel.OpernItemEntity> operns) {
        hideKeyboard(keywordView);
        showResults(books, operns, true);
    }

    @Override
    public void showSearchResult(StaffSearchModel model) {
        showResults(model.getBooks(), model.getOperns(), false);
    }

    /**
     * Clearing lastKeyword lets the same keyword be sent again and stops load-more until a new
     * search succeeds; the other error and empty callbacks below do the same.
     */
    @Override
    public void showSearchError(String error) {
        showErrorText(error);
        lastKeyword = "";
    }

    @Override
    public void showEmpty() {
        if (adapter != null) {
            adapter.setNewData(null);
            setListHidden(true);
        }
        showEmptyWithText(R.string.staff_search_empty, R.drawable.no_data);
        lastKeyword = "";
    }

    @Override
    public void showNetworkError() {
        showErrorState();
        lastKeyword = "";
    }

    @Override
    public void showError(String error) {
        ToastUtils.showError(error);
        lastKeyword = "";
    }

    @Override
    public void showErrorResId(int errorId) {
        ToastUtils.showError(errorId);
        lastKeyword = "";
    }

    @OnTextChanged(R.id.et_search)
    void onSearchNameChanged(CharSequence s) {
        // Only hides the list; it reappears when results arrive, or when resolveKeyword sees the
        // same keyword while rows are still loaded.
        if (TextUtils.isEmpty(s.toString().trim())) {
            recyclerView.setVisibility(View.INVISIBLE);
        }
    }

    @OnEditorAction(R.id.et_search)
    boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other editor actions return true, so nothing else handles them; the search path returns
        // false once the request has started.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return true;
        String keyword = keywordView.getText().toString().trim();
        // Returns null for a blank or repeated keyword. Otherwise it has already stored the
        // keyword and reset page to 0, so the request below asks for the first page.
        keyword = resolveKeyword(keyword);
        if (TextUtils.isEmpty(keyword)) return true;

        hideKeyboard(keywordView);
        showLoadingState();
        showLoadingState();
        retryLoad().searchBooks(keyword, page, 10);
        return false;
    }

    private void loadMoreResults() {
        // Empty after any error, so load-more does nothing until a search succeeds; page has
        // already been advanced by showResults.
        if (TextUtils.isEmpty(lastKeyword)) return;
        retryLoad().loadMoreBooks(lastKeyword, page, 10);
    }

    private void showResults(List<StaffSearchModel.BookItemEntity> books, List<StaffSearchModel.OpernItemEntity> operns, boolean forceUpdate) {
        if (adapter == null) return;

        showContentState();

        if (forceUpdate) {
            setListHidden(false);
            List<Object> results = new ArrayList<>();
            // A header is added only on page 0, ahead of its section, and a section with no items
            // gets no header.
            if (books != null && books.size() > 0) {
                if (page == 0) {
                    StaffSearchModel.HistoryHeadItem h = new StaffSearchModel.HistoryHeadItem();
                    h.setTitle(getString(R.string.staff_search_book));
                    results.add(h);
                }
                results.addAll(books);
            }
            if (operns != null && operns.size() > 0) {
                if (page == 0) {
                    StaffSearchModel.HistoryHeadItem h = new StaffSearchModel.HistoryHeadItem();
                    h.setTitle(getString(R.string.staff_search_opern));
                    results.add(h);
                }
                results.addAll(operns);
            }
            // When both lists are null or empty, the empty state is shown and the old rows are
            // left in the adapter.
            if (!results.isEmpty()) {
                showContentState();
                adapter.setNewData(results);
            } else {
                showEmptyState();
            }
        } else {
            // Later pages only append staff items; any books in them are dropped.
            if (operns != null && operns.size() > 0) {
                adapter.addData(operns);
            }
        }

        // Only the staff count decides whether more pages exist. Fewer than 10, the page size of
        // every request, ends load-more; exactly 10 completes this page so that another can load.
        // forceUpdate is passed on as loadMoreEnd's flag.
        if (operns == null || operns.size() < 10) {
            adapter.loadMoreEnd(forceUpdate);
        } else {
            adapter.loadMoreComplete();
        }

        // Advanced on every call, even for an empty first page, so the next load-more asks for the
        // following page.
        page++;
        staffCartView.refresh(false);
    }

    // 根据返回的谱子 id 选中并加入上传列表
    private void selectFromCart(int staffId) {
        // 0 is what arrives when the extra is missing, so 0 and negative ids are ignored.
        if (staffId <= 0) return;
        for (Object item : adapter.getData()) {
            if (item instanceof StaffSearchModel.OpernItemEntity) {
                StaffSearchModel.OpernItemEntity staff = (StaffSearchModel.OpernItemEntity) item;
                // The capacity check runs on each staff row before its id is compared, so with a
                // full cart the scan stops at the first staff row with a toast.
                if (!StaffCartView.canAddCargo()) {
                    ToastUtils.showErrorWithImg(R.string.staff_upload_max_operns_error);
                    return;
                }
                if (staffId == Integer.parseInt(staff.getId())) {
                    staff.setSelect(true);
                    StaffCartView.addCargo(staff.getPicUrl(), Integer.parseInt(staff.getId()), staff.getName());
                    break;
                }
            }
        }
        // The cart view and the rows are refreshed even when no row matched the id.
        staffCartView.refresh(true);
        adapter.notifyDataSetChanged();
    }

    // 切换谱子选中状态，并加到上传 Cart 里
    private boolean toggleSelection(StaffSearchModel.OpernItemEntity item, int position) {
        // Reads the flag the caller has already flipped: true means add and false means remove.
        // Returns false only when adding to a full cart; a removal always returns true.
        if (item.isSelect()) {
            if (!StaffCartView.canAddCargo()) {
                ToastUtils.showErrorWithImg(R.string.staff_upload_max_operns_error);
                return false;
            }
            StaffCartView.addCargo(item.getPicUrl(), Integer.valueOf(item.getId()), item.getName());
        } else {
            removeFromCart(Integer.valueOf(item.getId()));
        }
        staffCartView.refresh(true);
        return true;
    }

    // 从上传列表中移除谱子并取消选中
    private void removeFromCart(int staffId) {
        // The cart entry is removed before the adapter check, so the cart is updated even when
        // there is no list.
        StaffCartView.removeCargo(staffId);
        if (adapter == null) return;
        // If no row has the id, position stays 0 and row 0 is redrawn.
        int position = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof StaffSearchModel.OpernItemEntity) {
                StaffSearchModel.OpernItemEntity operns = (StaffSearchModel.OpernItemEntity) item;
                if (staffId == Integer.valueOf(operns.getId())) {
                    position = i;
                    operns.setSelect(false);
                    break;
                }
            }
        }
        adapter.notifyItemChanged(position);
    }

    // 同步谱子是否已在上传列表当中
    private void syncSelection(List<StaffCargoModel> operns) {
        if (operns == null || adapter == null || adapter.getData() == null) return;
        // A staff row ends up selected only if its id is in the cart. For example, with cart ids 5
        // and 9, row 9 is set false at 5, then true at 9, and the scan stops. With an empty cart
        // list the inner loop never runs and the flags stay as they were.
        for (Object item : adapter.getData()) {
            if (item instanceof StaffSearchModel.OpernItemEntity) {
                for (StaffCargoModel concert : operns) {
                    StaffSearchModel.OpernItemEntity operns2 = (StaffSearchModel.OpernItemEntity) item;
                    if (Integer.parseInt(operns2.getId()) == concert.id) {
                        operns2.setSelect(true);
                        break;
                    } else {
                        operns2.setSelect(false);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void setListHidden(boolean gone) {
        // INVISIBLE keeps the list's layout space, unlike GONE.
        recyclerView.setVisibility(gone ? View.INVISIBLE : View.VISIBLE);
    }

    private String resolveKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.showSuccessWithImg(R.string.hint_search);
            return null;
        }
        // Same keyword as last sent: no new request is made, and the existing rows are shown again
        // if any are loaded.
        if (keyword.equals(lastKeyword)) {
            if (adapter != null && adapter.getItemCount() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                hideKeyboard(keywordView);
            }
            return null;
        }
        // A new keyword starts from page 0 and becomes lastKeyword before the request is made.
        page = 0;
        lastKeyword = keyword;
        return lastKeyword;
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
