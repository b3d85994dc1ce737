/*
 * Loads a class's detail, its classroom entry status and its AI practice data, and updates device
 * info, each by one ClassRemoteApi request whose result or throwable is routed to a private
 * handler. Each handler checks the response's error list or success flag and either hands data to
 * the view or shows the first error's message. Thrown failures on the first three requests show
 * the shared network_error string, while AI practice failures are only logged. The four requests
 * are independent, and every subscription is passed to addDisposable. Only the detail and
 * entry-status paths touch the view's failed or loading states.
 */
package com.pelnonor.pandateacher.timetable.presenter;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.pandalibrary.base.LibBaseApplication;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.timetable.contract.ClassDetailContract;
import com.pelnonor.pandateacher.timetable.remote.ClassRemoteApi;
import com.pelnonor.pandateacher.timetable.model.AiPracticeModel;
import com.pelnonor.pandateacher.timetable.model.ClassBaseModel;
import com.pelnonor.pandateacher.timetable.model.ClassDetailModel;
import com.pelnonor.pandateacher.timetable.model.StatusModel;

public class ClassDetailPresenter<V extends ClassDetailContract.ClassDetailView> extends BasePresenter<V> {

  /**
   * Created once in the constructor and shared by all four requests.
   */
  private ClassRemoteApi repository;

  public ClassDetailPresenter() {
    repository = new ClassRemoteApi();
  }

  public void getClassDetail(int classId) {
    addDisposable(
        repository.getClassDetail(classId)
            .subscribe(this::handleClassDetail, this::handleClassDetailError)
    );
  }

  private void handleClassDetail(ClassDetailModel model) {
    ClassDetailContract.ClassDetailView view = getView();
    // An empty errors list is the only success test; when it is not empty, only the first error's
    // message is logged and shown.
    if (model.getErrors().size() == 0) {
      view.showClassDetail(model);
    } else {
      String errMsg = model.getErrors().get(0).getErrMsg();
      Logger.t("ClassDetailPresenter").e("getClassDetail->hasError:%s", errMsg);
      view.showError(errMsg);
      // onLoadFailed follows showError on both the response-error path and the thrown path, so any
      // failed detail load ends with the view in its failed state.
      view.onLoadFailed();
    }
  }

  private void handleClassDetailError(Throwable throwable) {
    Logger.t("ClassDetailPresenter").e("getClassDetail->hasThrow:%s", throwable.toString());
    getView().showError(LibBaseApplication.getContext().getString(R.string.network_error));
    getView().onLoadFailed();
  }

  public void getEnterClassroom(int classId) {
    addDisposable(
        repository.getClassStatus(classId)
            .subscribe(this::handleEnterClassroom, this::handleEnterClassroomError)
    );
  }

  private void handleEnterClassroom(StatusModel model) {
    if (model.getErrors().size() == 0) {
      getView().showEnterClassroomStatus(model);
    } else {
      Logger.t("ClassDetailPresenter").e("getEnterClassroom->%s", model.getErrors().get(0).getErrMsg());
      getView().showError(model.getErrors().get(0).getErrMsg());
    }
    // Runs after either branch, so loading clears whether entry was allowed or an error came back.
    getView().hideLoading();
  }

  private void handleEnterClassroomError(Throwable throwable) {
    // A thrown failure clears loading first, then shows the generic network_error text rather than
    // the throwable's message.
    getView().hideLoading();
    getView().showError(LibBaseApplication.getContext().getString(R.string.network_error));
    Logger.t("ClassDetailPresenter").e("getEnterClassroom->%s", throwable.getMessage());
  }

  public void updateDevice(int classId, int teacherId) {
    addDisposable(
        repository.getClassBase(classId, teacherId)
            .subscribe(basicModel -> handleUpdateDevice((ClassBaseModel)basicModel), this::handleUpdateDeviceError)
    );
  }

  private void handleUpdateDevice(ClassBaseModel model) {
    if (model.isSuccessful()) {
      getView().onUpdateSucceeded();
    } else {
      Logger.t("ClassDetailPresenter").e("updateDeviceResult->%s", model.getErrors().get(0).getErrMsg());
      getView().showError(model.getErrors().get(0).getErrMsg());
    }
  }

  private void handleUpdateDeviceError(Throwable throwable) {
    getView().showError(LibBaseApplication.getContext().getString(R.string.network_error));
    Logger.t("ClassDetailPresenter").e("updateDeviceResult->%s", throwable.getMessage());
  }

  public void getAiPractice(int classId) {
    addDisposable(
        repository.getAiPractice(classId)
            .subscribe(this::handleAiPractice, ClassDetailPresenter::logError)
    );
  }

  private void handleAiPractice(AiPracticeModel model) {
    if (model.isSuccessful()) {
      getView().showAiPractice(model.getData());
    } else {
      Logger.t("ClassDetailPresenter").e("getAiPracticeData->%s", model.getErrors().get(0).getErrMsg());
    }
  }

  /**
   * Static because it uses no instance state; it logs under the same getAiPracticeData prefix as
   * the response-error branch.
   */
  private static void logError(Throwable throwable) {
    Logger.t("ClassDetailPresenter").e("getAiPracticeData->%s", throwable.getMessage());
  }
}
