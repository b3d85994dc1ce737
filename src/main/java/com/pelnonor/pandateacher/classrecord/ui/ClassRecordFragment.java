/*
 * Shows a paged list of schedules in finished or absent states, loaded through TimetablePresenter,
 * which answers through showSchedules, showMoreSchedules, showError and hideLoading. The field
 * pageIndex is the state they share: it goes back to 0 whenever loading starts from the top and
 * goes up by one for each page handed to updateList, and load-more then asks for that page.
 * initView must run first, because it creates the adapter, registers for EventBus and starts the
 * first load. Tapping a row opens an evaluation screen chosen by the row's report flags and course
 * type, and a string event or a result code of 10 reloads the list.
 */
package com.pelnonor.pandateacher.classrecord.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.base.BaseFragment;
import com.pelnonor.pandalibrary.base.widget.PandaDataListSwipeRefreshLayout;
import com.pelnonor.pandalibrary.common.utils.EventBusHelper;
import com.pelnonor.pandalibrary.common.utils.ItemClickListener;
import com.pelnonor.pandalibrary2.ui.widget.PrimaryRelativeLayout;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.index.presenter.IndexPresenter;
import com.pelnonor.pandateacher.tracking.EventTracker;
import com.pelnonor.pandateacher.timetable.adapter.TeacherClassAdapter;
import com.pelnonor.pandateacher.timetable.contract.TimetableContract;
import com.pelnonor.pandateacher.timetable.presenter.TimetablePresenter;
import com.pelnonor.pandateacher.timetable.model.TeacherSchedulesListModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ClassRecordFragment extends BaseFragment implements TimetableContract.TimetableView {

    /**
     * Passed to TeacherClassAdapter as its tag when the adapter is built in initView.
     */
    public static String classRecordTag = "class_record";

    @BindView(R.id.rlv_class_list)
    RecyclerView rlvClassList;

    @BindView(R.id.swipeRereshLayout)
    PandaDataListSwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.id_primary_relative_layout)
    PrimaryRelativeLayout primaryRelativeLayout;

    private TeacherClassAdapter adapter;

    /**
     * Example: a refresh sets this to 0, the first page arrives and makes it 1, so the next
     * load-more asks for page 1.
     */
    private int pageIndex = 0;

    /**
     * Created with the fragment and returned by createPresenter, so the base class and the
     * requests here share this one instance.
     */
    private TimetablePresenter presenter = new TimetablePresenter();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_class_record;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Only the string "event_refresh_course_list", which CourseEvaluateActivity posts when its
     * page closes, reloads the list from the first page.
     */
    @Subscribe
    public void onEvent(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (TextUtils.equals("event_refresh_course_list", message)) {
            loadData(true);
        }
    }


    @Override
    public void showSchedules(List<TeacherSchedulesListModel.SchedulesModel> iSchedules) {
        // A null or empty first page switches to the empty state and leaves the adapter's data as
        // it was.
        if (iSchedules == null || iSchedules.isEmpty()) {
            int message = R.string.course_empty;
            primaryRelativeLayout.showEmpty(message, -1);
        } else {
            primaryRelativeLayout.showContent();
            // Replaces the adapter's rows and advances pageIndex.
            updateList(true, iSchedules);
            setRefreshing(false);
        }
    }

    @Override
    public void showMoreSchedules(List<TeacherSchedulesListModel.SchedulesModel> iSchedules) {
        // A null or empty page adds no rows but still advances pageIndex and ends load-more.
        updateList(false, iSchedules);
    }

    @Override
    public void showError(String error) {
        // An error that arrives before initView has created the adapter is dropped, toast
        // included.
        if (adapter == null) return;
        ToastUtils.showShort(error);
        // With no data, the whole layout shows the error and its retry action; otherwise only the
        // load-more footer fails, so rows already shown stay.
        if (adapter.getData() == null) {
            primaryRelativeLayout.showError(error);
        } else {
            adapter.loadMoreFail();
        }
    }

    @Override
    public void hideLoading() {
        setRefreshing(false);
    }

    @Override
    protected void initView() {
        EventBusHelper.register(this);
        rlvClassList.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        adapter = new TeacherClassAdapter(R.layout.item_teacher_class_view, null, classRecordTag);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(BaseQuickAdapter adapter, View view, int position) {
                // Taps that arrive while the data is empty or at an index past its end are
                // ignored, so getItem only gets a valid position.
                if (ClassRecordFragment.this.adapter.getData() == null || ClassRecordFragment.this.adapter.getData().isEmpty())
                    return;
                if (position < 0 || position > ClassRecordFragment.this.adapter.getData().size() - 1) return;
                TeacherSchedulesListModel.SchedulesModel iSchedule = ClassRecordFragment.this.adapter.getItem(position);
                if (iSchedule == null) return;
                // The row's shown comment text is the tracked value; this runs before the status
                // check, so taps on absent rows are tracked too.
                EventTracker.trackEventWithValue(R.string.event_key_pa_th_courserecord_ai_click,
                        R.string.event_properties_key_report_stage, ((TextView) view.findViewById(R.id.textView_comment)).getText().toString());
                // Rows in the AbSent or TAbsent state open nothing.
                if (iSchedule.getStatusEnum(iSchedule.getStatus()) == TeacherSchedulesListModel.SchedulesModel.ScheduleBeanStatusEnum.AbSent) {
                    return;
                } else if (iSchedule.getStatusEnum(iSchedule.getStatus()) == TeacherSchedulesListModel.SchedulesModel.ScheduleBeanStatusEnum.TAbsent) {
                    return;
                }
                openEvaluate(iSchedule);
            }
        });
        rlvClassList.setAdapter(adapter);
        // Scrolling to the end calls loadMore, which requests the page at pageIndex.
        adapter.setOnLoadMoreListener(this::loadMore, rlvClassList);
        primaryRelativeLayout.setErrorRetryListener(this::retry);
        loadData(true);
    }

    /**
     * Resets pageIndex here because requestFirstPage does not.
     */
    private void onRefresh() {
        pageIndex = 0;
        requestFirstPage();
    }

    private void loadMore() {
        requestNextPage();
    }

    private void retry() {
        // Shows the full loading state in place of the error before reloading.
        primaryRelativeLayout.showLoading();
        loadData(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads each time the fragment is shown again.
        if (!hidden) {
            loadData(true);
        }
    }

    /**
     * Every caller here passes true; with false, pageIndex would keep its value while page 0 is
     * still requested.
     */
    private void loadData(boolean showLoading) {
        if (showLoading) {
            pageIndex = 0;
            setRefreshing(true);
        }
        requestFirstPage();
    }

    private void requestFirstPage() {
        // Requests page 0 of 20 rows in the NormalClassEnd and AbSent states in "desc" order; the
        // page number here is always 0, whatever pageIndex holds.
        presenter.getSchedulesList(new int[]{TeacherSchedulesListModel.SchedulesModel.ScheduleBeanStatusEnum.NormalClassEnd.getIndexInt(), TeacherSchedulesListModel.SchedulesModel.ScheduleBeanStatusEnum.AbSent.getIndexInt()}, 0, 20, "desc");
    }

    private void requestNextPage() {
        // Same states, page size and order as the first page, but at pageIndex.
        presenter.getSchedulesListMore(new int[]{TeacherSchedulesListModel.SchedulesModel.ScheduleBeanStatusEnum.NormalClassEnd.getIndexInt(), TeacherSchedulesListModel.SchedulesModel.ScheduleBeanStatusEnum.AbSent.getIndexInt()}, pageIndex, 20, "desc");
    }

    /**
     * A new report with a non-empty user radio comment opens EvaluatePreviewActivity, and every
     * other case opens EvaluateActivity; a test course always opens CourseEvaluateActivity
     * instead, and a non-test device course opens nothing. Example: a new report, an empty comment
     * and a course that is neither test nor device opens EvaluateActivity with have_comment false.
     */
    private void openEvaluate(TeacherSchedulesListModel.SchedulesModel iSchedule) {
        int scheduleId = iSchedule.getScheduleId();
        String courseId = iSchedule.getCourseId();
        boolean hasComment = iSchedule.isNewReport();
        boolean userComment = !TextUtils.isEmpty(iSchedule.getUserRadioComment());

        boolean isTestLesson = IndexPresenter.isTestCourseType(getContext(), courseId);
        Class clazz;
        if (hasComment) {
            if (userComment) {
                clazz = EvaluatePreviewActivity.class;
            } else {
                clazz = EvaluateActivity.class;
            }
        } else {
            clazz = EvaluateActivity.class;
        }
        if (isTestLesson) {
            clazz = CourseEvaluateActivity.class;
        } else {
            if (IndexPresenter.isDeviceCourseType(getContext(), courseId)) return;
        }
        Intent intent = new Intent(getActivity(), clazz);
        Bundle bundle = new Bundle();
        bundle.putInt("schedule_id", scheduleId);
        // have_comment carries whether the user radio comment is set, not isNewReport;
        // CourseEvaluateActivity reads it with true as the default.
        bundle.putBoolean("have_comment", userComment);
        bundle.putInt("version", iSchedule.getApiVersion());
        intent.putExtras(bundle);
        startActivityForResult(intent, 11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any screen started from here that returns 10 reloads
        // the first page.
        if (resultCode == 10) {
            presenter.getSchedulesList(new int[]{TeacherSchedulesListModel.SchedulesModel.ScheduleBeanStatusEnum.NormalClassEnd.getIndexInt(), TeacherSchedulesListModel.SchedulesModel.ScheduleBeanStatusEnum.AbSent.getIndexInt()}, 0, 20, "desc");
        }
    }


    /**
     * pageIndex advances even for an empty page. A page under 4 rows ends load-more, otherwise it
     * is marked complete. Example: a first page of 3 rows calls setNewData and then
     * loadMoreEnd(true); a later page of 20 calls addData and then loadMoreComplete. indexByDate
     * runs over the whole data after each update.
     */
    private void updateList(boolean isFirst, List list) {
        pageIndex++;
        final int size = list == null ? 0 : list.size();
        if (isFirst) {
            adapter.setNewData(list);
        } else {
            if (size > 0) {
                adapter.addData(list);
            }
        }
        adapter.indexByDate();
        if (size < 4) {
            adapter.loadMoreEnd(isFirst);
        } else {
            adapter.loadMoreComplete();
        }
    }

    private void setRefreshing(boolean isRefreshing) {
        final PandaDataListSwipeRefreshLayout srl = swipeRefreshLayout;
        // The view can be null after unbind, so a presenter answer that arrives late does not
        // throw.
        if (srl != null) srl.setRefreshing(isRefreshing);
    }

    @Override
    public void onDestroyView() {
        // Undoes the EventBus registration made in initView before the views go away.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public BasePresenter createPresenter() {
        return presenter;
    }
}
