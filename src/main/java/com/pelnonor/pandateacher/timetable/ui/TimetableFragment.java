/*
 * Shows the teacher's schedule list with pull-to-refresh, paged loading, retry on error and a
 * detail screen on item tap, fed by a TimetableSchedulePresenter view model. onViewCreated creates
 * the view model and then initViews, which starts the first load and registers the only LiveData
 * observer. Later reloads call getSchedules again but drop its return value, so their results
 * reach the list only if they come through that same observed LiveData. The shared reloading flag,
 * read when a result arrives, decides whether that result replaces the list or is appended, and
 * pageIndex counts the pages shown.
 */
package com.pelnonor.pandateacher.timetable.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.LogFiles;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.base.LibBaseApplication;
import com.pelnonor.pandalibrary.base.BaseFragment;
import com.pelnonor.pandalibrary.base.model.ErrorsModel;
import com.pelnonor.pandalibrary.base.widget.PandaDataListSwipeRefreshLayout;
import com.pelnonor.pandalibrary.common.utils.ItemClickListener;
import com.pelnonor.pandalibrary2.ui.widget.PrimaryRelativeLayout;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.tracking.EventTracker;
import com.pelnonor.pandateacher.timetable.adapter.TeacherClassAdapter;
import com.pelnonor.pandateacher.timetable.presenter2.TimetableSchedulePresenter;
import com.pelnonor.pandateacher.timetable.model.TeacherSchedulesListModel;

import java.util.List;

public class TimetableFragment extends BaseFragment {
  /**
   * Passed to the adapter's constructor to identify this list to it.
   */
  public static String timetableKey = "timetable";

  @BindView(R.id.rlv_class_list)
  RecyclerView rlvClassList;
  @BindView(R.id.swipeRereshLayout)
  PandaDataListSwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.id_primary_relative_layout)
  PrimaryRelativeLayout primaryRelativeLayout;

  private TeacherClassAdapter classAdapter;
  /**
   * Reset to 0 on a full reload and incremented once per result shown; it is the page number sent
   * with each load-more request.
   */
  private int pageIndex = 0;
  /**
   * True for the first load, pull-to-refresh and a detail result of 11, and false for load-more;
   * results are handled by its value at delivery time, not at request time.
   */
  private boolean reloading;
  TimetableSchedulePresenter viewModel;

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // 1.用ViewModelProvider创建TimetablePresenter。
    // 2. 用奖TimetablePresenter和 Fragment 关联起来。
    viewModel = new ViewModelProvider(this).get(TimetableSchedulePresenter.class);
    initViews();
  }

  @Override
  public void onResume() {
    super.onResume();

  }


  @Override
  public void onPause() {
    super.onPause();

  }

  protected void initViews() {
    // Tags crash reports with the current user's id before any loading starts.
    CrashReport.setUserId(LogFiles.getUserId(getContext(), true));
    rlvClassList.setHasFixedSize(true);
    rlvClassList.setLayoutManager(new LinearLayoutManager(getActivity()));
    swipeRefreshLayout.setOnRefreshListener(this::refreshData);
    classAdapter = new TeacherClassAdapter(R.layout.item_teacher_class_view, timetableKey);
    classAdapter.setOnItemClickListener(new ItemClickListener() {
      @Override
      public void onItemClicked(BaseQuickAdapter adapter, View view, int i) {
          if(classAdapter.getData() == null || classAdapter.getData().isEmpty()) {
            return;
          } else {
            // Bounds check against the current data, e.g. with 3 items an index of 3 or -1 returns
            // without opening anything.
            if (i < 0 || i > classAdapter.getData().size()-1) {
                return;
            }
            // The cast assumes every adapter item is a SchedulesModel.
            TeacherSchedulesListModel.SchedulesModel info = (TeacherSchedulesListModel.SchedulesModel) classAdapter.getData().get(i);
            if (info == null) {
                return;
            }
            EventTracker.trackEventWithValue(R.string.event_key_pa_th_course_details_click, R.string.event_properties_key_course_id, info.getCourseId());
            Intent intent = new Intent(getActivity(), ClassDetailActivity.class);
            intent.putExtra("schedule_id", info.getScheduleId());
            intent.putExtra("duration", info.getDuration());
            intent.putExtra("schedules_model",info);
            // Request code 1 opens the detail screen; a result code of 11 from it triggers a
            // reload in onActivityResult.
            startActivityForResult(intent, 1);
          }

      }
    });
    rlvClassList.setAdapter(classAdapter);
    classAdapter.setOnLoadMoreListener(()->{loadMore();},rlvClassList);
    primaryRelativeLayout.setErrorRetryListener(()-> retryLoad());
    // Only this call passes viewCreating as true, so the observer is registered exactly once per
    // view.
    reloading = true;
    fetchSchedules(true);
  }

  private void refreshData() {
    setRefreshing(true);
    reloading = true;
    fetchSchedules(false);
  }

  private void loadMore() {
    // Clearing reloading makes the next delivered result be appended instead of replacing the
    // list.
    reloading = false;
    requestNextPage();
  }

  private void retryLoad() {
    // Keeps the current reloading value, so a retry after a failed page load still appends.
    primaryRelativeLayout.showLoading();
    fetchSchedules(false);
  }

  private void requestNextPage() {
    // Requests statuses 1 and 2, ten per page, ascending, starting at the page after the ones
    // already shown.
    int statuses[] = {1, 2};
    viewModel.loadMoreSchedules(statuses, pageIndex, 10, "asc");
  }


  private void fetchSchedules(boolean viewCreating) {
    // Only a full reload restarts paging; the requests below always ask for page 0 regardless.
    if (reloading) {
      pageIndex = 0;
    }

    int statuses[] = {1, 2};
    if (viewCreating) {
      // Observing with the view's lifecycle owner stops delivery once the fragment's view is
      // destroyed.
      viewModel.getSchedules(statuses, 0, 10, "asc").observe(getViewLifecycleOwner(), new Observer() {
        @Override
        public void onChanged(Object res) {
          onSchedulesLoaded((TeacherSchedulesListModel) res);
        }
        public void onSchedulesLoaded(TeacherSchedulesListModel result) {
          // The refresh spinner is stopped first, whatever the outcome.
          stopRefreshing();
          if (result.isSuccess()) {
            if (reloading) {
              setRefreshing(false);
              // Chooses the empty page when the result has no schedules, and the content page
              // otherwise.
              if (result.getSchedules() == null || result.getSchedules().isEmpty()) {
                primaryRelativeLayout.showEmpty(R.string.course_empty, -1);
              } else {
                primaryRelativeLayout.showContent();
              }
              showSchedules(true, result.getSchedules());
              // Re-enables load-more, since an earlier short page may have ended it.
              classAdapter.setEnableLoadMore(true);
            } else {
              showSchedules(false, result.getSchedules());
            }
          } else {
            // On failure, shows a toast; the full-screen error appears only when the list is still
            // empty, and a failed page load also marks load-more as failed.
            showErrorMessage(LibBaseApplication.getContext().getString(R.string.network_error));
            if (!reloading) {
              classAdapter.loadMoreFail();
            }
            // Logs the first error only, and assumes the error list has at least one entry.
            Logger.t("TimetablePresenter").d("getSchedlesList->%s", ((ErrorsModel) result.getErrors().get(0)).toString());
          }
        }
      });
    } else {
      // The returned LiveData is not observed here, so these results arrive only through the
      // observer registered on view creation.
      viewModel.getSchedules(statuses, 0, 10, "asc");
    }
  }

  private void showSchedules(boolean isFresh, List schedules) {
    // Counts every page handled, including empty ones, which moves the next load-more request
    // forward.
    pageIndex++;
    int receivedSize = 0;
    if(schedules != null){
      receivedSize = schedules.size();
    }
    // A fresh result replaces all the data, even when it is null or empty; an appended page is
    // added only when it has items.
    if (isFresh) {
      classAdapter.setNewData(schedules);
    } else if (receivedSize > 0) {
      classAdapter.addData(schedules);
    }
    // Re-indexes by date after every change so the grouping matches the new data.
    classAdapter.indexByDate();
    // 显示更多判断
    if(receivedSize < 4){
      classAdapter.loadMoreEnd(isFresh); // 展示更多结束，如果当前刷新是(true)，则隐藏footer；如果是上拉更多(false), 则显示Footer并说明
    }else{
      classAdapter.loadMoreComplete(); //显示footer Footer正在显示...
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      // Tracks a list-view event each time the fragment becomes visible to the user.
      EventTracker.track(R.string.event_key_pa_th_courselist_view);
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_timetable;
  }

  @Override
  public BasePresenter createPresenter() {
    // No presenter is used; data comes from the view model created in onViewCreated.
    return null;
  }

  /**
   * The views are set up in initViews, once the view model exists (see onViewCreated).
   */
  @Override
  protected void initView() {
  }

  public void showErrorMessage(String message) {
    // show failure message.
    ToastUtils.showShort(message);
    // The error page replaces the list only when no items are shown, so an existing list stays
    // visible after a toast.
    if (classAdapter != null && classAdapter.getData() != null && classAdapter.getData().isEmpty()) {
      primaryRelativeLayout.showError(message);
    }
  }

  public void stopRefreshing() {
    setRefreshing(false);
  }

  private void setRefreshing(boolean refreshing) {
    // The null check covers calls made after the view bindings have been cleared.
    if (null != swipeRefreshLayout) {
      swipeRefreshLayout.setRefreshing(refreshing);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Result code 11 from the detail screen resets paging and requests page 0 again; as with
    // refresh, the returned LiveData is ignored.
    if(resultCode == 11) {
      pageIndex = 0;
      reloading = true;
      int statuses[] = {1, 2};
      viewModel.getSchedules(statuses, 0, 10, "asc");
    }


  }
}
