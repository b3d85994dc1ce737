/*
 * Shows one book's tunes as a paged list, with an add button per row and a cart bar for picking
 * tunes to upload. initData reads the book id, schedule id and title from the intent, builds the
 * list and then syncs the cart. The presenter's callbacks feed pages back through showOperns and
 * showMoreOperns, which keep a local mirror list in step with the adapter so that a tapped
 * position can be mapped to a tune. Cart contents are read and changed through static
 * StaffCartView methods, while the staffCartView instance only redraws.
 */
package com.pelnonor.uploadstaff2.ui.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.orhanobut.logger.Logger;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.model.StaffCargoModel;
import com.pelnonor.uploadstaff2.model.StaffOpernListModel;
import com.pelnonor.uploadstaff2.operlist.OpernListContract;
import com.pelnonor.uploadstaff2.operlist.OpernListPresenter;
import com.pelnonor.uploadstaff2.ui.base.ToolbarActivity;
import com.pelnonor.uploadstaff2.ui.detail.StaffDetailActivity;
import com.pelnonor.uploadstaff2.ui.list.adapter.StaffListAdapter;
import com.pelnonor.uploadstaff2.widget.StaffCartView;
import com.pelnonor.uploadstaff2.widget.StaffSelectButton;
import com.pelnonor.core.mvp.BasePresenter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Desc 曲子列表
 * <p>
 */
public class StaffListActivity extends ToolbarActivity implements OpernListContract.OpernListView {

    @BindView(R.id.rv_staff_list)
    RecyclerView rvStaffList;
    @BindView(R.id.view_staff_cart)
    StaffCartView staffCartView;
    @BindView(R.id.tv_toolbar_title)
    TextView tvTitle;
    private StaffListAdapter adapter;
    /**
     * Mirror of the adapter's rows by position; onItemClick, toggleStaffSelect and selectStaffById
     * look tunes up here rather than in the adapter.
     */
    private List<StaffOpernListModel.OpernModel> opernList = new CopyOnWriteArrayList<>();
    /**
     * Next page to request: it starts at 0 for the first load and grows by one for each non-empty
     * page in handleOpernList, so the first load-more asks for page 1.
     */
    private int pageIndex = 0;
    private int bookId;
    private int scheduleId;
    private String pageTitle;
    private OpernListPresenter presenter = new OpernListPresenter<>();

    /**
     * retryLoad just returns the single presenter field, and this hands that same instance to the
     * base class, so every load and upload goes through one presenter.
     */
    @Override
    protected BasePresenter createPresenter() {
        return retryLoad();
    }

    public static void start(Context context, int bookId, int scheduleId, String name) {
        Intent intent = new Intent(context, StaffListActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("schedule_id", scheduleId);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    public static void startForResult(Activity context, int bookId, int scheduleId, int requestCode, String name) {
        Intent intent = new Intent(context, StaffListActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("schedule_id", scheduleId);
        intent.putExtra("name", name);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 110 carries a tune id to add to the cart; a missing id falls back to 0,
        // which selectStaffById ignores.
        if (resultCode == 110) {
            selectStaffById(data.getIntExtra("staff_id", 0));
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.staff_list_title;
    }

    @Override
    protected int getStaffId() {
        return scheduleId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_staff_list;
    }

    protected OpernListPresenter retryLoad() {
        return presenter;
    }

    @Override
    protected void initData() {
        bookId = getIntent().getIntExtra("book_id", 0);
        scheduleId = getIntent().getIntExtra("schedule_id", 0);
        pageTitle = getIntent().getStringExtra("name");
        tvTitle.setText(pageTitle);

        // initList must run before initCart, because initCart passes the cart list to the adapter
        // that initList creates.
        initList();
        initCart();
    }

    @Override
    public void finish() {
        // The result is set before super.finish, so the caller receives code 101 however the
        // screen closes, including through the back button.
        setResultOk();
        super.finish();
    }

    @Override
    public void showOperns(List<StaffOpernListModel.OpernModel> operns) {
        // The mirror is cleared first, so it holds only the new page in order, like the adapter;
        // for example, [a,b] plus page [x,y] gives [x,y].
        opernList.clear();
        for (int i = 0; i < operns.size(); i++) {
            opernList.add(i, operns.get(i));
        }
        showContentState();
        handleOpernList(operns, true);
        adapter.setEnableLoadMore(true);
    }

    @Override
    public void showLoadFailed(String error) {
        showErrorText(error);
    }

    @Override
    public void showMoreOperns(List<StaffOpernListModel.OpernModel> operns) {
        handleOpernList(operns, false);
        for (int i = 0; i < operns.size(); i++) {
            opernList.add(opernList.size(), operns.get(i));
        }
    }

    @Override
    protected void reloadData() {
        // pageIndex is reset because the first page is requested again; without a positive book id
        // nothing is reloaded.
        if (bookId > 0) {
            pageIndex = 0;
            retryLoad().loadOperns(bookId, "", 0);
        }
    }

    private void initCart() {
        staffCartView.refresh(false);
        adapter.setSelectedCargos(StaffCartView.getUploadCargoList());
    }

    @Override
    public void showNetworkError() {
        showErrorState();
    }

    @Override
    public void showEmpty() {
        showEmptyState();
    }

    @Override
    public void showNoMoreData() {
        adapter.loadMoreEnd(false);
    }

    private void initList() {
        rvStaffList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new StaffListAdapter(R.layout.item_staff_list_view, null);
        adapter.setOnItemClickListener(this::onItemClick);
        adapter.setOnItemChildClickListener(this::onItemChildClick);
        // Stops the load-more footer from firing when the first page does not fill the screen.
        adapter.disableLoadMoreIfNotFullPage(rvStaffList);
        adapter.setOnLoadMoreListener(this::onLoadMore, rvStaffList);
        rvStaffList.setAdapter(adapter);

        staffCartView.setOnEventListener(new StaffCartView.OnEventListener() {
            @Override
            public void onItemDeleted(StaffCargoModel cargo) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onUploadClicked(List<StaffCargoModel> cargoList) {
                // Ids are gathered as strings in a set, so repeated ids collapse: cargos 5, 5 and
                // 7 give the set {"5", "7"}.
                Set<String> idSet = new HashSet<>();
                for (StaffCargoModel model : cargoList) {
                    idSet.add(String.valueOf(model.id));
                }
                retryLoad().uploadOperns(idSet, scheduleId);
            }

            @Override
            public void onCoverClicked(StaffCargoModel cargo) {

                StaffDetailActivity.startForResult(StaffListActivity.this, cargo.id, cargo.name);

            }
        });

        // The initial request asks for page 0 with an empty string argument; reloadData repeats
        // this same call.
        retryLoad().loadOperns(bookId, "", 0);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Logger.t("StaffListActivity").d((Object) ("setOnItemClickListener:" + position));
        StaffDetailActivity.startForResult(this, Integer.parseInt(opernList.get(position).getId()), opernList.get(position).getName());
    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        Logger.t("StaffListActivity").d("setOnItemChildClickListener: ", position);
        switch (view.getId()) {
            case R.id.btn_add_staff:
                toggleStaffSelect((StaffSelectButton) view, position);
                break;
        }

    }

    private void onLoadMore() {
        requestPage();
    }

    private void requestPage() {
        retryLoad().loadMoreOperns(bookId, "", pageIndex);
    }

    /**
     * A page shorter than 10 is treated as the last one. A refresh of 7 items calls
     * loadMoreEnd(true), which hides the end footer, while a later page of 7 calls
     * loadMoreEnd(false) and shows it; a full page of 10 calls loadMoreComplete so the next
     * request is allowed. An empty page leaves pageIndex unchanged and only shows the empty state
     * on a refresh.
     */
    private void handleOpernList(List<StaffOpernListModel.OpernModel> opernList, boolean pull2refresh) {
        if ((opernList != null) && !(opernList.isEmpty())) {
            pageIndex++;

            if (pull2refresh) {
                showContentState();
                adapter.setNewData(opernList);
            } else {
                adapter.addData(opernList);
            }

            if (opernList.size() < 10) {
                adapter.loadMoreEnd(pull2refresh);
            } else {
                adapter.loadMoreComplete();
            }
        } else {
            if (pull2refresh) {
                showEmptyState();
            }
        }
    }

    private void toggleStaffSelect(StaffSelectButton selectButton, int position) {
        // Taps on rows that the mirror does not hold yet are ignored.
        if (position >= opernList.size()) {
            return;
        }
        String coverUrl = opernList.get(position).getPicUrl();
        int cargoId = Integer.parseInt(opernList.get(position).getId());

        // The button's current state decides the action: an unselected button means this tap adds
        // the tune.
        boolean isAdded = !selectButton.isStateSelected();
        if (isAdded) {

            // When the cart is full the toast is shown and the method returns before toggleState,
            // so the button stays unselected.
            if (!StaffCartView.canAddCargo()) {
                ToastUtils.showErrorWithImg(R.string.staff_upload_max_operns_error);
                return;
            }

            StaffCartView.addCargo(coverUrl, cargoId, opernList.get(position).getName());
        } else {
            StaffCartView.removeCargo(cargoId);
        }

        // The button toggles only after the cart change has gone through, and then the cart bar
        // redraws.
        selectButton.toggleState();
        staffCartView.refresh(true);
    }

    private void selectStaffById(int staffId) {
        if (staffId <= 0) {
            return;
        }

        // Only the first tune whose parsed id equals staffId is added; if none matches, the cart
        // and list are still redrawn with nothing changed.
        for (StaffOpernListModel.OpernModel item : opernList) {

            if (staffId != Integer.parseInt(item.getId())) {
                continue;
            }

            if (!StaffCartView.canAddCargo()) {
                ToastUtils.showErrorWithImg(R.string.staff_upload_max_operns_error);
                return;
            }
            StaffCartView.addCargo(item.getPicUrl(), Integer.parseInt(item.getId()), item.getName());
            break;
        }

        staffCartView.refresh(true);
        // Redrawing every row lets the adapter's isSelected check mark the button of the newly
        // added tune.
        adapter.notifyDataSetChanged();
    }

    private void setResultOk() {
        Intent result = new Intent();
        setResult(101, result);
    }
}
