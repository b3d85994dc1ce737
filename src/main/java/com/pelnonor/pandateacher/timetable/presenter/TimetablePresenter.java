/*
 * Loads teacher schedules for the timetable screen three ways: a page, the whole set for the given
 * teacher ids, or a further page, each through ScheduleRemoteApi with paired success and throwable
 * handlers passed to addDisposable. First-page and full loads both end in showSchedules and hide
 * loading after either outcome. The further-page path uses showMoreSchedules, does not hide
 * loading or log on a response error, and sends throwables to logError, which shows network_error
 * and hides loading.
 */
package com.pelnonor.pandateacher.timetable.presenter;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.pandalibrary.base.LibBaseApplication;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.timetable.contract.TimetableContract;
import com.pelnonor.pandateacher.timetable.remote.ScheduleRemoteApi;
import com.pelnonor.pandateacher.timetable.model.TeacherSchedulesListModel;

public class TimetablePresenter<V extends TimetableContract.TimetableView> extends BasePresenter<V> {

  private ScheduleRemoteApi repository;

  public TimetablePresenter() {
    repository = new ScheduleRemoteApi();
  }

  /**
   * page, resultNum and filter go straight to the remote call; getSchedulesListMore issues the
   * same call and differs only in its handlers.
   */
  public void getSchedulesList(int[] teacherIds, int page, int resultNum, String filter) {
    addDisposable(
        repository.getSchedules(teacherIds, page, resultNum, filter)
            .subscribe(this::handleSchedulesList, this::handleSchedulesListError)
    );
  }

  private void handleSchedulesList(TeacherSchedulesListModel model) {
    // isSuccess decides the branch; on failure only the first error's message is shown and logged.
    if (model.isSuccess()) {
      getView().showSchedules(model.getSchedules());
    } else {
      getView().showError(model.getErrors().get(0).getErrMsg());
      Logger.t("TimetablePresenter").e("getSchedlesList->%s", model.getErrors().get(0).getErrMsg());
    }
    // Runs after both branches so the loading indicator clears on success and on a server error
    // alike.
    getView().hideLoading();
  }

  private void handleSchedulesListError(Throwable throwable) {
    getView().showError(LibBaseApplication.getContext().getString(R.string.network_error));
    getView().hideLoading();
    Logger.t("TimetablePresenter").e("getSchedlesList->%s", throwable.getMessage());
  }

  /**
   * Takes no paging arguments and calls getSchedulesByIds instead of getSchedules, yet delivers
   * through the same showSchedules as a first page.
   */
  public void getSchedulesListAll(int[] teacherIds, String filter) {
    addDisposable(
        repository.getSchedulesByIds(teacherIds, filter)
            .subscribe(this::handleSchedulesListAll, this::handleSchedulesListAllError)
    );
  }

  private void handleSchedulesListAll(TeacherSchedulesListModel model) {
    if (model.isSuccess()) {
      getView().showSchedules(model.getSchedules());
    } else {
      getView().showError(model.getErrors().get(0).getErrMsg());
      Logger.t("TimetablePresenter").e("getSchedlesListAll->%s", model.getErrors().get(0).getErrMsg());
    }
    getView().hideLoading();
  }

  private void handleSchedulesListAllError(Throwable throwable) {
    getView().showError(LibBaseApplication.getContext().getString(R.string.network_error));
    getView().hideLoading();
    Logger.t("TimetablePresenter").e("getSchedlesListAll->%s", throwable.getMessage());
  }

  public void getSchedulesListMore(int[] teacherIds, int page, int resultNum, String filter) {
    addDisposable(
        repository.getSchedules(teacherIds, page, resultNum, filter)
            .subscribe(this::handleSchedulesListMore, this::logError)
    );
  }

  private void handleSchedulesListMore(TeacherSchedulesListModel model) {
    if (model.isSuccess()) {
      getView().showMoreSchedules(model.getSchedules());
    } else {
      // A server error here shows its message but neither hides loading nor logs, unlike the other
      // two success handlers.
      getView().showError(model.getErrors().get(0).getErrMsg());
    }
  }

  /**
   * Despite its generic name it is wired only to getSchedulesListMore, and it logs under that
   * request's prefix.
   */
  private void logError(Throwable throwable) {
    getView().showError(LibBaseApplication.getContext().getString(R.string.network_error));
    getView().hideLoading();
    Logger.t("TimetablePresenter").e("getSchedlesListMore->%s", throwable.getMessage());
  }
}
