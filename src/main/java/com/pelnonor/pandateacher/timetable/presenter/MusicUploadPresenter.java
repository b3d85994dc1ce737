/*
 * Drives the music upload screen: fetching and refreshing an IM token, saving and deleting
 * schedules, listing the teacher's music, uploading music parts and reporting a named stat. Each
 * is one CommonRemoteApi call whose result and throwable handlers are given to a(...), with the
 * returned value passed to addDisposable. Response handlers treat an empty error list as success
 * and otherwise use the first error's message. Save and delete both use submitBody and differ only
 * in their handlers: a delete whose first error code is schedule_not_found still counts as
 * success. Thrown token failures send showTokenError with null.
 */
package com.pelnonor.pandateacher.timetable.presenter;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.pandalibrary.base.model.ErrorsListModel;
import com.pelnonor.pandalibrary.classroom.model.MusicListModel;
import com.pelnonor.pandateacher.timetable.contract.MusicUploadContract;
import com.pelnonor.pandateacher.timetable.remote.CommonRemoteApi;
import com.pelnonor.pandateacher.timetable.model.ImTokenModel;

import java.util.Map;

import okhttp3.RequestBody;

public class MusicUploadPresenter<V extends MusicUploadContract.MusicUploadView> extends BasePresenter<V>{

  /**
   * Single instance from the constructor; every request in this class goes through it.
   */
  private CommonRemoteApi repository;
  /**
   * Log tag for every Logger call in this class, including the static logError.
   */
  private static final String TAG = "b";

  public MusicUploadPresenter() {
    repository = new CommonRemoteApi();
  }

  public void getImToken() {
    addDisposable(
        repository.getImToken()
            .a(this::handleImToken, this::handleImTokenError)
    );
  }

  private void handleImToken(ImTokenModel model) {
    MusicUploadContract.MusicUploadView view = getView();
    if (model.getErrors().size() == 0) {
      view.showImToken(model.getImToken());
    } else {
      String errMsg = model.getErrors().get(0).getErrMsg();
      Logger.t(TAG).e("getImToken->onResponseError:%s", errMsg);
      view.showTokenError(errMsg);
    }
  }

  private void handleImTokenError(Throwable throwable) {
    MusicUploadContract.MusicUploadView view = getView();
    Logger.t(TAG).e("getImToken->onError:" + throwable.toString());
    // Passes null rather than a message on a thrown failure, so the view must accept a null
    // errMsg; response errors pass the server's text instead.
    view.showTokenError(null);
  }
  public void saveSchedule(RequestBody requestBody) {
    addDisposable(
        repository.submitBody(requestBody)
            .a(this::handleSaveSchedule, this::handleSaveScheduleError)
    );
  }

  private void handleSaveSchedule(ErrorsListModel model) {
    MusicUploadContract.MusicUploadView musicUploadView = getView();
    if (model.getErrors().size() == 0) {
      musicUploadView.onSaveSucceeded();
    } else {
      // Unlike a failed delete, a failed save neither calls hideLoading nor signals a separate
      // failure callback.
      musicUploadView.showErrorMessage(model.getErrors().get(0).getErrMsg());
    }
  }

  /**
   * Logs a thrown save error and shows a message on the view.
   */
  private void handleSaveScheduleError(Throwable throwable) {
    Logger.t(TAG).d("onError:" + throwable.toString());
    // Fixed user text replaces the throwable's details, which go only to the debug log.
    getView().showErrorMessage("操作异常,请重试");
  }

  public void deleteSchedule(RequestBody requestBody) {
    addDisposable(
        repository.submitBody(requestBody)
            .a(this::handleDeleteSchedule, this::handleDeleteScheduleError)
    );
  }

  private void handleDeleteSchedule(ErrorsListModel model) {
    MusicUploadContract.MusicUploadView musicUploadView = getView();
    // Only the first error's code is compared, so a schedule_not_found that is not first still
    // takes the failure branch.
    if (model.getErrors().size() == 0
        || model.getErrors().get(0).getErrNo().equals("schedule_not_found")) {
      // 课表不存在也按删除成功处理
      musicUploadView.showSaveSuccess();
    } else {
      // The failure branch sends the message, onDeleteFailed and hideLoading; the success branch
      // calls none of these.
      musicUploadView.showErrorMessage(model.getErrors().get(0).getErrMsg());
      musicUploadView.onDeleteFailed();
      musicUploadView.hideLoading();
    }
  }

  private void handleDeleteScheduleError(Throwable throwable) {
    getView().showErrorMessage("操作异常,请重试");
    getView().hideLoading();
    getView().onDeleteFailed();
    Logger.t(TAG).d("onError:" + throwable.toString());
  }

  /**
   * isLoadMore is not sent to the server; the lambda captures it and hands it unchanged to
   * showMusicList along with the returned tunes.
   */
  public void getMusicList(int teacherId, String name, int tag, int page, boolean isLoadMore) {
    addDisposable(
        repository.getMusicList(teacherId, name, tag, page)
            .a(musicListModel -> handleMusicList(isLoadMore, musicListModel), this::handleMusicListError)
    );
  }

  private void handleMusicList(boolean isLoadMore, MusicListModel musicListModel) {
    getView().showMusicList(musicListModel.getTunes(), isLoadMore);
  }

  private void handleMusicListError(Throwable throwable) {
    // A thrown list request only hides loading; no message is shown and nothing is logged.
    getView().hideLoading();
  }

  /**
   * teacherId is both sent with the parts and captured by both handlers so each log line carries
   * it as the [Session:%d] value.
   */
  public void uploadMusic(int teacherId, Map<String, RequestBody> part) {
    addDisposable(
        repository.submitParts(teacherId, part)
        .a(errorsListModel -> handleUploadMusic(teacherId, errorsListModel), throwable -> handleUploadMusicError(teacherId, throwable))
    );
  }

  private void handleUploadMusic(int teacherId, ErrorsListModel model) {
    MusicUploadContract.MusicUploadView musicUploadView = getView();
    if (model.getErrors().size() == 0) {
      Logger.t(TAG).d("[Session:%d]uploadMusic ok", teacherId);
      musicUploadView.onUploadSucceeded();
    } else {
      Logger.t(TAG).d("[Session:%d]uploadMusic failed", teacherId);
      String errMsg = model.getErrors().get(0).getErrMsg();
      Logger.t(TAG).d(errMsg);
      musicUploadView.showUploadError(errMsg);
      // The same server message goes to both showUploadError and showErrorMessage; loading is not
      // hidden on this path.
      musicUploadView.showErrorMessage(errMsg);
    }
  }

  private void handleUploadMusicError(int teacherId, Throwable throwable) {
    MusicUploadContract.MusicUploadView view = getView();
    Logger.t(TAG).d("[Session:%d]uploadMusic failed throw", teacherId);
    // A thrown upload passes the fixed text "error throw" instead of a server message, then hides
    // loading.
    view.showUploadError("error throw");
    view.hideLoading();
  }

  /**
   * Handles results exactly as getImToken does but fetches via getImTokenBackup; both deliver
   * through showImToken and showTokenError, so the view receives the same callbacks whichever call
   * answered.
   */
  public void refreshToken() {
    addDisposable(
        repository.getImTokenBackup()
            .a(this::handleRefreshToken, this::handleRefreshTokenError)
    );
  }

  private void handleRefreshToken(ImTokenModel model) {
    MusicUploadContract.MusicUploadView view = getView();
    if (model.getErrors().size() == 0) {
      Logger.t(TAG).e("refreshToken->onResponseOk");
      view.showImToken(model.getImToken());
    } else {
      String errMsg = model.getErrors().get(0).getErrMsg();
      Logger.t(TAG).e("refreshToken->onResponseError:%s", errMsg);
      view.showTokenError(errMsg);
    }
  }

  private void handleRefreshTokenError(Throwable throwable) {
    MusicUploadContract.MusicUploadView view = getView();
    Logger.t(TAG).e("refreshToken->onError:" + throwable.toString());
    view.showTokenError(null);
  }

  /**
   * The response is discarded by the empty handleReportStat, and only thrown failures are logged,
   * so the view is never notified either way.
   */
  public void reportStat(String name, @retrofit2.a.a_2 RequestBody requestBody) {
    addDisposable(
        repository.submitNamedBody(name, requestBody)
            .a(MusicUploadPresenter::handleReportStat, MusicUploadPresenter::logError)
    );
  }

  private static void handleReportStat(ErrorsListModel errorsListModel) {
  }

  private static void logError(Throwable throwable) {
    Logger.t(TAG).e("reportStat->onError" + throwable.getMessage());
  }
}
